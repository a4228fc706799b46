/*
 * Pager adapter over a fixed list of prebuilt page Views, each of which also serves as its own
 * page key.
 */
package com.zalveren.miaolive.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter  extends PagerAdapter {
    List<View> views;
    public ViewPagerAdapter(List<View> views){
        this.views = views;
    }
    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same View is added and returned, which is why isViewFromObject can compare by
        // identity.
        container.addView(views.get(position), 0);
        return views.get(position);
    }
}
