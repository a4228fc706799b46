/*
 * Turns a view's touch stream into a long-press-then-drag gesture. A down event schedules a
 * LongPressTask after pressDelay, and moving beyond the edge slop before it fires cancels it. Once
 * the task has fired, move events are forwarded to the TouchCallback and its result is returned.
 * An up event after firing is consumed. The constructor installs the instance as the view's touch
 * listener.
 */
package com.zalveren.miaolive.util;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;


public class LongPressTouchListener implements View.OnTouchListener {

    private static final String TAG = LongPressTouchListener.class.getSimpleName();

    public interface TouchCallback {
        boolean handleTouch(MotionEvent event);
    }

    private TouchCallback touchCallback;

    /**
     * Bound to the looper of the constructing thread, so the task runs on the thread that handles
     * touches.
     */
    private Handler handler = new Handler();

    /**
     * triggered becomes true when the delay elapses. pending stays true from scheduling until
     * cancelLongPress clears it.
     */
    private static class LongPressTask implements Runnable {
        @Override
        public void run() {
            triggered = true;
        }
        boolean triggered = false;
        boolean pending = false;
    }

    private final float edgeSlop;

    private long pressDelay;

    class TouchPoint {

        public double x;
        public double y;

        public void setCoordinates(double x, double y) {
            this.x = x;
            this.y = y;
        }

    }

    private TouchPoint downPoint = new TouchPoint();
    private TouchPoint movePoint = new TouchPoint();

    private final LongPressTask pressTask = new LongPressTask();

    public LongPressTouchListener(View view, long pressDelay) {
        view.setOnTouchListener(this);
        // The slop is scaled to screen density and used as the maximum finger travel allowed
        // before the press fires.
        edgeSlop = ViewConfiguration.get(view.getContext()).getScaledEdgeSlop();
        this.pressDelay = pressDelay;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downPoint.setCoordinates(event.getRawX(), event.getRawY());
                startLongPress();
                break;
            case MotionEvent.ACTION_MOVE:
                movePoint.setCoordinates(event.getRawX(), event.getRawY());
                if (pressTask.triggered) {
                    if(touchCallback != null) {
                        return touchCallback.handleTouch(event);
                    }
                } else if (distance(downPoint, movePoint) > edgeSlop) {
                    cancelLongPress();
                }
                break;
            // Switch cases match by value, so up still reaches its own case. Cancel and every
            // other action only reset the press.
            default:
                cancelLongPress();
                break;
            case MotionEvent.ACTION_UP:
                if (pressTask.triggered) {
                    cancelLongPress();
                    // Consumes the up that ends a long press. The state was already reset for the
                    // next gesture.
                    return true;
                } else {
                    cancelLongPress();
                }
                break;
        }
        // Returning false lets the view's own touch handling run as well.
        return false;
    }

    public void setTouchCallback(TouchCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    private void cancelLongPress() {
        if (pressTask.pending) {
            handler.removeCallbacks(pressTask);
            pressTask.pending = false;
        }
        // Cleared even when the task has already run, so the next gesture starts untriggered.
        pressTask.triggered = false;
    }

    private void startLongPress() {
        // Keeps at most one scheduled task. A second down while one is pending does not restart
        // the delay.
        if (!pressTask.pending) {
            pressTask.triggered = false;
            handler.postDelayed(pressTask, pressDelay);
            pressTask.pending = true;
        }
    }

    private double distance(TouchPoint p1, TouchPoint p2) {
        return Math.sqrt(Math.pow(p1.x - p2.x, 2) +
                Math.pow(p1.y - p2.y, 2));
    }

}
