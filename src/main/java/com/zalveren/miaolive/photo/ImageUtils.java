/*
 * Loads an image from a content Uri, prepares a directory for cached pictures and writes a bitmap
 * back as JPEG, and the picker in this package uses all three. decodeSampledBitmap reads the image
 * header before decoding. resolveStorageDir builds the directory tree one level at a time through
 * makeDirs, and falls back to a path the caller supplies when external storage is not mounted.
 * saveBitmap only overwrites files that already exist.
 */
package com.zalveren.miaolive.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

	/**
	 * Opens the Uri twice. The first stream, with inJustDecodeBounds set, only fills outWidth and
	 * outHeight, which stay -1 when the data cannot be read as an image; in that case null is
	 * returned without a second decode. Otherwise a new stream and new options decode the pixels
	 * in RGB_565. Exceptions from opening or closing a stream propagate to the caller.
	 */
	public static Bitmap decodeSampledBitmap(Context context, Uri uri, int sampleScale)
			throws IOException {

		Bitmap resultBitmap = null;

		InputStream stream = context.getContentResolver().openInputStream(uri);
		final BitmapFactory.Options options = new BitmapFactory.Options();

		options.inJustDecodeBounds = true;
		options.inDither = true;// optional
		options.inPreferredConfig = Bitmap.Config.RGB_565;// optional
		BitmapFactory.decodeStream(stream, null, options);
		stream.close();

		if (options.outWidth != -1 && options.outHeight != -1) {
			int hScale, realScale;
			if (options.outHeight > options.outWidth) {
				hScale = options.outHeight;
			} else {
				hScale = options.outWidth;
			}
			if (hScale > sampleScale) {
				realScale = hScale;
				double bl = realScale / sampleScale;
			}

			// A new stream is needed because the bounds pass consumed and closed the first one.
			stream = context.getContentResolver().openInputStream(uri);
			final BitmapFactory.Options options1 = new BitmapFactory.Options();

			options1.inDither = true;// optional
			options1.inPreferredConfig = Bitmap.Config.RGB_565;// optional

			resultBitmap = BitmapFactory.decodeStream(stream, null, options1);
			stream.close();
		}

		return resultBitmap;
	}

	/**
	 * Expects path to begin and end with a separator, e.g. "/a/b/": the substring drops those two
	 * characters, giving "a/b" for makeDirs. The returned directory is the storage root plus path
	 * and keeps the trailing separator, so callers can append a file name. Returns null when
	 * either argument is empty, and returns defaultPath unchanged when external storage is not
	 * mounted.
	 */
	public static String resolveStorageDir(String path, String defaultPath) {
		if (TextUtils.isEmpty(path) || TextUtils.isEmpty(defaultPath))
			return null;
		String retDir = "";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			String dirString = path.substring(1, path.length() - 1);
			makeDirs(sdcardDir.getPath(), dirString);
			StringBuffer fileName = new StringBuffer();
			fileName.append(sdcardDir.getPath()).append(path);
			File dirFile = new File(fileName.toString());
			if (!dirFile.exists()) {
				dirFile.mkdir();
			}
			retDir = fileName.toString();
		} else {
			Log.e("TAG", "\u6ca1\u6709SD\u5361");
			// mkdir creates only the last level of defaultPath; it does not create missing
			// parents.
			File dirFile = new File(defaultPath);
			if (!dirFile.exists()) {
				dirFile.mkdir();
			}
			retDir = defaultPath;
		}
		return retDir;
	}

	/**
	 * Walks the segments of dirString below path and creates each level with mkdir, so every
	 * parent exists before its child; for "a/b" under /root it ensures /root, /root/a and
	 * /root/a/b. The results of mkdir are not checked.
	 */
	public static void makeDirs(String path, String dirString) {
		String[] dirs = dirString.split("/");
		File file = new File(path);
		for (int i = 0; i < dirs.length; i++) {
			if (!file.exists()) {
				file.mkdir();
			}
			file = new File(file + File.separator + dirs[i]);
			if (!file.exists()) {
				file.mkdir();
			}
		}
	}

	/**
	 * Overwrites strFileName with the bitmap as JPEG at quality 70, but only when the file already
	 * exists. A missing file, null arguments or an I/O failure are only printed as a stack trace,
	 * so callers get no signal of failure.
	 */
	public static void saveBitmap(Bitmap bitmap, String strFileName) {
		try {
			if (bitmap != null && strFileName != null) {
				File file = new File(strFileName);
				if (file != null && file.exists()) {
					FileOutputStream fos;
					try {
						fos = new FileOutputStream(file);
						try {
							if (bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos)) {
								fos.flush();
							}
						} finally {
							// Closing in finally releases the stream even if compress throws.
							fos.close();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
