/*
 * Shows a count in a small red rounded label over the top-right corner of another view. The
 * constructor styles the badge and leaves it hidden. setTargetView places the badge in a
 * FrameLayout that holds the target, and setBadgeCount sets its text and visibility.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Red count badge pinned to the top-right corner of a target view. A count of 0 or less hides it.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        // A 9dp radius is half the 18dp minimum height, so the ends are fully round and a
        // one-digit count shows as a circle.
        background.setCornerRadius(9 * density);
        background.setColor(0xFFFF3B30);
        setBackgroundDrawable(background);
        setTextColor(0xFFFFFFFF);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        setMinWidth((int) (18 * density));
        setMinHeight((int) (18 * density));
        int padding = (int) (4 * density);
        setPadding(padding, 0, padding, 0);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
        setLayoutParams(params);
        // The badge stays hidden until setBadgeCount gets a count above zero.
        setVisibility(View.GONE);
    }

    /**
     * Puts the badge over the target. A target whose parent is not a FrameLayout is first wrapped,
     * in its place, in a FrameLayout with the target's layout params.
     */
    public void setTargetView(View target) {
        // The badge is detached first, so a second call moves it to a new target instead of
        // failing because it already has a parent.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // A null target leaves the badge detached, and so does a target with no parent, since
        // neither branch below matches.
        if (target == null) {
            return;
        }
        if (target.getParent() instanceof FrameLayout) {
            ((FrameLayout) target.getParent()).addView(this);
        } else if (target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            // The index and params are read before the removal, so the new container takes the
            // target's exact slot and size in its old parent.
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout container = new FrameLayout(getContext());
            parent.addView(container, index, targetParams);
            container.addView(target, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // The badge is added after the target, so it is drawn on top of it.
            container.addView(this);
        }
    }

    public void setBadgeCount(int count) {
        // For a count of 0 or -3 the badge is hidden and its old text stays; for 5 it shows "5".
        if (count <= 0) {
            setVisibility(View.GONE);
        } else {
            setText(String.valueOf(count));
            setVisibility(View.VISIBLE);
        }
    }
}
