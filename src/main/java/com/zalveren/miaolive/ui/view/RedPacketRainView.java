package com.zalveren.miaolive.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.Random;

/**
 * Red packets falling over the screen for RAIN_DURATION ms. The listener hears when the rain
 * starts and when it ends, whether it ran out or was stopped.
 */
public class RedPacketRainView extends View {

    /**
     * How long one rain lasts.
     */
    private static final long RAIN_DURATION = 5000;

    private static final int PACKET_COUNT = 16;

    private RedPacketListener redPacketListener;

    private ValueAnimator rainAnimator;

    private Random random = new Random();

    private Paint packetPaint;

    private Paint sealPaint;

    private RectF packetRect = new RectF();

    /**
     * Per packet: x as a fraction of the width, fall speed in heights per second, start delay in
     * ms.
     */
    private float[] packetX = new float[PACKET_COUNT];

    private float[] packetSpeed = new float[PACKET_COUNT];

    private long[] packetDelay = new long[PACKET_COUNT];

    private long elapsed;

    private int packetWidth;

    private int packetHeight;

    public RedPacketRainView(Context context) {
        this(context, null);
    }

    public RedPacketRainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        packetWidth = (int) (36 * density);
        packetHeight = (int) (48 * density);
        packetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        packetPaint.setColor(0xFFE53935);
        sealPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sealPaint.setColor(0xFFFFD54F);
    }

    public void setRedPacketListener(RedPacketListener listener) {
        this.redPacketListener = listener;
    }

    /**
     * Starts a new rain, ending any running one first.
     */
    public void startRain() {
        if (rainAnimator != null) {
            rainAnimator.cancel();
        }
        for (int i = 0; i < PACKET_COUNT; i++) {
            packetX[i] = random.nextFloat();
            packetSpeed[i] = 0.4f + random.nextFloat() * 0.6f;
            packetDelay[i] = random.nextInt(1500);
        }
        elapsed = 0;
        rainAnimator = ValueAnimator.ofFloat(0f, 1f);
        rainAnimator.setDuration(RAIN_DURATION);
        rainAnimator.setInterpolator(new LinearInterpolator());
        rainAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                elapsed = animation.getCurrentPlayTime();
                invalidate();
            }
        });
        rainAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (redPacketListener != null) {
                    redPacketListener.onPlayerStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Also runs after a cancel, so a stopped rain reports its end as well.
                rainAnimator = null;
                invalidate();
                if (redPacketListener != null) {
                    redPacketListener.onPlayerStop();
                }
            }
        });
        rainAnimator.start();
    }

    public void stopRain() {
        if (rainAnimator != null) {
            rainAnimator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRain();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rainAnimator == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // Each packet enters above the top edge after its delay and wraps round once it has left
        // the bottom.
        for (int i = 0; i < PACKET_COUNT; i++) {
            long fallTime = elapsed - packetDelay[i];
            if (fallTime < 0) {
                continue;
            }
            float distance = fallTime / 1000f * packetSpeed[i] * height;
            float top = distance % (height + packetHeight) - packetHeight;
            float left = packetX[i] * (width - packetWidth);
            packetRect.set(left, top, left + packetWidth, top + packetHeight);
            float corner = packetWidth / 6f;
            canvas.drawRoundRect(packetRect, corner, corner, packetPaint);
            canvas.drawCircle(packetRect.centerX(), top + packetHeight / 3f, packetWidth / 5f, sealPaint);
        }
    }

    /**
     * Hears the start and the end of a rain.
     */
    public interface RedPacketListener {

        void onPlayerStart();

        void onPlayerStop();
    }
}
