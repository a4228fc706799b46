/*
 * A single shared instance, made lazily in getInstance, holds the picker options and the current
 * selection, so every screen reads and changes the same state. Changes to the selection go through
 * addSelectedImageItem, which first updates the list and then tells each registered listener in
 * the order they were added. Listeners stay registered until they are removed. takePicture records
 * the file it asks the camera to write, so the caller can read it through getTakeImageFile once
 * the camera returns.
 */
package com.zalveren.miaolive.picker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.zalveren.miaolive.listener.OnImageCheckListener;
import com.zalveren.miaolive.model.ImageItem;
import com.zalveren.miaolive.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings and selection shared by the picker screens (ImageGridActivity, ImageCropActivity and
 * their adapters). The caller sets it up before opening ImageGridActivity, which answers with
 * result code 1004 and the picked items under "extra_result_items".
 */
public class ImagePicker {

    /**
     * Kept for the life of the process, so settings and selection carry over between picker
     * sessions unless they are set again or cleared.
     */
    private static ImagePicker instance;

    private ImageLoader imageLoader;
    /**
     * By default multi-select, cropping and the camera entry are all on. Each value stays on the
     * shared instance until it is changed.
     */
    private boolean multiMode = true;
    private boolean crop = true;
    private boolean showCamera = true;
    /**
     * addSelectedImageItem adds items without consulting this limit.
     */
    private int selectLimit = 9;
    /**
     * Size of the crop frame; the crop keeps its width to height ratio.
     */
    private int focusWidth = 280;
    /**
     * With the 280x280 default the crop frame is square.
     */
    private int focusHeight = 280;
    /**
     * Size in pixels of the saved crop.
     */
    private int outputWidth = 800;
    /**
     * Independent of the frame size, which only fixes the ratio. An 800x800 output of a 280x280
     * frame is simply scaled up.
     */
    private int outputHeight = 800;
    /**
     * Set only by takePicture. It is null before the first camera launch and afterwards keeps the
     * most recent file.
     */
    private File takeImageFile;
    /**
     * getSelectedImages returns this very list rather than a copy, so changes made through it
     * appear on every screen.
     */
    private ArrayList<ImageItem> selectedImages = new ArrayList<>();
    private List<OnImageCheckListener> checkListeners = new ArrayList<>();

    private ImagePicker() {
    }

    /**
     * The outer check skips the lock once the instance exists. The inner check stops two threads
     * that both passed the outer check from each creating an instance.
     */
    public static ImagePicker getInstance() {
        if (instance == null) {
            synchronized (ImagePicker.class) {
                if (instance == null) {
                    instance = new ImagePicker();
                }
            }
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public boolean isCrop() {
        return crop;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public int getFocusWidth() {
        return focusWidth;
    }

    public void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    public int getFocusHeight() {
        return focusHeight;
    }

    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public void setOutputWidth(int outputWidth) {
        this.outputWidth = outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public void setOutputHeight(int outputHeight) {
        this.outputHeight = outputHeight;
    }

    public File getTakeImageFile() {
        return takeImageFile;
    }

    public ArrayList<ImageItem> getSelectedImages() {
        return selectedImages;
    }

    /**
     * Empties the list in place, so lists already obtained from getSelectedImages become empty
     * too. No listener is notified.
     */
    public void clearSelectedImages() {
        selectedImages.clear();
    }

    /**
     * Adds or removes item from the selection and tells the check listeners.
     */
    public void addSelectedImageItem(int position, ImageItem item, boolean isAdd) {
        // Adds without checking for duplicates, and remove drops only the first equal item. Adding
        // the same item twice and removing it once leaves one copy.
        if (isAdd) {
            selectedImages.add(item);
        } else {
            selectedImages.remove(item);
        }
        // Listeners run after the list has changed, so they see the new selection. A listener must
        // not add or remove listeners inside onImageChecked, because that changes the list being
        // iterated.
        for (OnImageCheckListener listener : checkListeners) {
            listener.onImageChecked(position, item, isAdd);
        }
    }

    public void addOnImageCheckListener(OnImageCheckListener listener) {
        checkListeners.add(listener);
    }

    public void removeOnImageCheckListener(OnImageCheckListener listener) {
        checkListeners.remove(listener);
    }

    /**
     * Opens the camera app, which writes the photo to getTakeImageFile(). Nothing happens when no
     * camera app is installed.
     */
    public void takePicture(Activity activity, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return;
        }
        // The app's external pictures directory is null when that storage is unavailable, in which
        // case the disk cache directory is used instead.
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = FileUtils.getDiskCacheDir(activity, "camera");
        }
        // Stored before the camera launches, so it can be found again when the result arrives.
        takeImageFile = FileUtils.createTimestampedFile(dir, "IMG_", ".jpg");
        // The authority must match a FileProvider declared with a path that covers dir. Otherwise
        // getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", takeImageFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Without this grant the camera app could not write to the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }
}
