/*
 * Drives a pick-and-crop flow for one ImageView: a bottom sheet offers camera or gallery, the
 * chosen source goes to CropImageActivity, and the cropped file is shown and recorded. All three
 * screens are started with startActivityForResult on the host activity, which must forward its
 * results to onActivityResult. Request code 0 is the camera, 1 the gallery and 3 the crop.
 * filePath is the shared state that ties the steps together: it is built from cacheDir and
 * pictureIndex before each launch, handed to the crop as its output, and read back when the crop
 * returns. Paths of successful crops accumulate in selectedPaths.
 */
package com.zalveren.miaolive.photo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalveren.miaolive.util.IoUtils;
import com.zalveren.miaolivezhibo.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PickImageManager {
	private Dialog choiceDialog;
	private Button cancelButton;
	private Button cameraButton;
	private Button photoButton;

	private String logTag = "PickImageManager";

	private ImageView imageView;

	/**
	 * Grows by one entry per successful crop and is never cleared in this class. getSelectedPaths
	 * returns this list itself.
	 */
	private ArrayList<String> selectedPaths = new ArrayList<>();

	/**
	 * Target crop size sent to CropImageActivity. onPickedImage may shrink these values, and the
	 * smaller values persist for later picks.
	 */
	private int outputWidth = 660;
	private int outputHeight = 520;

	public String filePath;
	private int pictureIndex;
	private String cacheDir;

	Activity activity;

	/**
	 * cacheDir comes from resolveStorageDir and ends with a separator, so file names are appended
	 * directly. With a null activity it stays null and onActivityResult returns at once.
	 */
	public PickImageManager(Activity activity) {
		this.activity = activity;
		if (activity != null) {
			cacheDir = ImageUtils.resolveStorageDir("/Android/data/com.zalveren.miaolive/cache/crop/", activity.getFilesDir().getAbsolutePath() + "/camera/");
		}
	}

	/**
	 * pictureIndex names the output file id_<index>.jpg, so different indices keep separate crops
	 * in cacheDir while reusing an index overwrites the earlier file.
	 */
	public void setImageTarget(ImageView imageView, int pictureIndex) {
		this.imageView = imageView;
		this.pictureIndex = pictureIndex;
	}

	public ArrayList<String> getSelectedPaths() {
		return this.selectedPaths;
	}

	/**
	 * Result codes 11 and 12 from the gallery or crop screen only produce a toast. Other result
	 * codes and unknown request codes fall through silently. An OutOfMemoryError in any branch
	 * becomes a toast instead of propagating.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (activity == null)
			return;
		try {
			switch (requestCode) {
				case 0:
					if (resultCode == Activity.RESULT_OK)
						onCameraCaptured();

					break;

				case 1:
					if (resultCode == Activity.RESULT_OK) {
						onPickedImage(data);
					} else if (resultCode == 11) {
						Toast.makeText(activity, "无法获取到图片", Toast.LENGTH_SHORT).show();
					}
					break;

				case 3:
					if (resultCode == Activity.RESULT_OK)
						onCropResult(data);

					else if (resultCode == 11)
						Toast.makeText(activity, "无法获取到图片", Toast.LENGTH_SHORT).show();

					else if (resultCode == 12)
						Toast.makeText(activity, "内存不足", Toast.LENGTH_SHORT).show();

					break;
			}
		} catch (OutOfMemoryError e) {
			Toast.makeText(activity, "内存不足", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The first call builds the dialog, and createDialog shows it itself; later calls show the
	 * same instance again.
	 */
	public void showDialog() {
		if (choiceDialog == null)
			choiceDialog = createDialog();
		else
			choiceDialog.show();

		System.gc();
	}

	private Dialog createDialog() {
		@SuppressWarnings("deprecation")
		Dialog dialog = new Dialog(activity, R.style.MMTheme_DataSheet);
		LinearLayout layout = (LinearLayout) ((LayoutInflater) activity
				.getSystemService("layout_inflater")).inflate(R.layout.dialog_choice_pic, null);

		// An oversized minimum width makes the layout ask for more than the window's width, so the
		// sheet spans the whole window.
		layout.setMinimumWidth(10000);
		cancelButton = ((Button) layout.findViewById(R.id.cancel));
		cameraButton = ((Button) layout.findViewById(R.id.camera));
		photoButton = ((Button) layout.findViewById(R.id.photo));

		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		layoutParams.x = 0;
		layoutParams.y = -1000;
		// 80 is the value of Gravity.BOTTOM, so the dialog sits at the bottom of the window.
		layoutParams.gravity = 80;
		dialog.onWindowAttributesChanged(layoutParams);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(layout);
		dialog.show();

		// Must run after inflation, because the button fields are assigned above.
		bindClickListeners();

		return dialog;
	}

	private void bindClickListeners() {
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (choiceDialog != null)
					choiceDialog.cancel();
			}
		});

		cameraButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The camera is told to write into filePath only when external storage is mounted;
				// otherwise no output extra is sent.
				filePath = cacheDir + "id_" + pictureIndex + ".jpg";
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				if (isStorageReady()) {
					intent.putExtra("output", Uri.fromFile(new File(filePath)));
				}

				if (activity != null) {
					activity.startActivityForResult(intent, 0);
				}
				if (choiceDialog != null)
					choiceDialog.cancel();
			}
		});

		photoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				filePath = cacheDir + "id_" + pictureIndex + ".jpg";
				Intent intent = new Intent("android.intent.action.GET_CONTENT");
				intent.addCategory("android.intent.category.OPENABLE");
				intent.setType("image/*");
				// filePath is set here as well, so startCrop can later use it as the crop
				// destination.
				intent.putExtra("output", Uri.fromFile(new File(filePath)));
				Log.v(logTag, "localIntent2 filePath:" + filePath);
				if (activity != null) {
					activity.startActivityForResult(intent, 1);
				}
				if (choiceDialog != null)
					choiceDialog.cancel();
			}
		});
	}

	public boolean isStorageReady() {
		String str = Environment.getExternalStorageState();
		if (str.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * Uses the picked Uri, or filePath when the result carries none. The decoded bitmap serves
	 * only to compare the image against the output size. If the image is narrower or shorter than
	 * the output size, the size shrinks: with the defaults 660x520, width exceeds height, so
	 * height becomes 260 and width becomes 260*5/3 = 433. Decode failures are logged and the crop
	 * still starts with the original Uri.
	 */
	public void onPickedImage(Intent data) {
		Bitmap srcBmp = null;
		if (data == null)
			return;
		Uri uri = data.getData();
		if (uri == null) {
			uri = Uri.fromFile(new File(filePath));
		}
		if (uri != null) {
			try {
				srcBmp = ImageUtils.decodeSampledBitmap(activity, uri, 5);
				if (srcBmp != null) {
					int srcWidth = srcBmp.getWidth();
					int srcHeight = srcBmp.getHeight();
					if (srcWidth < outputWidth || srcHeight < outputHeight) {
						if (outputWidth <= outputHeight) {
							outputHeight = outputWidth * 3 / 5;
						} else {
							outputHeight = outputHeight / 2;
							outputWidth = outputHeight * 5 / 3;
						}
					}
				}
			} catch (FileNotFoundException e) {
				Log.e(logTag, "FileNotFoundException 1");
				e.printStackTrace();
			} catch (IOException e) {
				Log.e(logTag, "IOException 1");
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				if (srcBmp != null) {
					srcBmp.recycle();
				}
			}
		}
		startCrop(uri, true);
	}

	/**
	 * Sends the source Uri and filePath as the crop destination, so filePath must already be set
	 * by a button click or by onCameraCaptured. The result arrives as request code 3.
	 */
	public void startCrop(Uri uri, boolean isPhoto) {
		if (activity != null) {
			Intent intent = new Intent(activity, CropImageActivity.class);
			intent.setData(uri);
			intent.putExtra("output", Uri.fromFile(new File(filePath)));
			intent.putExtra("isPhoto", isPhoto);
			intent.putExtra("filePath", filePath);

			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", outputWidth);
			intent.putExtra("outputY", outputHeight);
			intent.putExtra("maxOutputX", outputWidth);
			intent.putExtra("maxOutputY", outputHeight);
			activity.startActivityForResult(intent, 3);
		}

	}

	/**
	 * Rebuilds the same path the camera button used, so pictureIndex must not change between the
	 * capture and its result. Without mounted storage it only shows a toast.
	 */
	public void onCameraCaptured() {
		if (isStorageMounted()) {
			filePath = cacheDir + "id_" + pictureIndex + ".jpg";
			startCrop(Uri.fromFile(new File(filePath)), false);
		} else {
			Toast.makeText(activity, "内存不足", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Reads the crop output from filePath rather than from data, then re-encodes it in place
	 * through saveBitmap, records the path and displays the bitmap. A null data or a file that
	 * cannot be decoded ends the flow without recording anything.
	 */
	public void onCropResult(Intent data) {
		if (data == null)
			return;
		Bitmap bitmap = decodeBitmap(Uri.fromFile(new File(filePath)));
		if (bitmap == null)
			return;
		ImageUtils.saveBitmap(bitmap, filePath);
		selectedPaths.add(filePath);
		if (imageView != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Decodes at full size with default options. Returns null when the activity is null, the file
	 * is missing or decoding fails, and closes any stream it opened.
	 */
	private Bitmap decodeBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			if (activity != null) {
				InputStream inputStream = activity.getContentResolver().openInputStream(uri);
				try {
					bitmap = BitmapFactory.decodeStream(inputStream);
				} finally {
					IoUtils.closeQuietly(inputStream);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Performs the same check as isStorageReady.
	 */
	public boolean isStorageMounted() {
		String str = Environment.getExternalStorageState();
		if (str.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}
}
