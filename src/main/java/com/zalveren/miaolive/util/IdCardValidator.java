package com.zalveren.miaolive.util;

import android.content.Context;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Checks an 18-digit resident identity card number: province code, birth date and the ISO 7064
 * MOD 11-2 check digit. A failed check is reported to the user by a toast.
 */
public class IdCardValidator {

    /**
     * Weights of the first 17 digits.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Check character for each weighted sum mod 11.
     */
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    /**
     * The first two digits: provinces, municipalities and regions.
     */
    private static final int[] PROVINCES = {11, 12, 13, 14, 15, 21, 22, 23, 31, 32, 33, 34, 35, 36, 37,
            41, 42, 43, 44, 45, 46, 50, 51, 52, 53, 54, 61, 62, 63, 64, 65, 71, 81, 82, 91};

    private IdCardValidator() {
    }

    public static boolean validate(Context context, String id) {
        String message = check(id == null ? "" : id.trim().toUpperCase(Locale.US));
        if (message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * null when the number is valid, else what is wrong with it.
     */
    private static String check(String id) {
        if (id.length() == 0) {
            return "请输入身份证号码";
        }
        if (!id.matches("\\d{17}[\\dX]")) {
            return "身份证号码应为18位";
        }
        if (!isProvince(Integer.parseInt(id.substring(0, 2)))) {
            return "身份证号码地区编码错误";
        }
        if (!isBirthDate(id.substring(6, 14))) {
            return "身份证号码出生日期错误";
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        if (CHECK_CODES[sum % 11] != id.charAt(17)) {
            return "身份证号码校验位错误";
        }
        return null;
    }

    private static boolean isProvince(int code) {
        for (int province : PROVINCES) {
            if (province == code) {
                return true;
            }
        }
        return false;
    }

    /**
     * yyyyMMdd must be a real date from 1900 up to today.
     */
    private static boolean isBirthDate(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        Date date;
        try {
            date = format.parse(text);
        } catch (ParseException e) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR) >= 1900 && !date.after(new Date());
    }
}
