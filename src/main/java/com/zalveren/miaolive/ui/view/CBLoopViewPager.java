package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.zalveren.miaolive.third.widget.OnIndicatorChangeListener;
import com.zalveren.miaolive.ui.adapter.LoopPagerAdapter;

/**
 * ViewPager behind ConvenientBanner. With looping on, the adapter repeats the data many times and
 * the pager starts on the first item of the second round, so it can be swiped both ways.
 */
public class CBLoopViewPager extends ViewPager {

    private LoopPagerAdapter adapter;

    private boolean canLoop = true;

    private OnIndicatorChangeListener itemClickListener;

    private float downX;

    public CBLoopViewPager(Context context) {
        this(context, null);
    }

    public CBLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(LoopPagerAdapter adapter, boolean canLoop) {
        this.adapter = adapter;
        this.canLoop = canLoop;
        adapter.setLoopEnabled(canLoop);
        adapter.setPager(this);
        super.setAdapter(adapter);
        setCurrentItem(getFirstItem(), false);
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        if (adapter == null) {
            return;
        }
        adapter.setLoopEnabled(canLoop);
        adapter.notifyDataSetChanged();
        setCurrentItem(getFirstItem(), false);
    }

    /**
     * The page of the first data item: the start of the second round when looping, else 0.
     */
    public int getFirstItem() {
        return canLoop && adapter != null ? adapter.getDataCount() : 0;
    }

    /**
     * The page of the last data item in the first round.
     */
    public int getLastItem() {
        return adapter == null ? 0 : adapter.getDataCount() - 1;
    }

    /**
     * The data index of the page shown.
     */
    public int getRealItem() {
        return adapter == null ? 0 : adapter.toRealPosition(getCurrentItem());
    }

    public void setOnItemClickListener(OnIndicatorChangeListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A touch that ends where it began, within the touch slop, is a tap on the page shown.
        if (itemClickListener != null && adapter != null && adapter.getDataCount() > 0) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    if (Math.abs(ev.getX() - downX) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        itemClickListener.onIndicatorChanged(getRealItem());
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
