/*
 * Callback that receives the selected page position as an int.
 */
package com.zalveren.miaolive.listener;

public interface OnPageSelectedListener {

    void onPageSelected(int position);
}
