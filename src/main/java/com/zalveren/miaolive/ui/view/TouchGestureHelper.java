/*
 * Turns single-pointer touch events into down, move and up callbacks; each move carries the
 * previous point and the offset from it.
 */
package com.zalveren.miaolive.ui.view;

import android.graphics.PointF;
import android.view.MotionEvent;

public class TouchGestureHelper {

    private boolean pressd = false;
    private GestureListener l;

    private PointF p = new PointF(0f, 0f);

    public void setListener(GestureListener l) {
        this.l = l;
    }

    public boolean handleTouch(MotionEvent event) {
        // A second pointer cancels the press and returns false, leaving the event unhandled.
        if (l == null || event.getPointerCount() != 1) {
            pressd = false;
            return false;
        }
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                l.onDown(event.getX(), event.getY());
                pressd = true;
                break;
            case MotionEvent.ACTION_UP:
                l.onUp(event.getX(), event.getY());
                pressd = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressd) {
                    // Moves of 0.05 px or less on both axes are skipped. For example, from (10,
                    // 10) to (10.03, 10.2) y changes by 0.2, so onMove(10, 10, 0.03, 0.2) gets the
                    // offset in its toX/toY.
                    if (Math.abs(p.x - event.getX()) > 0.05f || Math.abs(p.y - event.getY()) > 0.05f) {
                        l.onMove(p.x, p.y, event.getX() - p.x, event.getY() - p.y);
                    }
                }
                break;
        }
        if (p != null) {
            // The stored point is updated on every handled event, skipped moves included, so each
            // offset is measured from the last event only.
            p.set(event.getX(), event.getY());
        }
        return true;
    }

    public interface GestureListener {
        void onMove(float fromX, float fromY, float toX, float toY);

        void onUp(float ex, float ey);

        void onDown(float dx, float dy);
    }

}
