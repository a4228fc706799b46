package com.zalveren.miaolive.picker;

import android.app.Activity;
import android.widget.ImageView;

/**
 * Shows a picture from a device path in a view, decoded at about width x height pixels. The
 * picker screens load every picture through the one set on ImagePicker.
 */
public interface ImageLoader {

    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
