package com.zalveren.miaolive.util;

import android.content.Context;

import java.util.Date;

/**
 * Date helpers.
 */
public class DateUtils {

    private DateUtils() {
    }

    public static long toMillis(Date date) {
        return date.getTime();
    }

    /**
     * The time of day for today's times, otherwise the date, in the device's format.
     */
    public static CharSequence formatRelativeTime(Context context, long millis) {
        return android.text.format.DateUtils.getRelativeTimeSpanString(context, millis);
    }
}
