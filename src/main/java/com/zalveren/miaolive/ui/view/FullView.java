/*
 * Overlays a RelativeLayout with small dot images that fly along a curve and then report to a
 * GiftListener. addFloatingIcon adds an 80×80 px ImageView, builds its animator through
 * createAnimator and createPathAnimator, and removes the view when the animation ends. The path
 * depends on the cached measured size and on the type, which is passed through the animationType
 * field, so each icon must be added after a measure pass has set a non-zero width.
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
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalveren.miaolivezhibo.R;

public class FullView extends RelativeLayout {
    private Drawable dotDrawable;
    private int itemHeight;
    private int itemWidth;
    private RelativeLayout.LayoutParams itemLayoutParams;
    private int measuredWidth;
    private int measuredHeight;
    private GiftListener giftListener;
    private ValueAnimator animator;
    private int animationType;
    private Interpolator interpolator = new LinearInterpolator();
    private Interpolator[] interpolators;
    public FullView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        dotDrawable = getResources().getDrawable(R.drawable.dot);
        // Item size in raw pixels; LayoutParams takes pixels, not dp.
        itemHeight = 80;
        itemWidth = 80;
        itemLayoutParams = new LayoutParams(itemWidth, itemHeight);
        itemLayoutParams.addRule(CENTER_VERTICAL, TRUE);
        itemLayoutParams.addRule(ALIGN_PARENT_LEFT, TRUE);

        interpolators   = new Interpolator[4];
        interpolators[0] = interpolator;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The cached size is what the paths are computed from; it stays zero until the first
        // measure.
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
    }

    /**
     * 添加一个沿曲线移动的图标，动画结束后回调监听器，type=1 与 type=2 使用不同的路径
     * @param type 路径类型
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void addFloatingIcon(final int id, final int type) {
        // Shared field read by createAnimator; it is overwritten on each call, but the end
        // callback uses the captured type.
        animationType = type;
        final ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(dotDrawable);
        imageView.setVisibility(VISIBLE);
        // Before a measure with a non-zero width the call is ignored, and no view or callback is
        // created.
        if (measuredWidth != 0) {
            // Each icon gets fresh params so that views never share one LayoutParams object.
            itemLayoutParams = new LayoutParams(itemWidth, itemHeight);
            itemLayoutParams.addRule(ALIGN_PARENT_LEFT, TRUE);
            imageView.setLayoutParams(itemLayoutParams);
            addView(imageView);
            ValueAnimator pathAnimator = createAnimator(imageView);
            pathAnimator.setInterpolator(interpolator);
            pathAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (giftListener!=null){
                        // Type 1 reports giftType 1; every other type reports 2. The result flag
                        // is always false.
                        if (type==1){
                            giftListener.onGiftResult(false,1);
                        }else{
                            giftListener.onGiftResult(false,2);
                        }

                    }
                    // Removing the view on end keeps finished dots from piling up in the layout.
                    removeView(imageView);
                }

            });
            pathAnimator.start();
        }
    }

    /**
     * 根据方向设置不同的贝塞尔曲线
     * @param imageView 当前执行动画的控件
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private ValueAnimator createAnimator(ImageView imageView) {
           return createPathAnimator(imageView,animationType);
    }

    /**
     * 曲线设置，根据方向
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private ValueAnimator createPathAnimator(final ImageView imageView, int type) {
        // Type 1 starts at the top-left (0, 0) and ends at the left edge near the bottom; with a
        // height of 1000 the end is (-20, 920) and the extra point is (200, 420).
        if( type==1 ){
            PointF pointF0 = new PointF(-20, measuredHeight-itemHeight);
            PointF pointF1 = new PointF(measuredHeight/5, measuredHeight/2-itemHeight);
            PointF pointF2 = new PointF(0, 0);
            // The evaluator gets the extra point and the end point; ofObject animates from pointF2
            // to pointF0. The result is also stored in the animator field, replacing the previous
            // icon's animator.
            animator = ValueAnimator.ofObject(new BezierEvaluator(pointF1, pointF0), pointF2, pointF0);
        }else{
            PointF pointF0 = new PointF(measuredWidth-itemWidth,0);
            PointF pointF1 = new PointF(-measuredHeight/5, measuredHeight/2);
            PointF pointF2 = new PointF(measuredWidth-itemHeight+20, measuredHeight-itemHeight-10);
            animator = ValueAnimator.ofObject(new BezierEvaluator(pointF1, pointF0), pointF2, pointF0);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF pointF = (PointF) animation.getAnimatedValue();
                // setX/setY place the view relative to its parent, overriding the left-aligned
                // layout position on every frame.
                imageView.setX(pointF.x);
                imageView.setY(pointF.y);
            }
        });
        animator.setTarget(imageView);
        // Each flight lasts 200 ms with the linear interpolator set by addFloatingIcon.
        animator.setDuration(200);
        return animator;
    }

    public void setOnGiftListener(GiftListener listener){
        this.giftListener=listener;
    }


    public interface GiftListener {
        void onGiftResult(Boolean giftResult, int giftType);
    }
}
