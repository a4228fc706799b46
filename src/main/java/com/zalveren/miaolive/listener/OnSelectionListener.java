/*
 * Three callbacks: onBegin, then onItemChecked per item with position and flag, then onEnd.
 */
package com.zalveren.miaolive.listener;

public interface OnSelectionListener {

    void onBegin();

    void onItemChecked(int position, boolean isChecked);

    void onEnd();
}
