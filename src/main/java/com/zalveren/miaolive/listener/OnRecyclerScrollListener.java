/*
 * Pairs a no-argument onRefresh with RecyclerView scroll deltas dx and dy.
 */
package com.zalveren.miaolive.listener;

import android.support.v7.widget.RecyclerView;

public interface OnRecyclerScrollListener {

    void onRefresh();

    void onScrolled(RecyclerView recyclerView, int dx, int dy);
}
