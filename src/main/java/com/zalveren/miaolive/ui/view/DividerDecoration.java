/*
 * Reserves a strip of height pixels after each qualifying child in getItemOffsets and paints that
 * same strip in onDraw, so layout and drawing must agree. Both ask hasDivider, which leaves out
 * only the adapter's last item, and only when showLast is false. Offsets are read at layout time,
 * so a new height or showLast shows after the next layout; a new colour shows on the next draw.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A plain line after each item of a list: below rows in a vertical list, right of items in a
 * horizontal one. By default 1px of light grey, including after the last item.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Compared with LinearLayoutManager.VERTICAL; any other value is treated as horizontal.
     */
    private int orientation;

    /**
     * Thickness in pixels, used both as the reserved offset and as the painted rect's size.
     */
    private int height = 1;

    private boolean showLast = true;

    private Paint paint;

    public DividerDecoration(Context context, int orientation) {
        this.orientation = orientation;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFE5E5E5);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setShowLast(boolean showLast) {
        this.showLast = showLast;
    }

    private boolean hasDivider(View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // With showLast false, only the child at adapter position itemCount - 1 gets no divider;
        // e.g. 5 items leave position 4 bare.
        return showLast || position != state.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!hasDivider(view, parent, state)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, height);
        } else {
            outRect.set(0, 0, height, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent, state)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Starts below the child's bottom margin, inside the offset getItemOffsets
                // reserved, and spans the parent's width minus its padding; e.g. bottom 100,
                // margin 0 and height 1 paint y 100 to 101.
                int top = child.getBottom() + params.bottomMargin;
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + height, paint);
            } else {
                int left = child.getRight() + params.rightMargin;
                c.drawRect(left, parent.getPaddingTop(), left + height, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
