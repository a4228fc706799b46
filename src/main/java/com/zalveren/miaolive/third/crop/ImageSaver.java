package com.zalveren.miaolive.third.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a cropped bitmap as a JPEG to a file or content Uri.
 */
public class ImageSaver {

    private ImageSaver() {
    }

    /**
     * quality is the JPEG quality, 0 to 100. Returns false when the Uri cannot be written.
     */
    public static boolean save(Context context, Uri uri, Bitmap bitmap, int quality) {
        OutputStream out = null;
        try {
            out = context.getContentResolver().openOutputStream(uri);
            return out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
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
