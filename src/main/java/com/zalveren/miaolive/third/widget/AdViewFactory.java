/*
 * Makes a Fresco image view for ads. bindView loads the entity's image URL into the last view
 * created, and does nothing before createView or for a null entity.
 */
package com.zalveren.miaolive.third.widget;

import android.content.Context;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.model.Ad;

public class AdViewFactory<T extends Ad> implements ViewFactory<T>{
	
	private SimpleDraweeView imageView;
	@Override
	public View createView(Context context) {
		imageView = new SimpleDraweeView(context);
		return imageView;
	}

	@Override
	public void bindView(Context context, int position, T entity) {
		if (imageView != null && entity != null) {
			imageView.setImageURI(entity.getImageUrl());
		}
	}

}
