/*
 * Callback that receives a new position as an int through onPositionChanged.
 */
package com.zalveren.miaolive.listener;

public interface OnPositionListener {

    void onPositionChanged(int position);
}
