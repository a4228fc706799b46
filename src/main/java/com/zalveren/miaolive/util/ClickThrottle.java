package com.zalveren.miaolive.util;

import android.os.SystemClock;

/**
 * Tells a repeated tap from a new one, so a double tap does not open a screen twice.
 */
public class ClickThrottle {

    private static final long MIN_INTERVAL = 500;
    private static long lastClickTime;

    private ClickThrottle() {
    }

    /**
     * True when the previous accepted tap was less than 500 ms ago. Only accepted taps restart
     * the interval.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
