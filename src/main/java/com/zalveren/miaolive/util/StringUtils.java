package com.zalveren.miaolive.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Text checks and formats.
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * Removes control characters (line breaks, tabs, NUL padding), so names and chat lines stay on
     * one line. null stays null.
     */
    public static String removeSpecialChars(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isISOControl(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * A stream address as the players and the pusher take it: trimmed, JSON-escaped slashes
     * ("\/") undone, and "rtmp://" added when no scheme is given. Converting twice gives the same
     * address.
     */
    public static String convertRtmpUrl(String url) {
        String result = url.trim().replace("\\/", "/");
        if (result.length() > 0 && !result.contains("://")) {
            result = "rtmp://" + result;
        }
        return result;
    }

    /**
     * Same as {@link StringUtils2#format(String)}.
     */
    public static String format(String text) {
        return StringUtils2.format(text);
    }

    /**
     * At most one decimal place and none when it is 0, e.g. 1.25 gives "1.2" and 12 gives "12".
     */
    public static String formatDecimal(float value) {
        return new DecimalFormat("0.#").format(value);
    }

    /**
     * An 11-digit mobile number grouped 3-4-4, e.g. "138 0013 8000". Other text is returned as
     * is.
     */
    public static String formatPhoneNumber(String phone) {
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
    }

    /**
     * True when text is one or more ASCII digits only.
     */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("[0-9]+");
    }

    /**
     * An 11-digit mainland mobile number: 1, then 3 to 9, then nine digits.
     */
    public static boolean isMobileNumber(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /**
     * Shows text with the characters before split in size1 sp and color1, the rest in size2 sp
     * and color2.
     */
    public static void setTwoColorText(TextView textView, String text, int split, int size1, int color1,
                                       int size2, int color2) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new AbsoluteSizeSpan(size1, true), 0, split, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(color1), 0, split, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(size2, true), split, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(color2), split, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span);
    }
}
