/*
 * Adds small image views to this layout and flies each one along a curve from near the left edge
 * at a caller-given y to near the bottom right, then removes it. onMeasure caches the layout size
 * that buildPathAnimator uses for the start, control and end points. addBubble stores the start y
 * in a field before building the animator, and each call makes its own view and animator, so
 * several bubbles can move at once.
 */
package com.zalveren.miaolive.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalveren.miaolivezhibo.R;

import java.util.Random;

/**
 * 沿随机贝塞尔曲线飘动的图片效果
 */
public class SbLayout extends RelativeLayout {

	/**
	 * Every bubble's ImageView gets this same drawable instance.
	 */
	private Drawable drawable;
	private int height;
	private RelativeLayout.LayoutParams layoutParams;
	private int width;
	private int measuredWidth;
	private int measuredHeight;
	private Random random = new Random();

	private Interpolator linearInterpolator = new LinearInterpolator();
	private Interpolator accelerateInterpolator = new AccelerateInterpolator();
	private Interpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
	/**
	 * Four slots, of which init fills three; addBubble draws only from the first two.
	 */
	private Interpolator[] interpolators;
	private int startY;

	public SbLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		drawable = getResources().getDrawable(R.drawable.sb);
		height = 70;
		width = 70;
		layoutParams = new RelativeLayout.LayoutParams(width, height);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		interpolators = new Interpolator[4];
		interpolators[0] = linearInterpolator;
		interpolators[1] = accelerateInterpolator;
		interpolators[2] = accelerateDecelerateInterpolator;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Cached for buildPathAnimator; until a measure pass gives a positive width,
		// random.nextInt(measuredWidth) there throws.
		measuredWidth = getMeasuredWidth();
		measuredHeight = getMeasuredHeight();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void addBubble(int y) {
		this.startY = y;
		final ImageView view = new ImageView(getContext());
		view.setImageDrawable(drawable);
		layoutParams = new RelativeLayout.LayoutParams(width, height);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		view.setLayoutParams(layoutParams);
		addView(view);
		ValueAnimator valueAnimator = createAnimator(view);
		// nextInt(2) returns 0 or 1, so each bubble moves either linearly or speeding up.
		valueAnimator.setInterpolator(interpolators[random.nextInt(2)]);
		valueAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Removing the child on end keeps finished bubbles from piling up in the layout.
				removeView(view);
			}
		});
		valueAnimator.start();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private ValueAnimator createAnimator(ImageView target) {
		return buildPathAnimator(target);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private ValueAnimator buildPathAnimator(final ImageView target) {
		// With a 1000 x 800 layout the end is (850, 800), the control x lies between -300 and
		// 998.7 with y -500, pulling the path above the view, and the start x lies between 100 and
		// 299 at startY.
		PointF endP = new PointF(measuredWidth * .85f, measuredHeight);
		PointF controlP = new PointF(random.nextInt(measuredWidth) * 1.3f - measuredWidth * 0.3f, -measuredHeight + 300);
		PointF startP = new PointF(measuredWidth * 0.1f + random.nextInt(200), startY);
		ValueAnimator bezierValueAnimator = ValueAnimator.ofObject(new BezierEvaluator(controlP, endP), startP, endP);
		bezierValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				PointF pointF = (PointF) animation.getAnimatedValue();
				// setX/setY place the view directly over the 3000 ms run, overriding where the
				// left-aligned params put it.
				target.setX(pointF.x);
				target.setY(pointF.y);
			}
		});
		bezierValueAnimator.setTarget(target);
		bezierValueAnimator.setDuration(3000);
		return bezierValueAnimator;
	}

}
