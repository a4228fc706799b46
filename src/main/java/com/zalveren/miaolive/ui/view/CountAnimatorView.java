/*
 * Plays a countdown over whatever lies beneath it: showCount shows 3, 2, 1 and then the miao
 * string, each one growing from text size 40 to 140 while fading, and after the fourth animation
 * it calls the refresh listener and resets. Each showCount call starts one animation whose end
 * listener calls showCount again, so one outside call runs the whole sequence. setListener has to
 * be called before the sequence finishes, since the last step calls the listener directly.
 */
package com.zalveren.miaolive.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveren.miaolive.listener.OnRefreshListener;

import com.zalveren.miaolivezhibo.R;

public class CountAnimatorView extends LinearLayout implements View.OnClickListener {

    private OnRefreshListener countListener;

    private TextView countText;

    private int remainingCount;

    public CountAnimatorView(Context context) {
        this(context, null);
    }

    public CountAnimatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View root = LayoutInflater.from(context).inflate(com.zalveren.miaolivezhibo.R.layout.count_animator_view, this, true);
        countText = (TextView) root.findViewById(R.id.text);
        // Counts down from 3; showCount resets it to 3 after the sequence, so the countdown can be
        // played again.
        this.remainingCount = 3;
        // The click handler does nothing, but registering it makes the view clickable, so it
        // consumes taps instead of passing them to views beneath.
        this.setOnClickListener(this);
    }

    public void showCount() {
        // Trace: 3 shows "3" and becomes 2, then 2 to 1, then 1 to 0, and 0 shows the miao string
        // and becomes -1; the call after that lands here, so four animations play before
        // onRefresh.
        if (remainingCount < 0) {
            countListener.onRefresh();
            remainingCount = 3;
            return;
        } else if (remainingCount == 0) {
            countText.setText(com.zalveren.miaolivezhibo.R.string.miao);
        } else {
            countText.setText(String.valueOf(remainingCount));
        }
        ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(countText, "textSize", 40,
                140).setDuration(1000);
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(countText, "alpha", 1, 0.2f)
                .setDuration(1000);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(countText, "alpha", 0.2f,
                0.0f).setDuration(1);
        AnimatorSet animatorSet = new AnimatorSet();
        // Size and fade run together for 1000 ms, then a 1 ms step drops alpha from 0.2 to 0 so
        // the text is invisible between counts.
        animatorSet.play(scaleAnimator).with(fadeAnimator).before(alphaAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showCount();
            }
        });
        animatorSet.start();
        // Decrementing after start still works because the end listener fires later on the UI
        // thread, after this value has changed.
        --remainingCount;
    }

    public void setListener(OnRefreshListener countListener) {
        this.countListener = countListener;
    }

    @Override
    public void onClick(View v) {
        //do nothing
    }
}
