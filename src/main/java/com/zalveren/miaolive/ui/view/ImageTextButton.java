/*
 * A pill-shaped button: onDraw paints a rounded rectangle in the current color behind an inflated,
 * centered icon-and-text layout. Colors, icon and text are read from styled attributes at
 * construction. drawableStateChanged swaps between the normal and pressed colors and redraws.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalveren.miaolive.res.Styleable;
import com.zalveren.miaolivezhibo.R;

public class ImageTextButton extends RelativeLayout implements Drawable.Callback {

    private int normalColor;
    private int pressedColor;
    private int currentColor;
    private Drawable icon;
    private String text;

    private RectF bounds;
    private TextView textView;

    private Paint paint = new Paint();

    public ImageTextButton(Context context) {
        this(context, null);
    }

    public ImageTextButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        // setWillNotDraw(false) is needed because a ViewGroup skips onDraw by default, and the
        // pill background would never appear.
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        setWillNotDraw(false);
        readAttributes(context, attrs);
        initLayout(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Attribute indexes read here: 0 is the normal color (default transparent), 1 the icon, 2
        // the text, 3 the pressed alpha (default 1).
        TypedArray attributeSet = context.obtainStyledAttributes(attrs, Styleable.ImageTextButton);
        normalColor = attributeSet.getColor(0, Color.TRANSPARENT);
        float alpha = attributeSet.getFloat(3, 1);
        // For example, an alpha of 0.5 gives 127, so the mask parses as 7fFFFFFF and keeps the
        // color with alpha 0x7f. An alpha outside 0 to 1 leaves pressedColor at 0, which is fully
        // transparent.
        if (alpha >= 0 && alpha <= 1) {
            // the pressed color is the normal color made opaque, then scaled to the given alpha
            pressedColor = (normalColor | 0xff000000) & Long.valueOf(Integer.toHexString((int) (alpha * 0xff)) + "FFFFFF", 16).intValue();
        }
        currentColor = normalColor;
        icon = attributeSet.getDrawable(1);
        text = attributeSet.getString(2);
        attributeSet.recycle();
    }

    private void initLayout(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.image_text_button, null);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(rootView, params);
        ImageView iconView = (ImageView) rootView.findViewById(R.id.button_icon);
        textView = (TextView) rootView.findViewById(R.id.button_text);
        // With no icon attribute, the icon view is hidden so the text centers alone.
        if (icon == null) {
            iconView.setVisibility(GONE);
        } else {
            iconView.setImageDrawable(icon);
        }
        textView.setText(text);
    }

    public void setButtonIcon(Drawable icon) {
        this.icon = icon;
        ImageView iconView = (ImageView) findViewById(R.id.button_icon);
        if (this.icon == null) {
            iconView.setVisibility(GONE);
        } else {
            iconView.setVisibility(VISIBLE);
            iconView.setImageDrawable(this.icon);
        }
    }

    public void setButtonText(String text) {
        this.text = text;
        textView.setText(this.text);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // bounds takes the size at each draw.
        if (bounds == null) {
            bounds = new RectF();
        }
        bounds.set(0, 0, width, height);
        paint.setColor(currentColor);
        // The corner radius is half the height, which gives round ends. Nothing is drawn unless
        // the view is wider than it is tall.
        int round = height / 2;
        if (width > height) {
            canvas.drawRoundRect(bounds, round, round, paint);
        }
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
    }

    @Override
    protected void drawableStateChanged() {
        int[] state = getDrawableState();
        boolean pressed = false;
        // Only state_pressed matters; every other state in the array is ignored.
        for (int aState : state) {
            if (aState != android.R.attr.state_enabled) {
                if (aState == android.R.attr.state_pressed) {
                    pressed = true;
                }
            }
        }
        // Pressing switches the background color and dims the text to 0.8 alpha; invalidate makes
        // onDraw repaint with the new color.
        if (pressed) {
            currentColor = pressedColor;
            textView.setAlpha(0.8f);
        } else {
            currentColor = normalColor;
            textView.setAlpha(1.0f);
        }
        invalidate();
        super.drawableStateChanged();
    }

}
