/*
 * Callback that receives an item position and whether it is checked.
 */
package com.zalveren.miaolive.listener;

public interface OnItemCheckedListener {

    void onItemChecked(int position, boolean isChecked);
}
