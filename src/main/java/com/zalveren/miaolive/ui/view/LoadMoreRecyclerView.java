package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.zalveren.miaolive.listener.OnRecyclerScrollListener;

/**
 * RecyclerView that asks its listener for more data (onRefresh) when it is scrolled to the last
 * item and no load is running. The caller marks a load with setLoading(true) and clears it when
 * the page has arrived.
 */
public class LoadMoreRecyclerView extends RecyclerView {

    private OnRecyclerScrollListener loadMoreListener;

    private boolean loading;

    public LoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public LoadMoreRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (loadMoreListener == null) {
                    return;
                }
                loadMoreListener.onScrolled(recyclerView, dx, dy);
                // Only a downward scroll that shows the last item asks for more.
                if (!loading && dy > 0 && isLastItemVisible()) {
                    loadMoreListener.onRefresh();
                }
            }
        });
    }

    private boolean isLastItemVisible() {
        LayoutManager layoutManager = getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager) || getAdapter() == null) {
            return false;
        }
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        return lastVisible != NO_POSITION && lastVisible >= getAdapter().getItemCount() - 1;
    }

    public void setOnLoadMoreListener(OnRecyclerScrollListener listener) {
        this.loadMoreListener = listener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
