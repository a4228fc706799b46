/*
 * Pairs a bitmap with a rotation in degrees and derives the matrix and on-screen size for drawing
 * it turned. Width and height swap at odd multiples of 90.
 */
package com.zalveren.miaolive.ui.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class RotatableBitmap {
    private int rotation;
    private Bitmap bitmap;

    public RotatableBitmap(Bitmap b, int rotation) {
        bitmap = b;
        // The constructor reduces rotation modulo 360 (450 becomes 90); setRotation stores its
        // value as given.
        this.rotation = rotation % 360;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getRotation() {
        return this.rotation;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public Matrix buildMatrix() {
        Matrix matrix = new Matrix();

        if (bitmap != null && rotation != 0) {
            // Moves the bitmap's center to the origin, rotates, then moves it to the center of the
            // display box. E.g. 100x50 at 90 degrees is translated by -50,-25 and then by 25,50.
            matrix.preTranslate(-(bitmap.getWidth() / 2), -(bitmap.getHeight() / 2));
            matrix.postRotate(rotation);

            matrix.postTranslate(getDisplayWidth() / 2, getDisplayHeight() / 2);
        }
        return matrix;
    }

    public boolean isSwapped() {
        // -90 also counts as swapped, since -1 % 2 is -1.
        return (rotation / 90) % 2 != 0;
    }

    public int getDisplayHeight() {
        return bitmap == null ? 0 : isSwapped() ? bitmap.getWidth() : bitmap.getHeight();
    }

    public int getDisplayWidth() {
        return bitmap == null ? 0 : isSwapped() ? bitmap.getHeight() : bitmap.getWidth();
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

    }
}
