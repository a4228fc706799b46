package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.widget.CheckBox;

/**
 * Check box of the image grid that plays the click sound each time it is toggled.
 */
public class SoundCheckBox extends CheckBox {

    public SoundCheckBox(Context context) {
        this(context, null);
    }

    public SoundCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSoundEffectsEnabled(true);
    }

    @Override
    public void toggle() {
        super.toggle();
        playSoundEffect(SoundEffectConstants.CLICK);
    }
}
