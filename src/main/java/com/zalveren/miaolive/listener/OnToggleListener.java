/*
 * Callback that receives the new on/off state as a boolean.
 */
package com.zalveren.miaolive.listener;

public interface OnToggleListener {
    void onToggle(boolean on);
}
