/*
 * Draws a faint full ring as a track and, over it, a white arc whose sweep is progress/max of a
 * full turn, centred in the largest square that fits the view. setProgress clamps to 0..max and
 * redraws through postInvalidate, so it can be called from a background thread; setMax redraws
 * with invalidate.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose arc, drawn clockwise from the top, shows progress out of max, as in the splash
 * screen's skip countdown.
 */
public class RoundProgressBar extends View {

    private Paint ringPaint;

    private Paint arcPaint;

    private RectF arcBounds = new RectF();

    private int max = 100;

    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float strokeWidth = 3 * context.getResources().getDisplayMetrics().density;
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(0x66000000);
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(0xFFFFFFFF);
    }

    public synchronized void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Values outside 0..max are clamped.
     */
    public synchronized void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke straddles its path, so insetting by half its width keeps the ring inside the
        // square; e.g. a 30x40 view with a 3px stroke gives bounds 1.5,6.5 to 28.5,33.5.
        float inset = arcPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        arcBounds.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        canvas.drawOval(arcBounds, ringPaint);
        // Skips the arc when max is 0 or less, avoiding a division by zero; -90 starts at twelve
        // o'clock, and progress 75 of 100 sweeps 270 degrees.
        if (max > 0) {
            canvas.drawArc(arcBounds, -90, 360f * progress / max, false, arcPaint);
        }
    }
}
