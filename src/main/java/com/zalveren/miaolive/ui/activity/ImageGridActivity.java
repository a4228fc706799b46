/*
 * initView clears the shared ImagePicker selection and registers this screen as its check
 * listener. It then builds the grid, the folder list and the preview pager, and starts
 * FolderLoadTask, whose result fills folders and shows the first one. The ImagePicker singleton
 * holds the selection across this screen and the crop screen. The index in folders matches
 * folderAdapter's selected index. A result leaves either through returnSelection or by forwarding
 * the crop screen's result.
 */
package com.zalveren.miaolive.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalveren.miaolive.listener.OnFolderLoadListener;
import com.zalveren.miaolive.listener.OnImageCheckListener;
import com.zalveren.miaolive.listener.OnImageClickListener;
import com.zalveren.miaolive.listener.OnViewDragListener;
import com.zalveren.miaolive.model.ImageFolder;
import com.zalveren.miaolive.model.ImageItem;
import com.zalveren.miaolive.picker.ImagePicker;
import com.zalveren.miaolive.ui.adapter.FolderAdapter;
import com.zalveren.miaolive.ui.adapter.ImageGridAdapter;
import com.zalveren.miaolive.ui.adapter.PhotoPagerAdapter;
import com.zalveren.miaolivezhibo.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Grid of the device's pictures, by folder, set up by ImagePicker. In single mode a tap picks the
 * picture (cropped first by ImageCropActivity when crop is on); in multi mode a tap previews it
 * and the check boxes collect the selection until "complete". The camera cell adds a new photo.
 * The answer is result code 1004 with the picked items under "extra_result_items".
 */
public class ImageGridActivity extends BaseActivity implements OnImageClickListener, OnFolderLoadListener,
        OnImageCheckListener {

    /**
     * Request codes that onActivityResult checks. 1004 is both the result code this screen sets
     * and the one it expects back from the crop screen.
     */
    private static final int REQUEST_CAMERA = 1001;
    private static final int REQUEST_CROP = 1002;
    private static final int RESULT_ITEMS = 1004;

    private ImagePicker imagePicker;
    private ImageGridAdapter gridAdapter;
    private FolderAdapter folderAdapter;
    /**
     * Starts empty and is replaced as a whole in onFoldersLoaded. Until then showFolder's size
     * check skips.
     */
    private List<ImageFolder> folders = new ArrayList<>();
    /**
     * Handed to PhotoPagerAdapter once. onImageClick refills this same list in place and then
     * notifies the adapter.
     */
    private ArrayList<ImageItem> previewItems = new ArrayList<>();
    private PhotoPagerAdapter pagerAdapter;
    private ListView folderList;
    private ViewPager previewPager;
    private TextView folderButton;
    private Button completeButton;

    @Override
    public String getPageTitle() {
        return getString(R.string.image_grid);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_image_grid);
        imagePicker = ImagePicker.getInstance();
        // The picker is a singleton, so a selection left over from an earlier use is dropped
        // before this screen starts counting.
        imagePicker.clearSelectedImages();
        imagePicker.addOnImageCheckListener(this);

        GridView grid = (GridView) findViewById(R.id.image_grid);
        // Created with no items; showFolder supplies them once loading finishes.
        gridAdapter = new ImageGridAdapter(this, null);
        gridAdapter.setItemListener(this);
        grid.setAdapter(gridAdapter);

        folderList = (ListView) findViewById(R.id.folder_list);
        folderAdapter = new FolderAdapter(this, null);
        folderList.setAdapter(folderAdapter);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showFolder(position);
                folderList.setVisibility(View.GONE);
            }
        });

        folderButton = (TextView) findViewById(R.id.folder_button);
        folderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderList.setVisibility(folderList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        completeButton = (Button) findViewById(R.id.complete);
        completeButton.setVisibility(imagePicker.isMultiMode() ? View.VISIBLE : View.GONE);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelection();
            }
        });
        // Called with placeholder arguments only to write the first count label, because the
        // handler reads nothing but the picker's state.
        onImageChecked(0, null, false);

        previewPager = (ViewPager) findViewById(R.id.preview_pager);
        pagerAdapter = new PhotoPagerAdapter(this, previewItems);
        pagerAdapter.setTapListener(new OnViewDragListener() {
            @Override
            public void onDrag(View view, float dx, float dy) {
                previewPager.setVisibility(View.GONE);
            }
        });
        previewPager.setAdapter(pagerAdapter);

        // This activity serves as both the Activity the task reads from and the listener it
        // reports to.
        new FolderLoadTask(this, this).execute();
    }

    @Override
    public void onFoldersLoaded(List<ImageFolder> folders) {
        this.folders = folders;
        folderAdapter.setFolders(folders);
        // Index 0 is the "all pictures" folder whenever any picture exists.
        showFolder(0);
    }

    private void showFolder(int index) {
        folderAdapter.setSelectedIndex(index);
        // Guards an index past the end, such as index 0 when no pictures were found.
        if (folders.size() > index) {
            folderButton.setText(folders.get(index).name);
            gridAdapter.setItems(folders.get(index).images);
        }
    }

    @Override
    public void onImageClick(View view, ImageItem imageItem, int position) {
        if (imagePicker.isMultiMode()) {
            previewItems.clear();
            // The preview pages through the whole shown folder, not just the checked pictures.
            previewItems.addAll(folders.get(folderAdapter.getSelectedIndex()).images);
            pagerAdapter.notifyDataSetChanged();
            // The grid counts the camera cell as position 0 when it is shown, so grid position 5
            // opens page 4.
            previewPager.setCurrentItem(imagePicker.isShowCamera() ? position - 1 : position, false);
            previewPager.setVisibility(View.VISIBLE);
        } else {
            pick(imageItem);
        }
    }

    @Override
    public void onImageChecked(int position, ImageItem bean, boolean isChecked) {
        // For example, 2 selected with a limit of 9 both go into the select_complete string.
        completeButton.setText(getString(R.string.select_complete, imagePicker.getSelectedImages().size(),
                imagePicker.getSelectLimit()));
    }

    /**
     * Single mode: the picture becomes the selection, then goes to the crop screen or back to the
     * caller.
     */
    private void pick(ImageItem item) {
        // Cleared first so the single-mode selection holds exactly this one item.
        imagePicker.clearSelectedImages();
        imagePicker.addSelectedImageItem(0, item, true);
        if (imagePicker.isCrop()) {
            startActivityForResult(new Intent(this, ImageCropActivity.class), REQUEST_CROP);
        } else {
            returnSelection();
        }
    }

    private void returnSelection() {
        Intent intent = new Intent();
        intent.putExtra("extra_result_items", imagePicker.getSelectedImages());
        // The answer uses result code 1004, not RESULT_OK, so the caller must check for that code.
        setResult(RESULT_ITEMS, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The photo path comes from the picker's take-image file, so nothing happens when that
        // file is null.
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK && imagePicker.getTakeImageFile() != null) {
            ImageItem item = new ImageItem();
            item.path = imagePicker.getTakeImageFile().getAbsolutePath();
            if (imagePicker.isMultiMode()) {
                // In multi mode the new photo joins the current selection and the screen returns
                // at once, without a preview.
                imagePicker.addSelectedImageItem(0, item, true);
                returnSelection();
            } else {
                pick(item);
            }
        } else if (requestCode == REQUEST_CROP && resultCode == RESULT_ITEMS) {
            // The crop screen's intent is passed on unchanged as this screen's result. Any other
            // result code from cropping leaves this screen open.
            setResult(RESULT_ITEMS, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the preview first, then the folder list, and only then the screen.
        if (previewPager.getVisibility() == View.VISIBLE) {
            previewPager.setVisibility(View.GONE);
        } else if (folderList.getVisibility() == View.VISIBLE) {
            folderList.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The singleton outlives this activity, so the listener is removed to keep the picker from
        // updating a destroyed screen.
        imagePicker.removeOnImageCheckListener(this);
        super.onDestroy();
    }

    /**
     * Reads the pictures from the media store, newest first, into an "all pictures" folder
     * followed by one folder per directory.
     */
    private static class FolderLoadTask extends AsyncTask<Void, Void, List<ImageFolder>> {
        /**
         * Kept as a field so onPostExecute can check isFinishing before it delivers the folders.
         */
        private final Activity activity;
        private final OnFolderLoadListener listener;

        FolderLoadTask(Activity activity, OnFolderLoadListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        protected List<ImageFolder> doInBackground(Void... params) {
            ImageFolder all = new ImageFolder();
            all.name = activity.getString(R.string.all_images);
            all.images = new ArrayList<>();
            // LinkedHashMap keeps folders in order of first appearance. Because rows come newest
            // first, that is the order of each folder's newest picture, and that picture becomes
            // the folder's cover. For example, a.jpg (Camera), b.jpg (Shots), c.jpg (Camera) gives
            // All [a, b, c], Camera [a, c] and Shots [b], with covers a, a and b.
            Map<String, ImageFolder> byName = new LinkedHashMap<>();
            String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
            Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ImageItem item = new ImageItem();
                    // Column indexes 0 and 1 follow the projection order: the path, then the
                    // folder name.
                    item.path = cursor.getString(0);
                    // A null bucket is a valid HashMap key, so such pictures collect in one folder
                    // whose name is null.
                    String bucket = cursor.getString(1);
                    all.images.add(item);
                    ImageFolder folder = byName.get(bucket);
                    if (folder == null) {
                        folder = new ImageFolder();
                        folder.name = bucket;
                        folder.cover = item;
                        folder.images = new ArrayList<>();
                        byName.put(bucket, folder);
                    }
                    folder.images.add(item);
                }
                cursor.close();
            }
            List<ImageFolder> folders = new ArrayList<>();
            // The "all" folder is added only when it has pictures. When it is empty no bucket
            // folders exist either, so the list comes back empty.
            if (all.images.size() > 0) {
                all.cover = all.images.get(0);
                folders.add(all);
            }
            folders.addAll(byName.values());
            return folders;
        }

        @Override
        protected void onPostExecute(List<ImageFolder> folders) {
            // When the activity is finishing, the loaded folders are dropped instead of being
            // delivered.
            if (!activity.isFinishing()) {
                listener.onFoldersLoaded(folders);
            }
        }
    }
}
