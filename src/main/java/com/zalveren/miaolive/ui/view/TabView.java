package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.util.DisplayUtils;
import com.zalveren.miaolivezhibo.R;

/**
 * One cell of the home tab picker: the tab's image over its name, a third of the screen wide.
 * The focused tab's name is drawn in the primary colour.
 */
public class TabView extends LinearLayout {

    private SimpleDraweeView tabImage;

    private TextView tabName;

    public TabView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = DisplayUtils.dpToPx(context, 10);
        setPadding(0, padding, 0, padding);
        setLayoutParams(new LayoutParams(DisplayUtils.getScreenWidth(context) / 3, LayoutParams.WRAP_CONTENT));

        int imageSize = DisplayUtils.dpToPx(context, 40);
        tabImage = new SimpleDraweeView(context);
        addView(tabImage, new LayoutParams(imageSize, imageSize));

        tabName = new TextView(context);
        tabName.setTextColor(0xFF333333);
        tabName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tabName.setGravity(Gravity.CENTER);
        LayoutParams nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameParams.topMargin = DisplayUtils.dpToPx(context, 4);
        addView(tabName, nameParams);
    }

    /**
     * An empty image URL leaves the image blank.
     */
    public void setTab(String name, String imgUrl) {
        tabName.setText(name);
        if (!TextUtils.isEmpty(imgUrl)) {
            tabImage.setImageURI(Uri.parse(imgUrl));
        }
    }

    public void setFocus(boolean focus) {
        setSelected(focus);
        tabName.setTextColor(focus ? getResources().getColor(R.color.color_primary) : 0xFF333333);
    }
}
