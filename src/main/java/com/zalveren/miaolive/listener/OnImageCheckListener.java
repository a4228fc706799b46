/*
 * Callback that receives a position, an ImageItem and that item's checked flag.
 */
package com.zalveren.miaolive.listener;

import com.zalveren.miaolive.model.ImageItem;

public interface OnImageCheckListener {
    void onImageChecked(int position, ImageItem bean, boolean isChecked);
}
