/*
 * Single-method callback; onDismiss takes no arguments and returns nothing.
 */
package com.zalveren.miaolive.listener;

public interface OnDismissListener {

    void onDismiss();
}
