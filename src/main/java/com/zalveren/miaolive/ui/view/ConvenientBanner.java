/*
 * Shows a list of pages in a swipeable pager that can wrap around, with a row of indicator images
 * along the bottom and optional timed page turning. The pager reports looped positions, and the
 * page listener maps them to data indexes before passing them to the indicator listener. setPages
 * must run before setPageIndicator, because the indicators are built from the data it stores.
 * Timed turning is a runnable posted on this view; it is removed when the view leaves the window
 * and posted again when the view returns.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalveren.miaolive.third.widget.IndicatorPageListener;
import com.zalveren.miaolive.third.widget.OnIndicatorChangeListener;
import com.zalveren.miaolive.third.widget.ViewHolderCreator;
import com.zalveren.miaolive.ui.adapter.LoopPagerAdapter;
import com.zalveren.miaolive.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Looping banner: a CBLoopViewPager over LoopPagerAdapter, a row of page indicators at the bottom,
 * and optional automatic turning. A tap on a page reports its data index to the
 * OnIndicatorChangeListener.
 */
public class ConvenientBanner<T> extends RelativeLayout {

    private CBLoopViewPager viewPager;

    private LinearLayout indicatorLayout;

    private LoopPagerAdapter<T> pageAdapter;

    /**
     * Holds the data for setPageIndicator, which makes one indicator per item. It stays null until
     * setPages runs.
     */
    private List<T> data;

    /**
     * Passed to the pager on each setPages call, so a setCanLoop made before setPages still
     * applies.
     */
    private boolean canLoop = true;

    private ArrayList<ImageView> indicators = new ArrayList<>();

    private IndicatorPageListener indicatorListener;

    private long autoTurningTime;

    private boolean turning;

    private final Runnable turningTask = new Runnable() {
        @Override
        public void run() {
            // Moves one page on and reposts itself. The chain ends once turning is cleared or the
            // adapter has fewer than two pages.
            if (turning && pageAdapter != null && pageAdapter.getCount() > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                postDelayed(turningTask, autoTurningTime);
            }
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new CBLoopViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        int padding = DisplayUtils.dpToPx(context, 8);
        indicatorLayout.setPadding(padding, padding, padding, padding);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(indicatorLayout, params);

        // Indicators follow the data index, not the looped page index.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // No indicator listener exists until setPageIndicator runs, and empty data has no
                // indicator to select.
                if (indicatorListener != null && pageAdapter != null && pageAdapter.getDataCount() > 0) {
                    indicatorListener.onPageSelected(pageAdapter.toRealPosition(position));
                }
            }
        });
    }

    /**
     * Each call builds a new adapter and moves the pager to its first item. Indicators built
     * earlier are not rebuilt, so setPageIndicator must be called again for new data.
     */
    public ConvenientBanner setPages(ViewHolderCreator holderCreator, List<T> data) {
        this.data = data;
        pageAdapter = new LoopPagerAdapter<>(holderCreator, data);
        viewPager.setAdapter(pageAdapter, canLoop);
        return this;
    }

    public ConvenientBanner setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        viewPager.setCanLoop(canLoop);
        return this;
    }

    /**
     * One indicator per data item: pageIndicatorId[0] for the others, pageIndicatorId[1] for the
     * one shown.
     */
    public ConvenientBanner setPageIndicator(int[] pageIndicatorId) {
        indicatorLayout.removeAllViews();
        indicators.clear();
        if (data == null) {
            return this;
        }
        int margin = DisplayUtils.dpToPx(getContext(), 3);
        for (int i = 0; i < data.size(); i++) {
            ImageView indicator = new ImageView(getContext());
            indicator.setPadding(margin, 0, margin, 0);
            // Marks the indicator for the page shown now, which is data index 0 right after
            // setPages. Later changes arrive through indicatorListener.
            indicator.setImageResource(i == viewPager.getRealItem() ? pageIndicatorId[1] : pageIndicatorId[0]);
            indicators.add(indicator);
            indicatorLayout.addView(indicator);
        }
        // This listener is replaced on each call, so only the newest indicator images follow page
        // changes.
        indicatorListener = new IndicatorPageListener(indicators, pageIndicatorId);
        return this;
    }

    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams params = (LayoutParams) indicatorLayout.getLayoutParams();
        // Only CENTER_HORIZONTAL adds a rule. Without it the row stays at the bottom-left, where
        // the constructor placed it.
        if (align == PageIndicatorAlign.CENTER_HORIZONTAL) {
            params.addRule(CENTER_HORIZONTAL);
        }
        indicatorLayout.setLayoutParams(params);
        return this;
    }

    /**
     * Moves to the next page every autoTurningTime milliseconds; 0 or less leaves the banner still.
     */
    public ConvenientBanner startTurning(long autoTurningTime) {
        // Removing the pending task first keeps repeated calls from stacking tasks. For example,
        // startTurning(3000) turns a page every 3 seconds, and a later startTurning(0) stops it.
        removeCallbacks(turningTask);
        this.autoTurningTime = autoTurningTime;
        turning = autoTurningTime > 0;
        if (turning) {
            postDelayed(turningTask, autoTurningTime);
        }
        return this;
    }

    public ConvenientBanner setOnIndicatorChangeListener(OnIndicatorChangeListener listener) {
        viewPager.setOnItemClickListener(listener);
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the pending turn while detached but leaves turning set, so onAttachedToWindow can
        // resume it.
        removeCallbacks(turningTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (turning) {
            // Removed first so a task that is still queued is not posted twice.
            removeCallbacks(turningTask);
            postDelayed(turningTask, autoTurningTime);
        }
    }

    /**
     * Where the indicator row sits along the bottom edge.
     */
    public enum PageIndicatorAlign {
        CENTER_HORIZONTAL
    }
}
