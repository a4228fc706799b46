/*
 * Backs a looping carousel. When looping is on, the pager sees 300 times the real item count, and
 * every page position folds back onto a data index by remainder. Each page view comes from a
 * ViewFactory made by the creator and is bound to its data item. After each update, the attached
 * CBLoopViewPager is moved from the first or last virtual page to the item it reports as first or
 * last. setPager must be called before the pager runs an update, because finishUpdate reads the
 * pager.
 */
package com.zalveren.miaolive.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zalveren.miaolive.third.widget.ViewFactory;
import com.zalveren.miaolive.third.widget.ViewHolderCreator;
import com.zalveren.miaolive.ui.view.CBLoopViewPager;
import com.zalveren.miaolivezhibo.R;

import java.util.List;

/**
 * 轮播图适配器.
 */
public class LoopPagerAdapter<T> extends PagerAdapter {
    protected ViewHolderCreator creator;
    protected List<T> data;
    private boolean loopEnabled = true;
    private CBLoopViewPager pager;

    public LoopPagerAdapter(ViewHolderCreator creator, List<T> data) {
        this.creator = creator;
        this.data = data;
    }


    /**
     * 真实的position.
     *
     * @param position 请求的位置
     * @return 真实位置
     */

    public int toRealPosition(int position) {
        int realCount = getDataCount();
        if (realCount == 0) {
            return 0;
        }
        // For example, with 5 items, position 7 maps to 7 % 5 = 2.
        return position % realCount;
    }

    @Override
    public int getCount() {
        // With 5 items and looping on, the pager sees 1500 pages; with looping off it sees exactly
        // 5.
        return loopEnabled ? getDataCount() * 300 : getDataCount();
    }

    /**
     * 原始数据的总量.
     *
     * @return 原始数据的总数
     */
    public int getDataCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is built for the folded data index, so pages that are far apart can show the
        // same item.
        position = toRealPosition(position);
        View view = createItemView(position, null, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * 循环页面的处理.
     * 例如：原始数据第一个时，则跳转到数据第一个，原始数据最后一个时，则跳转到数据最后一个.
     *
     * @param container 容器
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        int position = pager.getCurrentItem();
        if (position == 0) {
            position = pager.getFirstItem();
        } else if (position == getCount() - 1) {
            position = pager.getLastItem();
        }
        try {
            // The jump is made without smooth scrolling, and an IllegalStateException from the
            // pager is printed and ignored.
            pager.setCurrentItem(position, false);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * 允许轮播.
     *
     * @param enable 是否允许轮播
     */
    public void setLoopEnabled(boolean enable) {
        this.loopEnabled = enable;
    }

    public void setPager(CBLoopViewPager pager) {
        this.pager = pager;
    }

    public View createItemView(int position, View convertView, ViewGroup parent) {
        ViewFactory viewFactory;
        if (convertView == null) {
            // instantiateItem passes null, so each page gets a new factory and view; the factory
            // is kept under the cb_item_tag key, where the reuse branch below reads it.
            viewFactory = (ViewFactory) creator.createHolder();
            convertView = viewFactory.createView(parent.getContext());
            convertView.setTag(R.id.cb_item_tag, viewFactory);
        } else {
            viewFactory = (ViewFactory) convertView.getTag(R.id.cb_item_tag);
        }
        // With no data, the unbound view is returned, so an empty carousel still gets a page view.
        if (data == null || data.isEmpty()) {
            return convertView;
        }
        viewFactory.bindView(parent.getContext(), position, data.get(position));
        return convertView;
    }
}
