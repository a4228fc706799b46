/*
 * Draws a horizontal font-size slider and reports the size the user picks through
 * FontChangeListener. The constructor reads the attributes and sizes, and the first onLayout
 * places the tick marks and puts the thumb on selectedStep. onDraw paints the ticks, the baseline,
 * the two "A" labels, the "标准" label and the thumb bitmap. Touches go to a GestureDetector:
 * dragging that starts on the thumb calls moveThumb, and a tap or a release calls snapTo, which
 * animates the thumb to the nearest tick. moveThumb clamps the thumb to the track and fires the
 * listener whenever its 0-based step changes.
 */
package com.zalveren.miaolive.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.zalveren.miaolive.res.Styleable;
import com.zalveren.miaolivezhibo.R;

public class FontAdjustView extends View {

    private static final int LABEL_COLOR = Color.parseColor("#4d000000");

    private static final int DEFAULT_LINE_COLOR = Color.parseColor("#66000000");
    private FontChangeListener fontChangeListener;
    private float smallTextSize;
    private float largeTextSize;
    /**
     * @fontSpotNum 字体枚举总数
     */
    private int tickCount;
    /**
     * 1-based tick that gets the "标准" label; it also fixes fontSize and is the starting
     * selectedStep.
     */
    private int defaultStep;
    /**
     * 1-based tick the thumb starts on; it is read only in the first onLayout pass.
     */
    private int selectedStep;
    /**
     * Pixel distance from the first tick to the last tick.
     */
    private int trackLength;
    private int lineWidth;
    private int lineColor;
    private Paint paint;
    /**
     * @viewWidth view 宽度
     */
    private int viewWidth;
    /**
     * @viewHeight view 高度
     */
    private int viewHeight;
    /**
     * Integer pixel distance between neighbouring ticks, used to turn a horizontal offset into a
     * tick index.
     */
    private int stepInterval;
    /**
     * Text size of the "标准" label, matching the size of defaultStep; it is set only in the
     * constructor.
     */
    private float fontSize;
    private Tick[] ticks;
    private Bitmap thumbBitmap;
    private Thumb thumb;
    private GestureDetector gestureDetector;

    /**
     * @laidOut 第一次布局
     */
    private boolean laidOut;

    public FontAdjustView(Context context) {
        this(context, null);
    }

    public FontAdjustView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontAdjustView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read by position 0 to 6: small size, large size, tick count, default
        // step, track length, line width and line color.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.FontAdjustView);

        smallTextSize = a.getDimension(0, dpToPx(context, 15));
        largeTextSize = a.getDimension(1, dpToPx(context, 25));

        tickCount = a.getInt(2, 6);
        defaultStep = a.getInt(3, 2);
        // Values outside 1..tickCount fall back to 1.
        if (defaultStep < 1 || defaultStep > tickCount) {
            defaultStep = 1;
        }
        selectedStep = defaultStep;
        trackLength = a.getDimensionPixelOffset(4, dpToPx(context, 295));
        lineWidth = a.getDimensionPixelOffset(5, dpToPx(context, 1));
        lineColor = a.getColor(6, DEFAULT_LINE_COLOR);
        a.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(lineColor);

        paint.setStrokeWidth(lineWidth);
        paint.setStyle(Paint.Style.FILL);

        viewWidth = getResources().getDisplayMetrics().widthPixels;
        viewHeight = dpToPx(getContext(), 140);
        // With the defaults at density 1, 295 / 5 gives 59 px per step; any remainder is dropped.
        stepInterval = trackLength / (tickCount - 1);
        // Example: small 15, large 25, 6 ticks, default step 2 gives 15 + (10 / 5) * 1 = 17.
        fontSize = smallTextSize + ((largeTextSize - smallTextSize) / (tickCount - 1)) * (defaultStep - 1);

        ticks = new Tick[tickCount];
        for (int i = 0; i < ticks.length; i++) {
            ticks[i] = new Tick();
        }

        // The thumb radius is half the bitmap width; drawing and hit-testing both use it.
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.font_sliding_block);
        thumb = new Thumb(thumbBitmap.getWidth() / 2);

        gestureDetector = new GestureDetector(context, gestureListener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int p_width = MeasureSpec.getSize(widthMeasureSpec);
        int w_mode = MeasureSpec.getMode(widthMeasureSpec);

        int p_height = MeasureSpec.getSize(heightMeasureSpec);
        int h_mode = MeasureSpec.getMode(heightMeasureSpec);

        // AT_MOST caps the screen-width default at the parent's limit, EXACTLY takes the given
        // size, and UNSPECIFIED keeps the current value.
        switch (w_mode) {
            case MeasureSpec.AT_MOST:
                viewWidth = Math.min(viewWidth, p_width);
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
            case MeasureSpec.EXACTLY:
                viewWidth = p_width;
                break;
        }

        switch (h_mode) {
            case MeasureSpec.AT_MOST:
                viewHeight = Math.min(viewHeight, p_height);
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
            case MeasureSpec.EXACTLY:
                viewHeight = p_height;
                break;
        }

        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!laidOut) {
            laidOut = true;
            super.onLayout(changed, left, top, right, bottom);

            // Centers the track horizontally; for example a view width of 1080 and a track of 295
            // give a start of 392.
            int startLeft = (viewWidth - trackLength) / 2;
            int top_ = (int) (viewHeight * 0.6);
            // This integer division gives the same spacing as stepInterval, so every tick sits at
            // a multiple that snapTo and moveThumb can map back to a step.
            float interval = trackLength / (tickCount - 1);
            for (int i = 0; i < ticks.length; i++) {
                float x = startLeft + i * interval;

                ticks[i].setStartX(x);
                ticks[i].setStartY(top_);

                ticks[i].setEndX(x);
                ticks[i].setEndY(top_ + dpToPx(getContext(), 8));
            }

            // The thumb step is 0-based. moveOnly is true here, so placing the thumb at start does
            // not notify the listener.
            thumb.setStep(selectedStep - 1);
            moveThumb(ticks[selectedStep - 1].startX, true);
            thumb.setCenterY(ticks[selectedStep - 1].startY + ticks[selectedStep - 1].getLength() / 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Tick firstTick = ticks[0];
        Tick lastTick = ticks[tickCount - 1];

        paint.setColor(lineColor);

        for (Tick tick : ticks) {
            canvas.drawLine(tick.startX, tick.startY, tick.endX, tick.endY, paint);
        }
        // The baseline runs through the vertical middle of the ticks, the same height as the thumb
        // center.
        float y = firstTick.startY + firstTick.getLength() / 2;
        canvas.drawLine(firstTick.startX, y, lastTick.startX, y, paint);

        paint.setColor(Color.BLACK);
        paint.setTextSize(smallTextSize);
        float textWidth = paint.measureText("A");
        float textBottom = firstTick.startY - dpToPx(getContext(), 15);
        canvas.drawText("A", firstTick.startX - textWidth / 2, textBottom, paint);

        paint.setTextSize(largeTextSize);
        float lTextWidth = paint.measureText("A");
        canvas.drawText("A", lastTick.startX - lTextWidth / 2, textBottom, paint);

        //默认档位的“标准”标签
        paint.setColor(LABEL_COLOR);
        paint.setTextSize(fontSize);
        float currentTextSizeWidth = paint.measureText("标准");
        // When the default step is the first or last tick, the label is raised by its own size
        // plus 7dp so it does not overlap the "A" drawn there.
        if (defaultStep == 1 || defaultStep == tickCount) {
            canvas.drawText("标准", ticks[defaultStep - 1].startX - currentTextSizeWidth / 2, textBottom -
                    (fontSize + dpToPx(getContext(), 7)), paint);
        } else {
            canvas.drawText("标准", ticks[defaultStep - 1].startX - currentTextSizeWidth / 2, textBottom, paint);
        }

        float radius = thumb.getRadius();
        canvas.drawBitmap(thumbBitmap, thumb.getCenterX() - radius, thumb.getCenterY() - radius, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The release snap runs only when the detector did not consume ACTION_UP. A tap is
        // consumed by onSingleTapUp, so this branch handles the end of a drag that began on the
        // thumb.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            if (touchingThumb) {
                snapTo(thumb.getCenterX() - ticks[0].startX, false);
            }
        }

        // Returning true keeps the view receiving the rest of the gesture, whatever the detector
        // returned.
        return true;
    }

    /**
     * toX is an offset from the first tick. isSnap is true for taps: a tap on the current step
     * does nothing, and the listener fires only at the end of the animation. A release (false)
     * always animates, even when the step is unchanged, so the thumb settles on the tick.
     */
    public void snapTo(final float toX, final boolean isSnap) {
        // Rounds the offset to the nearest tick; for example with a 59 px interval and toX = 90,
        // the quotient is 1 and the remainder 31 > 29, so the step becomes 2.
        int step = ((int) toX) / stepInterval;

        float odd = toX % stepInterval;
        if (odd > stepInterval / 2) {
            step += 1;
        }
        final int targetStep = step;
        int step_ = Math.abs(thumb.getStep() - targetStep);
        if (step_ == 0) {
            if (isSnap) {
                return;
            } else {
                step_ = 1;
            }
        }
        ValueAnimator animator = ValueAnimator.ofFloat(thumb.getCenterX(), ticks[step].startX);
        // Farther jumps run longer; a move of 3 steps takes 100 + 90 = 190 ms.
        animator.setDuration(100 + step_ * 30);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                // For taps, isSnap turns on moveOnly, so the frames only move the thumb. For
                // releases, each frame may update the step and notify the listener.
                moveThumb(value, isSnap);
                postInvalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Places the thumb exactly on the target tick and reports the step if it differs
                // from the one stored.
                moveThumb(ticks[targetStep].startX, false);
            }
        });
        animator.start();
    }

    /**
     * Clamps x to the span between the first and last ticks. Unless moveOnly is set, it derives a
     * step by truncation, so during a drag the step is the tick at or to the left of the thumb.
     */
    public void moveThumb(float x, boolean moveOnly) {
        float start = ticks[0].startX;
        float end = ticks[tickCount - 1].startX;
        if (x < start) {
            x = start;
        } else if (x > end) {
            x = end;
        }
        thumb.setCenterX(x);

        if (!moveOnly) {
            int oldStep = thumb.getStep();
            // The cast applies to the difference before the integer division; an offset of 100 px
            // with an interval of 59 gives step 1.
            int step = (int) (x - start) / stepInterval;
            if (oldStep != step) {
                thumb.setStep(step);
                if (fontChangeListener != null) {
                    // Reports the same linear size as fontSize; step 1 with sizes 15 and 25 over 6
                    // ticks gives 17.
                    fontChangeListener.onFontSizeChanged(smallTextSize + step * ((largeTextSize - smallTextSize) / (tickCount - 1)));
                }
            }
        }
    }

    public void setFontSize(float fontSize) {
        // Inverse of the size formula, rounded to the nearest tick and made 1-based; 21 with 15 to
        // 25 over 6 ticks gives round(3) + 1 = 4. It only moves the thumb if called before the
        // first layout.
        selectedStep = Math.round((fontSize - smallTextSize) / ((largeTextSize - smallTextSize) / (tickCount - 1))) + 1;
    }


    public int dpToPx(Context context, float dpVal) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel.
        return (int) (context.getResources().getDisplayMetrics().density * dpVal + 0.5f);
    }

    public void setOnFontChangeListener(FontChangeListener listener) {
        this.fontChangeListener = listener;
    }

    public interface FontChangeListener {
        void onFontSizeChanged(float fontSize);
    }

    /**
     * @touchingThumb 触摸点是否在滑块上
     */
    boolean touchingThumb;
    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Decided once per gesture, so a drag moves the thumb only if it began within the
            // enlarged thumb area.
            touchingThumb = thumb.isTouching(e.getX(), e.getY());
            //处理滑动冲突
            getParent().requestDisallowInterceptTouchEvent(true);
            return super.onDown(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Taps outside the track span are consumed but ignored.
            float x = e.getX();
            if (x >= ticks[0].startX && x <= ticks[tickCount - 1].startX) {
                snapTo(x - ticks[0].startX, true);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean doScroll;
            getParent().requestDisallowInterceptTouchEvent(true);
            if (touchingThumb) {
                float x = thumb.getCenterX();
                moveThumb(x - distanceX, false);
                postInvalidate();
                doScroll = true;
            } else {
                doScroll = super.onScroll(e1, e2, distanceX, distanceY);
            }
            return doScroll;
        }
    };


    /**
     * Thumb state: a 0-based step index and the center used for drawing and hit-testing.
     */
    class Thumb {
        int step;
        float radius;
        float centerX;
        float centerY;

        public Thumb(float radius) {
            this.radius = radius;
        }

        public float getCenterX() {
            return centerX;
        }

        public float getCenterY() {
            return centerY;
        }

        public void setCenterX(float centerX) {
            this.centerX = centerX;
        }

        public void setCenterY(float centerY) {
            this.centerY = centerY;
        }

        public float getRadius() {
            return radius;
        }

        public int getStep() {
            return step;
        }

        public void setStep(int step) {
            this.step = step;
        }

        public boolean isTouching(float tx, float ty) {
            double sqrt = Math.sqrt((centerX - tx) * (centerX - tx) + (centerY - ty) * (centerY - ty));
            // The touch target extends 20dp beyond the drawn radius.
            return sqrt < radius + dpToPx(getContext(), 20);
        }
    }

    /**
     * One vertical tick mark. Its startX is also the x position the thumb snaps to.
     */
    class Tick {
        float startX;
        float startY;

        float endX;
        float endY;

        public void setStartX(float startX) {
            this.startX = startX;
        }

        public void setStartY(float startY) {
            this.startY = startY;
        }

        public void setEndX(float endX) {
            this.endX = endX;
        }

        public void setEndY(float endY) {
            this.endY = endY;
        }

        public float getLength() {
            return Math.abs(endY - startY);
        }
    }
}
