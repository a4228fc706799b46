/*
 * Callback that receives a new width and height as ints.
 */
package com.zalveren.miaolive.listener;

public interface OnSizeChangedListener {

    void onSizeChanged(int w, int h);
}
