/*
 * Single no-argument callback declaring only onRefresh, which returns nothing.
 */
package com.zalveren.miaolive.listener;

public interface OnRefreshListener {

    void onRefresh();
}
