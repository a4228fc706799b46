/*
 * All the geometry lives in two pieces of state: frame, the crop rectangle in view coordinates,
 * and matrix, which maps bitmap pixels to view coordinates. resetMatrix rebuilds both when the
 * picture loads or the view is resized. Drags and pinches post translations and scales onto
 * matrix, and keepFrameCovered corrects each change. onDraw paints through matrix, and getOutput
 * reuses a copy shifted by the frame corner and scaled to the output size, so the output matches
 * what the frame showed. withAspect takes effect only at the next resetMatrix, and withOutputSize
 * only when getOutput runs.
 */
package com.zalveren.miaolive.third.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a picture under a fixed crop frame; the user drags and pinches the picture to choose the
 * part inside the frame. Set up with of(uri).withAspect(w, h).withOutputSize(w, h).initialize(
 * activity); getOutput() then returns the framed part at the output size.
 */
public class CropView extends View {

    private Uri source;
    /**
     * withAspect stores only positive values, so the ratio divisions in resetMatrix never divide
     * by zero.
     */
    private int aspectWidth = 1;
    private int aspectHeight = 1;
    /**
     * Zero or less means getOutput derives the size from the frame and the current scale.
     */
    private int outputWidth;
    private int outputHeight;

    /**
     * Null until initialize succeeds, and also when decoding fails. Drawing, covering and output
     * all skip a null bitmap.
     */
    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final RectF frame = new RectF();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private ScaleGestureDetector scaleDetector;
    private float lastX, lastY;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An alpha of 160 out of 255 darkens the area outside the frame to about 63%.
        maskPaint.setColor(Color.argb(160, 0, 0, 0));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        // A 2dp stroke converted to pixels, for example 6 px at density 3.
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales around the pinch focus so the point under the fingers stays put.
                // keepFrameCovered then cancels any zoom-out that would expose the frame.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                keepFrameCovered();
                invalidate();
                return true;
            }
        });
    }

    /**
     * The picture to crop.
     */
    public CropView of(Uri source) {
        this.source = source;
        return this;
    }

    /**
     * Width to height ratio of the crop frame, e.g. 1, 1 for a square.
     */
    public CropView withAspect(int width, int height) {
        if (width > 0 && height > 0) {
            aspectWidth = width;
            aspectHeight = height;
        }
        return this;
    }

    /**
     * Size in pixels of the bitmap getOutput returns; 0 keeps the picture's own pixels.
     */
    public CropView withOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
        return this;
    }

    /**
     * Loads the picture, sampled down to about the screen size, and shows it under the frame.
     */
    public void initialize(Activity activity) {
        // The longer screen side limits how large the decoded picture may be.
        int maxSide = Math.max(activity.getResources().getDisplayMetrics().widthPixels,
                activity.getResources().getDisplayMetrics().heightPixels);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This pass only reads the bounds into outWidth and outHeight. decode opens a fresh
            // stream for each call because every pass consumes its stream.
            decode(activity, options);
            options.inSampleSize = 1;
            // Doubles the sample while the next halving still reaches maxSide. For a 4000-pixel
            // side on a 1920 screen: 2000 ≥ 1920 gives a sample of 2, 1000 stops the loop, so the
            // picture decodes at 2000.
            while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSide) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            bitmap = decode(activity, options);
        } catch (IOException e) {
            bitmap = null;
        }
        // Before layout the view size is 0 and resetMatrix returns early. onSizeChanged builds the
        // frame once the view is measured.
        resetMatrix();
        invalidate();
    }

    private Bitmap decode(Activity activity, BitmapFactory.Options options) throws IOException {
        InputStream in = activity.getContentResolver().openInputStream(source);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * The framed part of the picture, or null when no picture could be loaded.
     */
    public Bitmap getOutput() {
        // frame stays empty until resetMatrix has run at a non-zero view size.
        if (bitmap == null || frame.isEmpty()) {
            return null;
        }
        // Without a set size, the output uses the picture's own pixels inside the frame. A
        // 640-pixel frame at scale 0.5 gives 1280.
        int width = outputWidth > 0 ? outputWidth : Math.round(frame.width() / currentScale());
        int height = outputHeight > 0 ? outputHeight : Math.round(frame.height() / currentScale());
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Works on a copy so the on-screen matrix is untouched. The translation moves the frame
        // corner to 0,0, then the scale maps the frame onto the output; for example, 640 to 800 is
        // a factor of 1.25.
        Matrix toOutput = new Matrix(matrix);
        toOutput.postTranslate(-frame.left, -frame.top);
        toOutput.postScale(width / frame.width(), height / frame.height());
        new Canvas(output).drawBitmap(bitmap, toOutput, bitmapPaint);
        return output;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    /**
     * Centres a frame of the set ratio at 80% of the view, and scales the picture to just cover it.
     */
    private void resetMatrix() {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        // Starts from 80% of the width and derives the height from the ratio, fitting to the
        // height instead if that is too tall. A 1080x1920 view at 3:4 gives 864x1152, which is
        // under 1536 and so kept. A 1920x1080 view at 1:1 is limited by height to 864x864.
        float frameWidth = w * 0.8f;
        float frameHeight = frameWidth * aspectHeight / aspectWidth;
        if (frameHeight > h * 0.8f) {
            frameHeight = h * 0.8f;
            frameWidth = frameHeight * aspectWidth / aspectHeight;
        }
        frame.set((w - frameWidth) / 2, (h - frameHeight) / 2, (w + frameWidth) / 2, (h + frameHeight) / 2);
        matrix.reset();
        if (bitmap != null) {
            // The larger ratio makes the picture cover the frame in both directions. A 2000x1000
            // picture under an 864x864 frame scales by max(0.432, 0.864) = 0.864, giving 1728x864,
            // centred on the view and therefore on the frame.
            float scale = Math.max(frameWidth / bitmap.getWidth(), frameHeight / bitmap.getHeight());
            matrix.postScale(scale, scale);
            matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
        }
    }

    /**
     * Reading MSCALE_X alone is enough because only equal x and y scales and translations are ever
     * posted, so the matrix never holds rotation or skew.
     */
    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Scales up and moves the picture back so that it always fills the frame.
     */
    private void keepFrameCovered() {
        if (bitmap == null) {
            return;
        }
        // Maps the picture's full rectangle through matrix to find where it currently lies on
        // screen.
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bounds);
        // A value above 1 means the picture has become narrower or shorter than the frame. Scaling
        // by it about the frame centre restores cover; a 432-wide picture under an 864 frame is
        // doubled. The bounds are then remapped because the scale moved them.
        float minScale = Math.max(frame.width() / bounds.width(), frame.height() / bounds.height());
        if (minScale > 1f) {
            matrix.postScale(minScale, minScale, frame.centerX(), frame.centerY());
            bounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(bounds);
        }
        float dx = 0;
        float dy = 0;
        // Once scaled, the picture is at least as large as the frame, so each axis can have a gap
        // on at most one side. Shifting by that gap closes it.
        if (bounds.left > frame.left) {
            dx = frame.left - bounds.left;
        } else if (bounds.right < frame.right) {
            dx = frame.right - bounds.right;
        }
        if (bounds.top > frame.top) {
            dy = frame.top - bounds.top;
        } else if (bounds.bottom < frame.bottom) {
            dy = frame.bottom - bounds.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the scale detector first, and pinches are applied in its callback.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only with one finger and no pinch running, so a two-finger gesture does not
                // also translate the picture.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepFrameCovered();
                    invalidate();
                }
                // The last position is updated even when no pan happens, so a pan that resumes
                // after a pinch does not jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Follows a finger that is still down: index 1 if the finger at index 0 lifted,
                // otherwise 0. This keeps the next move from jumping by the distance between the
                // fingers.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            default:
                break;
        }
        // Returning true keeps the rest of the gesture coming after ACTION_DOWN.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        }
        maskPath.reset();
        // An even-odd fill over both rectangles paints only the area between them, leaving the
        // frame clear.
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        maskPath.addRect(frame, Path.Direction.CW);
        canvas.drawPath(maskPath, maskPaint);
        canvas.drawRect(frame, framePaint);
    }
}
