/*
 * Lays out one row in code: a fixed-size icon, a name that takes the remaining width, then an
 * event label and event icon that start hidden. setItemEventName and setItemEventIcon only ever
 * show their view, so clearing them takes hideEvent or hideEventIcon. The row registers itself as
 * its own click listener and forwards each tap to the OnItemClickListener given to setListener, if
 * any.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.listener.OnItemClickListener;
import com.zalveren.miaolive.util.DisplayUtils;

/**
 * One entry row of the me tab: icon and name on the left, an optional event label and event icon
 * on the right. A tap goes to the OnItemClickListener.
 */
public class ItemButtonView extends LinearLayout implements View.OnClickListener {

    private ImageView itemIcon;

    private TextView itemName;

    private TextView eventName;

    private SimpleDraweeView eventIcon;

    private OnItemClickListener listener;

    public ItemButtonView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        int padding = DisplayUtils.dpToPx(context, 14);
        setPadding(padding, padding, padding, padding);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        int iconSize = DisplayUtils.dpToPx(context, 20);
        itemIcon = new ImageView(context);
        addView(itemIcon, new LayoutParams(iconSize, iconSize));

        itemName = new TextView(context);
        itemName.setTextColor(0xFF333333);
        itemName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Width 0 with weight 1 makes the name take all width left after the icon and event views,
        // which pushes those views to the right edge.
        LayoutParams nameParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        nameParams.leftMargin = DisplayUtils.dpToPx(context, 10);
        addView(itemName, nameParams);

        eventName = new TextView(context);
        eventName.setTextColor(0xFF999999);
        eventName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // GONE rather than INVISIBLE, so until an event is set the label takes no space and the
        // name keeps the full width.
        eventName.setVisibility(GONE);
        addView(eventName, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        eventIcon = new SimpleDraweeView(context);
        eventIcon.setVisibility(GONE);
        LayoutParams eventIconParams = new LayoutParams(iconSize, iconSize);
        eventIconParams.leftMargin = DisplayUtils.dpToPx(context, 4);
        addView(eventIcon, eventIconParams);

        // The whole row, padding included, is the tap target.
        setOnClickListener(this);
    }

    public void setItemIcon(int resId) {
        itemIcon.setImageResource(resId);
    }

    public void setItemName(int resId) {
        itemName.setText(resId);
    }

    public void setItemName(String name) {
        itemName.setText(name);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the event label; an empty one leaves it hidden.
     */
    public void setItemEventName(String name) {
        // A non-empty name shows the label; an empty one does nothing, so a label shown earlier
        // stays until hideEvent.
        if (!TextUtils.isEmpty(name)) {
            eventName.setText(name);
            eventName.setVisibility(VISIBLE);
        }
    }

    /**
     * Loads the event icon from its URL; an empty URL leaves it hidden.
     */
    public void setItemEventIcon(String url) {
        if (!TextUtils.isEmpty(url)) {
            eventIcon.setImageURI(Uri.parse(url));
            eventIcon.setVisibility(VISIBLE);
        }
    }

    /**
     * Hides only the label; the event icon needs hideEventIcon.
     */
    public void hideEvent() {
        eventName.setVisibility(GONE);
    }

    public void hideEventIcon() {
        eventIcon.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // Taps before setListener, or after it is set to null, are dropped.
        if (listener != null) {
            listener.onClick();
        }
    }
}
