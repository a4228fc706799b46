/*
 * Shows a shower of gift icons over its area. startRain runs a 2-second CountDownTimer that adds a
 * few drop views every 200 ms. Each drop is an ImageView moved along a random curve by its own
 * ValueAnimator, and the drop is removed when that animator ends. The animators list tracks the
 * running drops so stopRain can cancel the timer and every animation. Sizes cached in onMeasure
 * feed the random positions, so the view must be measured before drops are added.
 */
package com.zalveren.miaolive.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Random;

public class GiftRainLayout extends RelativeLayout {

    private Interpolator interpolator = new DecelerateInterpolator();
    private Random random = new Random();
    private int viewWidth;
    private int viewHeight;
    private String giftIcon;
    private CountDownTimer timer;
    private ArrayList<Animator> animators;
    /**
     * The icon size is 40 dp square, converted to pixels in the constructor.
     */
    int iconWidth;

    int iconHeight;

    public GiftRainLayout(Context context) {
        this(context, null);
    }

    public GiftRainLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftRainLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iconWidth = DisplayUtils.dipToPx(context, 40);
        iconHeight = iconWidth;
        animators = new ArrayList<>();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // These sizes are used as Random.nextInt bounds, which need a positive value.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    public void setGiftIcon(String giftIcon) {
        this.giftIcon = giftIcon;
    }

    public void startRain() {
        // Calling onFinish directly cancels the old timer and clears it before the replacement
        // starts, so restarting never runs two timers.
        if (timer != null) {
            timer.onFinish();
        }
        timer = new CountDownTimer(2000, 200) {
            @Override
            public void onTick(long l) {
                // Each tick adds 2 to 5 drops, since nextInt(4) yields 0 to 3.
                int count = 2 + random.nextInt(4);
                for (int i = 0; i < count; i++) {
                    addRainDrop();
                }
            }

            @Override
            public void onFinish() {
                timer.cancel();
                timer = null;
            }
        };
        timer.start();
    }

    public void addRainDrop() {
        LayoutParams params = new LayoutParams(iconWidth, iconHeight);
        params.addRule(ALIGN_PARENT_LEFT);
        // The negative top margin starts the view just above the top edge.
        params.topMargin = -iconHeight;

        SimpleDraweeView dropView = new SimpleDraweeView(getContext());
        dropView.setImageURI(Uri.parse("file://" + giftIcon));
        dropView.setLayoutParams(params);
        addView(dropView);

        // The start x is kept at least one icon width from the right edge, the end lies on the
        // bottom edge at any x, and the evaluator is given one random point from the upper half
        // and one from anywhere.
        ValueAnimator animator = ValueAnimator.ofObject(new BezierEvaluator(randomPoint(2), randomPoint(1)),
                new PointF(random.nextInt(viewWidth - iconWidth), -iconHeight),
                new PointF(random.nextInt(viewWidth), viewHeight));

        animator.addUpdateListener(new PositionUpdateListener(dropView));
        animator.addListener(new RemoveViewListener(dropView));
        animator.setInterpolator(interpolator);
        // The duration is 1800 to 2399 ms, so drops fall at varied speeds.
        animator.setDuration(1800 + random.nextInt(600));
        animator.start();
        animators.add(animator);
    }

    /**
     * The y value is divided by div, so div 2 confines the point to the top half and div 1 allows
     * the full height.
     */
    private PointF randomPoint(int div) {
        PointF pointF = new PointF();
        pointF.x = random.nextInt(viewWidth);
        pointF.y = random.nextInt(viewHeight) / div;
        return pointF;
    }

    public void stopRain() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        cancelAnimators();
    }

    // cancelling a running animator removes it from the list through its end listener
    private void cancelAnimators() {
        int size = animators.size();
        for (int i = 0; i < size; i++) {
            // Index 0 is read each time because every iteration removes the head, either directly
            // or through the end listener.
            Animator animator = animators.get(0);
            if (animator.isRunning()) {
                animator.cancel();
            } else {
                animators.remove(animator);
            }
        }

    }

    private static class PositionUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        private View dropView;

        public PositionUpdateListener(View dropView) {
            this.dropView = dropView;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            PointF animatePos = (PointF) valueAnimator.getAnimatedValue();
            dropView.setX(animatePos.x);
            dropView.setY(animatePos.y);
        }
    }


    /**
     * onAnimationEnd fires on both normal completion and cancel, so each drop view is detached and
     * its animator untracked either way.
     */
    private class RemoveViewListener extends AnimatorListenerAdapter {
        private View dropView;

        public RemoveViewListener(View dropView) {
            this.dropView = dropView;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            removeView(dropView);
            if (animators.contains(animation)) {
                animators.remove(animation);
            }
        }


    }
}
