package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalveren.miaolive.util.DisplayUtils;

/**
 * Even gaps of 2dp between the cells of a grid: between columns and between rows, none on the
 * outer edges.
 */
public class GridSpaceDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public GridSpaceDecoration(Context context) {
        this.space = DisplayUtils.dpToPx(context, 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int spanCount = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % spanCount;
        // Each cell gives up the same total width, e.g. 3 columns and a 6 px space give left/right
        // 0/4, 2/2 and 4/0.
        outRect.left = column * space / spanCount;
        outRect.right = space - (column + 1) * space / spanCount;
        if (position >= spanCount) {
            outRect.top = space;
        }
    }
}
