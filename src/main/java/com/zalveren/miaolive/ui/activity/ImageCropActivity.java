/*
 * Crops the first image selected in the shared ImagePicker. onCreate loads that image into a
 * CropView set up with the picker's focus aspect ratio and output size. The finish button saves
 * the cropped bitmap as a timestamped JPEG in a "crop" cache folder, swaps it for the original
 * entry in the list and returns the list with result code 1004.
 */
package com.zalveren.miaolive.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zalveren.miaolive.model.ImageItem;
import com.zalveren.miaolive.picker.ImagePicker;
import com.zalveren.miaolive.third.crop.CropView;
import com.zalveren.miaolive.third.crop.ImageSaver;
import com.zalveren.miaolive.util.FileUtils;
import com.zalveren.miaolivezhibo.R;

import java.io.File;
import java.util.ArrayList;

public class ImageCropActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Its first entry is the image to crop, and on completion that entry is removed, the cropped
     * file is appended and the list is returned to the caller.
     */
    private ArrayList<ImageItem> selImageList;
    // 裁剪框
    private CropView mCropView;

    @Override
    public String getPageTitle() {
        return getString(R.string.photo_crop);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_image_crop);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImagePicker imagePicker = ImagePicker.getInstance();

        Button floatBtn = findViewById(R.id.finish);
        floatBtn.setVisibility(View.VISIBLE);
        floatBtn.setText(getString(R.string.complete));
        floatBtn.setOnClickListener(this);

        mCropView = findViewById(R.id.crop_image);

        int outWidth = imagePicker.getOutputWidth();
        int outHeight = imagePicker.getOutputHeight();
        int ratioWidth = imagePicker.getFocusWidth();
        int ratioHeight = imagePicker.getFocusHeight();
        selImageList = imagePicker.getSelectedImages();
        // Only the first selected image is cropped, and an empty selection throws
        // IndexOutOfBoundsException here.
        String uriStr = selImageList.get(0).path;
        Uri uri = Uri.fromFile(new File(uriStr));

        // The focus size sets the crop frame's aspect and the output size sets the bitmap
        // dimensions, so a 300 by 300 focus gives a square frame.
        mCropView.of(uri)
                .withAspect(ratioWidth, ratioHeight)
                .withOutputSize(outWidth, outHeight)
                .initialize(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == android.R.id.home) {
            // Home returns result 0 with no data.
            setResult(0);
            finish();
        } else if (id == R.id.finish) {
            Bitmap bitmap = mCropView.getOutput();
            // When the crop fails, a toast is shown and the activity finishes without setting a
            // result.
            if (bitmap == null) {
                Toast.makeText(ImageCropActivity.this, getResources().getString(R.string.crop_error), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                File saveDir = FileUtils.getDiskCacheDir(this, "crop");
                File saveFile = FileUtils.createTimestampedFile(saveDir, "IMG_", ".jpg");

                Uri outUri = Uri.fromFile(saveFile);
                // Saved at JPEG quality 100, the highest.
                ImageSaver.save(this, outUri, bitmap, 100);

                // With one selection the list ends up holding only the cropped item; with A, B, C
                // selected it becomes B, C, cropped A.
                selImageList.remove(0);

                ImageItem imageItem = new ImageItem();
                imageItem.path = outUri.getPath();
                selImageList.add(imageItem);
                Intent intent = new Intent();
                intent.putExtra("extra_result_items", selImageList);
                // The caller must match 1004 and read the list from "extra_result_items".
                setResult(1004, intent);
                finish();
            }
        }
    }
}
