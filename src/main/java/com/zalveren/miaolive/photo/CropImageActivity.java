/*
 * Does all its work inside onCreate and sets no content view: it decodes the source, crops and
 * scales it, saves the JPEG, sets a result code and finishes in the same call. decode, crop and
 * save are separate helpers that only onCreate chains together. A failure in decode or in save
 * gives the same no-image code, and an OutOfMemoryError from any step gives the memory code.
 */
package com.zalveren.miaolive.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crops the image at the intent's data Uri to the centre of the aspectX:aspectY ratio, scales it
 * to outputX x outputY (at most maxOutputX x maxOutputY) and writes it as JPEG to filePath. The
 * result is RESULT_OK with the "output" Uri, 11 when the image cannot be read and 12 when memory
 * runs out, as PickImageManager expects.
 */
public class CropImageActivity extends Activity {

    public static final int RESULT_NO_IMAGE = 11;
    public static final int RESULT_OUT_OF_MEMORY = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try {
            Bitmap source = decode(intent.getData());
            if (source == null) {
                setResult(RESULT_NO_IMAGE);
            } else {
                // The target width defaults to the source width and is capped by maxOutputX. For
                // example, a 1200x900 source with outputX 1000 and maxOutputX 800 gets an
                // 800-pixel width.
                Bitmap cropped = crop(source, intent.getIntExtra("aspectX", 1), intent.getIntExtra("aspectY", 1),
                        Math.min(intent.getIntExtra("outputX", source.getWidth()), intent.getIntExtra("maxOutputX", Integer.MAX_VALUE)),
                        Math.min(intent.getIntExtra("outputY", source.getHeight()), intent.getIntExtra("maxOutputY", Integer.MAX_VALUE)));
                if (save(cropped, intent.getStringExtra("filePath"))) {
                    Intent data = new Intent();
                    // The Uri sent back is the one the caller passed as "output". The bytes
                    // themselves were written to filePath.
                    data.setData((Uri) intent.getParcelableExtra("output"));
                    setResult(RESULT_OK, data);
                } else {
                    setResult(RESULT_NO_IMAGE);
                }
            }
        } catch (OutOfMemoryError e) {
            // Catching the Error here covers decoding, cropping, scaling and compressing alike, so
            // a very large picture ends with code 12 instead of crashing.
            setResult(RESULT_OUT_OF_MEMORY);
        }
        // Runs on every path, including the memory failure, so each launch returns exactly one
        // result.
        finish();
    }

    /**
     * Returns null for a missing Uri, for a stream that cannot be opened, or for data
     * BitmapFactory cannot decode. onCreate treats all three as no image.
     */
    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        InputStream stream = null;
        try {
            stream = getContentResolver().openInputStream(uri);
            return stream == null ? null : BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Cuts the largest centred area of the given ratio, then scales it to the output size.
     */
    private static Bitmap crop(Bitmap source, int aspectX, int aspectY, int outputX, int outputY) {
        int width = source.getWidth();
        int height = source.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            // Compares the two ratios by cross-multiplying in long, which avoids both division and
            // int overflow. For example, 1200x900 at 1:1 gives 1200 > 900, so the width becomes
            // 900 and the cut starts at x = 150.
            if ((long) width * aspectY > (long) height * aspectX) {
                width = height * aspectX / aspectY;
            } else {
                height = width * aspectY / aspectX;
            }
        }
        // Math.max keeps the cut at least 1x1, because createBitmap rejects a zero size. For
        // example, a 10x1 picture at 1:3 yields a width of 1*1/3 = 0.
        Bitmap area = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                (source.getHeight() - height) / 2, Math.max(width, 1), Math.max(height, 1));
        // A target of zero or less returns the cut unscaled.
        if (outputX <= 0 || outputY <= 0) {
            return area;
        }
        return Bitmap.createScaledBitmap(area, outputX, outputY, true);
    }

    /**
     * Creates any missing parent directories, then writes JPEG at quality 90. False means no path,
     * an IOException, or compress reporting failure.
     */
    private static boolean save(Bitmap bitmap, String filePath) {
        if (filePath == null) {
            return false;
        }
        File file = new File(filePath);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
