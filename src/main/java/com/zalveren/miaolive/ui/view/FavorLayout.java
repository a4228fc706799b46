/*
 * Floats hearts up from the bottom centre of this layout. addHeart adds an ImageView with one of
 * ten random drawables and runs a 500 ms fade-and-grow from 0.2 to full size at the bottom. It
 * then runs a 3000 ms curved path to a random x on the top edge, during which the view fades out,
 * and removes the view when the animation ends. Started animators are kept in a list so
 * clearAnimators can cancel them. onMeasure caches the size that the path and the random points
 * depend on, so hearts should be added only after layout.
 */
package com.zalveren.miaolive.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalveren.miaolivezhibo.R;

import java.util.ArrayList;
import java.util.Random;

public class FavorLayout extends RelativeLayout {

	/** 加速 匀速 减速 先加速后减速 */
	private Interpolator linearInterpolator = new LinearInterpolator();

	private Interpolator accelerateInterpolator = new AccelerateInterpolator();

	private Interpolator decelerateInterpolator = new DecelerateInterpolator();

	private Interpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();

	/**
	 * Indexed by random.nextInt(4) in createHeartAnimator, so it has to hold four entries.
	 */
	private Interpolator[] interpolators;

	/**
	 * Filled by addHeart; RemoveViewListener takes each animator out when it ends.
	 */
	private ArrayList<Animator> animators;

	/**
	 * 图片高宽
	 */
	private int drawableHeight, drawableWidth;

	private Drawable[] drawables;

	/**
	 * One LayoutParams object shared by every heart, sized to heart1 and anchored at the bottom
	 * centre, so all hearts start in the same place whichever drawable they show.
	 */
	private RelativeLayout.LayoutParams heartParams;

	private Random random = new Random();

	/**
	 * Cached in onMeasure and read by randomPoint and by the start point of the path.
	 */
	private int measuredHeight, measuredWidth;


	public FavorLayout(Context context) {
		this(context, null);
	}


	public FavorLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}


	public FavorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initResources();
	}


	@TargetApi(21)
	public FavorLayout(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initResources();
	}


	private void initResources() {
		animators = new ArrayList<>();
		drawables = new Drawable[10];
		Drawable heart1 = getResources().getDrawable(R.drawable.heart1);
		Drawable heart2 = getResources().getDrawable(R.drawable.heart2);
		Drawable heart3 = getResources().getDrawable(R.drawable.heart3);
		Drawable heart4 = getResources().getDrawable(R.drawable.heart4);
		Drawable heart5 = getResources().getDrawable(R.drawable.heart5);
		Drawable heart6 = getResources().getDrawable(R.drawable.like1);
		Drawable heart7 = getResources().getDrawable(R.drawable.like2);
		Drawable heart8 = getResources().getDrawable(R.drawable.like3);
		Drawable heart9 = getResources().getDrawable(R.drawable.like4);
		Drawable heart10 = getResources().getDrawable(R.drawable.like5);
		drawables[0] = heart1;
		drawables[1] = heart2;
		drawables[2] = heart3;
		drawables[3] = heart4;
		drawables[4] = heart5;
		drawables[5] = heart6;
		drawables[6] = heart7;
		drawables[7] = heart8;
		drawables[8] = heart9;
		drawables[9] = heart10;
		// Only heart1's intrinsic size is used, so every drawable is laid out at that size.
		drawableHeight = heart1.getIntrinsicHeight();
		drawableWidth = heart1.getIntrinsicWidth();
		heartParams = new RelativeLayout.LayoutParams(drawableWidth,
				drawableHeight);
		heartParams.addRule(CENTER_HORIZONTAL, TRUE);
		heartParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
		interpolators = new Interpolator[4];
		interpolators[0] = linearInterpolator;
		interpolators[1] = accelerateInterpolator;
		interpolators[2] = decelerateInterpolator;
		interpolators[3] = accelerateDecelerateInterpolator;
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measuredWidth = getMeasuredWidth();
		measuredHeight = getMeasuredHeight();
	}


	/**
	 * 添加一个图片view
	 */
	public void addHeart() {
		ImageView heart = new ImageView(getContext());
		// The bound 10 matches the length of the drawables array.
		heart.setImageDrawable(drawables[random.nextInt(10)]);
		heart.setLayoutParams(heartParams);
		addView(heart);
		// heart运动动画
		Animator animator = createHeartAnimator(heart);
		animator.addListener(new RemoveViewListener(heart));
		animator.start();
		animators.add(animator);
	}


	/**
	 * heart的运动动画
	 */
	private Animator createHeartAnimator(View heart) {
		// 透明度、大小
		AnimatorSet set = createAlphaScaleAnimator(heart);

		// path
		ValueAnimator bezierValueAnimator = createPathAnimator(heart);

		// 依次执行
		AnimatorSet finalSet = new AnimatorSet();
		finalSet.playSequentially(set, bezierValueAnimator);
		// AnimatorSet passes this randomly chosen interpolator to its child animations when it
		// starts, so it governs both the fade-and-grow and the path.
		finalSet.setInterpolator(interpolators[random.nextInt(4)]);
		finalSet.setTarget(heart);
		return finalSet;
	}


	/**
	 * heart的透明度、大小动画
	 */
	private AnimatorSet createAlphaScaleAnimator(View heart) {
		ObjectAnimator alpha = ObjectAnimator.ofFloat(heart, View.ALPHA,
				0.2f, 1f);
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(heart, View.SCALE_X,
				0.2f, 1f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(heart, View.SCALE_Y,
				0.2f, 1f);
		// 以底部中点为支点缩放
		heart.setPivotX(drawableWidth / 2);
		heart.setPivotY(drawableHeight);

		AnimatorSet alphaBySet = new AnimatorSet();
		alphaBySet.setDuration(500);
		alphaBySet.setInterpolator(new LinearInterpolator());
		alphaBySet.playTogether(alpha, scaleX, scaleY);
		alphaBySet.setTarget(heart);
		return alphaBySet;
	}


	/**
	 * path运动动画：从底部中间移动到顶部随机位置
	 */
	private ValueAnimator createPathAnimator(View heart) {
		// The path starts centred at the bottom; for example, width 400 and drawable width 60 give
		// x = (400-60)/2 = 170. It ends at y 0 with a random x in [0, getWidth()), so the width
		// must be positive, because Random.nextInt throws for a zero bound. The two random points
		// are passed to BezierEvaluator.
		ValueAnimator bezierValueAnimator = ValueAnimator.ofObject(
				new BezierEvaluator(randomPoint(2), randomPoint(1)),
				new PointF((measuredWidth - drawableWidth) / 2, measuredHeight
						- drawableHeight), new PointF(random.nextInt(getWidth()),
								0));
		bezierValueAnimator.addUpdateListener(new PositionUpdateListener(heart));
		bezierValueAnimator.setTarget(heart);
		bezierValueAnimator.setDuration(3000);
		return bezierValueAnimator;
	}


	/**
	 * Returns x in [0, measuredWidth-100) and y in [0, measuredHeight-100) divided by factor; for
	 * example, height 600 with factor 2 gives y from 0 to 249. A side of 100 px or less uses bound
	 * 1, which gives 0.
	 */
	private PointF randomPoint(int factor) {
		PointF pointF = new PointF();
		pointF.x = random.nextInt(measuredWidth - 100 > 0 ? measuredWidth - 100
				: 1);
		pointF.y = random.nextInt(measuredHeight - 100 > 0 ? measuredHeight
				- 100 : 1) / factor;
		return pointF;
	}


	/**
	 * 移除整个view，在view动画结束时
	 */
	private class RemoveViewListener extends AnimatorListenerAdapter {
		private View view;


		public RemoveViewListener(View animView) {
			view = animView;
		}


		@Override
		public void onAnimationEnd(Animator animation) {
			super.onAnimationEnd(animation);
			// Each heart is removed as soon as its animation ends or is cancelled, so finished
			// views do not pile up in the layout.
			removeView(view);
			if (animators.contains(animation)) {
				animators.remove(animation);
			}
		}
	}


	/**
	 * 根据view的路径参数，对view重绘
	 */
	private static class PositionUpdateListener implements
	ValueAnimator.AnimatorUpdateListener {
		private View targetView;


		public PositionUpdateListener(View heart) {
			this.targetView = heart;
		}


		@Override
		public void onAnimationUpdate(ValueAnimator valueAnimator) {
			PointF p = (PointF) valueAnimator.getAnimatedValue();
			targetView.setX(p.x);
			targetView.setY(p.y);
			// Fades out as it rises: alpha is 1 at the start of the path and 0 at its end.
			targetView.setAlpha(1 - valueAnimator.getAnimatedFraction());
		}
	}


	/**
	 * Reads index 0 each time: cancelling a running animator also ends it, and RemoveViewListener
	 * then takes it out of the list, while an animator that is not running is removed here
	 * directly. The loop runs as many times as the list's starting size.
	 */
	public void clearAnimators() {
		for (int i = 0, z = animators.size(); i < z; i++) {
			Animator animator = animators.get(0);
			if (animator.isRunning()) {
				animator.cancel();
			} else {
				animators.remove(animator);
			}
		}
	}
}
