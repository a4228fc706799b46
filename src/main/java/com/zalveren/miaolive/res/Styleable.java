package com.zalveren.miaolive.res;

import com.zalveren.miaolivezhibo.R;

/**
 * Attribute arrays of the app's custom views
 */
public final class Styleable {

    public static final int[] ImageTextButton = R.styleable.ImageTextButton;
    public static final int[] FontAdjustView = R.styleable.FontAdjustView;

    private Styleable() {
    }
}
