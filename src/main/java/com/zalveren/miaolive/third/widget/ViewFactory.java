/*
 * Creates a view, then binds an entity at a position to it.
 */
package com.zalveren.miaolive.third.widget;

import android.content.Context;
import android.view.View;

public interface ViewFactory<T> {
	public View createView(Context context);
	public void bindView(Context context, int position, T entity);
}
