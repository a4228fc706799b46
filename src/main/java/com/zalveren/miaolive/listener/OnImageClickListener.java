/*
 * Callback that receives the clicked View, its ImageItem and its position.
 */
package com.zalveren.miaolive.listener;

import android.view.View;

import com.zalveren.miaolive.model.ImageItem;

public interface OnImageClickListener {

    void onImageClick(View view, ImageItem imageItem, int position);
}
