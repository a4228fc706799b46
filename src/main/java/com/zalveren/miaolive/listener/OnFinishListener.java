/*
 * Single-method callback whose onFinish2 takes no arguments and returns nothing.
 */
package com.zalveren.miaolive.listener;

public interface OnFinishListener {
    void onFinish2();
}
