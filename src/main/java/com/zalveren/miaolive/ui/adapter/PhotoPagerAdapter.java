/*
 * Pages through a list of images one PhotoView at a time, each loaded through the shared
 * ImagePicker's image loader at the screen's width and height. instantiateItem creates each page,
 * adds it to the container and returns the view itself as the page's key. That is why
 * isViewFromObject compares by identity and destroyItem removes that same view. Taps on a photo
 * are passed on to an optional OnViewDragListener.
 */
package com.zalveren.miaolive.ui.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zalveren.miaolive.picker.ImagePicker;
import com.zalveren.miaolive.listener.OnViewDragListener;
import com.zalveren.miaolive.model.ImageItem;
import com.zalveren.miaolive.util.DisplayUtils;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPagerAdapter extends PagerAdapter {

    /**
     * The constructor replaces this initial empty list with its argument, so getCount reads the
     * caller's list.
     */
    private ArrayList<ImageItem> items = new ArrayList<>();
    private Activity activity;
    private OnViewDragListener tapListener;
    private int screenWidth;
    private int screenHeight;
    private ImagePicker imagePicker;

    public PhotoPagerAdapter(Activity activity, ArrayList<ImageItem> items) {
        this.activity = activity;
        this.items = items;
        // Screen size is read once, and every image is requested at that size.
        screenWidth = DisplayUtils.getScreenWidth(this.activity);
        screenHeight = DisplayUtils.getScreenHeight(this.activity);
        imagePicker = ImagePicker.getInstance();
    }

    public void setTapListener(OnViewDragListener tapListener) {
        this.tapListener = tapListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(activity);
        ImageItem item = items.get(position);
        imagePicker.getImageLoader().displayImage(activity, item.path, photoView, screenWidth, screenHeight);
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float v, float v1) {
                // The tap's view and its two float values go straight to onDrag; with no listener
                // set, taps are ignored.
                if (tapListener != null) {
                    tapListener.onDrag(view, v, v1);
                }
            }

            // PhotoView 1.2.4 has no outside-tap callback; this is never called.
            public void onOutsidePhotoTap() {

            }
        });
        container.addView(photoView);
        return photoView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page view is its own key, so the object is the view to remove.
        container.removeView((View) object);
    }

    // Forces the pager to recreate its pages whenever the data set changes.
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
