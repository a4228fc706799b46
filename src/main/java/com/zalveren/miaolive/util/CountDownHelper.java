package com.zalveren.miaolive.util;

import android.os.CountDownTimer;

/**
 * A 60 second countdown, e.g. before a verification code may be sent again. onCountChanged gets
 * the seconds left once a second, then (false, 0) at the end.
 */
public abstract class CountDownHelper {

    private static final long TOTAL_MILLIS = 60 * 1000;
    private static final long INTERVAL_MILLIS = 1000;

    private CountDownTimer timer;

    public abstract void onCountChanged(boolean isCounting, long seconds);

    /**
     * Starts from 60 again, dropping any countdown still running.
     */
    public void start() {
        cancel();
        timer = new CountDownTimer(TOTAL_MILLIS, INTERVAL_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
                onCountChanged(true, (millisUntilFinished + 999) / 1000);
            }

            @Override
            public void onFinish() {
                onCountChanged(false, 0);
            }
        };
        timer.start();
    }

    /**
     * Stops the countdown without a final callback.
     */
    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
