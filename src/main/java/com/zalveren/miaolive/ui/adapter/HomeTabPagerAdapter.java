/*
 * Pages a fixed list of already built views, and titles each one from the tab at the same index.
 */
package com.zalveren.miaolive.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zalveren.miaolive.model.HomeTab;
import com.zalveren.miaolive.util.StringUtils2;

import java.util.List;

public class HomeTabPagerAdapter extends PagerAdapter {
  private List<ViewGroup> pages = null;
  private List<HomeTab> tabs;

  public HomeTabPagerAdapter(List<ViewGroup> viewList, List<HomeTab> tabList) {
    this.pages = viewList;
    this.tabs = tabList;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    // tabs needs an entry for every page index, because titles are looked up by the same position.
    return StringUtils2.toDisplayText(tabs.get(position).getTabName());
  }

  @Override
  public int getCount() {
    return pages.size();
  }

  @Override
  public boolean isViewFromObject(View arg0, Object arg1) {
    // instantiateItem returns the page view itself, so an identity check is enough.
    return arg0 == arg1;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    // Removes the stored view for that position rather than the passed object; both are the same
    // view.
    container.removeView(pages.get(position));
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    container.addView(pages.get(position));
    return pages.get(position);
  }

}
