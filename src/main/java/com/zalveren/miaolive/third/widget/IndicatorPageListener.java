/*
 * Keeps a row of indicator images in step with a ViewPager. The selected page gets
 * indicatorDrawables[1] and every other page gets indicatorDrawables[0], then each callback goes
 * on to an optional delegate.
 */
package com.zalveren.miaolive.third.widget;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import java.util.ArrayList;

public class IndicatorPageListener implements ViewPager.OnPageChangeListener{

	private ArrayList<ImageView> indicators;
	private int[] indicatorDrawables;
	private ViewPager.OnPageChangeListener delegate;
	
	public IndicatorPageListener(ArrayList<ImageView> indicators, int[] indicatorDrawables) {
		this.indicators = indicators;
		this.indicatorDrawables = indicatorDrawables;
	}
	@Override
	public void onPageScrollStateChanged(int state) {
		if (delegate != null) {
			delegate.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (delegate != null) {
			delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// position must index into indicators, and the array needs two drawables. For 3 indicators
		// and position 1, index 1 is selected and 0 and 2 are normal.
		for (int i = 0; i < indicators.size(); i++) {
			indicators.get(position).setImageResource(indicatorDrawables[1]);
			if (position != i) {
				indicators.get(i).setImageResource(indicatorDrawables[0]);
			}
		}
		if (delegate != null) {
			delegate.onPageSelected(position);
		}
	}
	
	public void setPageChangeListener(ViewPager.OnPageChangeListener delegate) {
		this.delegate = delegate;
	}

}
