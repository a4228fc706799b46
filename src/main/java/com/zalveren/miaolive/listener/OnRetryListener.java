/*
 * Single no-argument callback declaring only onRetry, which returns nothing.
 */
package com.zalveren.miaolive.listener;

public interface OnRetryListener {

    void onRetry();
}
