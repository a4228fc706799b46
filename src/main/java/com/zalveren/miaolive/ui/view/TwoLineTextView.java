/*
 * Builds two centred TextViews stacked vertically in code: a larger dark count on top and a
 * smaller grey label below. setTextNum and setText each replace one line's text without touching
 * the other.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A count over its label, both centred, as in the follow/fans/live-time row of the me tab.
 */
public class TwoLineTextView extends LinearLayout {

    private TextView numText;

    private TextView labelText;

    public TwoLineTextView(Context context) {
        this(context, null);
    }

    /**
     * The two-argument constructor lets the view be inflated from XML as well as built in code.
     */
    public TwoLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        numText = new TextView(context);
        numText.setTextColor(0xFF333333);
        numText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        numText.setGravity(Gravity.CENTER);
        // The count reads 0 until setTextNum gives a value.
        numText.setText("0");
        addView(numText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        labelText = new TextView(context);
        // Grey and 4sp smaller than the count, so the number stands out over its label.
        labelText.setTextColor(0xFF999999);
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        labelText.setGravity(Gravity.CENTER);
        addView(labelText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Sets the label, the lower line.
     */
    public void setText(String text) {
        labelText.setText(text);
    }

    /**
     * Sets the count, the upper line.
     */
    public void setTextNum(String num) {
        numText.setText(num);
    }
}
