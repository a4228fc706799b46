/*
 * Receives an index when an indicator changes.
 */
package com.zalveren.miaolive.third.widget;

public interface OnIndicatorChangeListener {
	public void onIndicatorChanged(int index); 
}
