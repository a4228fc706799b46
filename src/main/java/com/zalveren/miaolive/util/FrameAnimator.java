/*
 * Plays a frame animation, described by an XML resource of item elements, on an ImageView. play
 * clears the shared cancelled flag, and a background thread reads each item's image bytes and
 * duration. The frame list is then handed back on the main thread. showFrame shows one frame at a
 * time, decodes the next one on a worker thread while the current one is on screen, and recycles
 * the previous bitmap. cancel sets the flag, which stops parsing and playback.
 */
package com.zalveren.miaolive.util;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FrameAnimator {

    /**
     * Holds one animation step. data is the encoded image and duration is in milliseconds.
     * drawable is set only while the frame is decoded for display. loaded is a handshake between
     * the display timer and the decode thread: whichever of the two finishes first sets it, and
     * the second one moves on to the frame.
     */
    public static class Frame {
        byte[] data;
        int duration;
        Drawable drawable;
        boolean loaded = false;
    }

    /**
     * One flag shared by every play call. play clears it, cancel sets it, and both the parse
     * thread and showFrame poll it.
     */
    static boolean cancelled = false;

    /**
     * Returns at once because frames load asynchronously. onStart runs on the main thread just
     * before the first frame appears.
     */
    public static void play(final int resId, final ImageView view, final Runnable onStart, final Runnable onFinish) {
        cancelled = false;
        loadFrames(resId, view.getContext(), new FramesLoadListener() {
            @Override
            public void onFramesLoaded(List<Frame> frames) {
                // A cancel between parsing and delivery drops the frames, and neither onStart nor
                // onFinish runs.
                if (cancelled)
                    return;

                if (onStart != null)
                    onStart.run();

                showFrames(frames, view, onFinish);
            }
        });
    }

    public interface FramesLoadListener {
        void onFramesLoaded(List<Frame> frames);
    }

    private static void loadFrames(final int resId, final Context context, final FramesLoadListener listener) {
        parseFrames(resId, context, listener);
    }

    private static void parseFrames(final int resId, final Context context, final FramesLoadListener listener) {
        Thread loadFrameParseXmlThread = new Thread(new Runnable() {
            @Override
            public void run() {

                final List<Frame> frames = new ArrayList<Frame>();

                XmlResourceParser xml = context.getResources().getXml(resId);
                try {
                    int eventType = xml.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {

                        // Checked on every pull event. When set, the thread returns without
                        // posting, so the listener is never called.
                        if (cancelled)
                            return;

                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                if (xml.getName().equals("item")) {
                                    byte[] data = null;
                                    // Items without a duration attribute show for 1000 ms.
                                    int duration = 1000;
                                    for (int i = 0; i < xml.getAttributeCount(); ++i) {
                                        if (xml.getAttributeName(i).equals("drawable")) {
                                            // The compiled value is a reference string with one
                                            // leading marker character. substring(1) drops that
                                            // character, and the rest is parsed as the decimal
                                            // resource id.
                                            int id = Integer.parseInt(xml.getAttributeValue(i).substring(1));
                                            // Only the encoded bytes are kept here. Decoding waits
                                            // until playback, so only the shown frame and the next
                                            // one hold bitmaps.
                                            data = org.apache.commons.io.IOUtils.toByteArray(context.getResources().openRawResource(id));
                                        }
                                        if (xml.getAttributeName(i).equals("duration"))
                                            duration = xml.getAttributeIntValue(i, 1000);
                                    }
                                    Frame frame = new Frame();
                                    frame.data = data;
                                    frame.duration = duration;
                                    frames.add(frame);
                                }
                                break;
                        }

                        eventType = xml.next();
                    }

                } catch (IOException e) {
                    // On a parse or read error, the frames read so far are still delivered below.
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
                // Posts to the main looper so the listener can touch the view.
                Handler mainThread = new Handler(context.getMainLooper());
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onFramesLoaded(frames);
                    }
                });
            }
        });
        loadFrameParseXmlThread.start();
    }

    private static void showFrames(List<Frame> frames, final ImageView view, final Runnable onFinish) {
        showFrame(frames, view, onFinish, 0);
    }

    private static void showFrame(final List<Frame> frames, final ImageView view, final Runnable onFinish, final int index) {

        // Cancelling during playback still reports completion through onFinish.
        if (cancelled) {
            if (onFinish != null)
                onFinish.run();
            return;
        }

        final Frame frame = frames.get(index);
        // The first frame is decoded here on the main thread. Each later frame was decoded ahead
        // of time by the decode thread started for the frame before it.
        if (index == 0) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(frame.data, 0, frame.data.length);
            frame.drawable = new BitmapDrawable(view.getContext().getResources(), bitmap);
        } else {
            Frame previousFrame = frames.get(index - 1);
            ((BitmapDrawable) previousFrame.drawable).getBitmap().recycle();
            previousFrame.drawable = null;
            previousFrame.loaded = false;
        }
        view.setImageDrawable(frame.drawable);
        // After the frame's duration, the timer advances only if the view still shows this exact
        // drawable, so replacing the image stops the chain.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view.getDrawable() == frame.drawable) {
                    if (index + 1 < frames.size()) {
                        final Frame nextFrame = frames.get(index + 1);
                        // For example, with a 100 ms frame and a decode that takes 300 ms, the
                        // timer fires first and only sets loaded. When the decode finishes, it
                        // sees loaded and shows the frame. If the decode is faster, the roles
                        // swap.
                        if (nextFrame.loaded)
                            showFrame(frames, view, onFinish, index + 1);
                        else
                            nextFrame.loaded = true;
                    } else {
                        if (onFinish != null)
                            onFinish.run();
                    }
                }
            }
        }, frame.duration);
        // Decodes the next frame off the main thread while this one is displayed.
        if (index + 1 < frames.size()) {
            Thread decodeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final Frame nextFrame = frames.get(index + 1);
                    Bitmap nextBitmap = BitmapFactory.decodeByteArray(nextFrame.data, 0, nextFrame.data.length);
                    nextFrame.drawable = new BitmapDrawable(view.getContext().getResources(), nextBitmap);
                    // Back on the main thread, which shows the frames and also sets loaded.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            if (nextFrame.loaded)
                                showFrame(frames, view, onFinish, index + 1);
                            else
                                nextFrame.loaded = true;
                        }
                    });
                }
            });
            decodeThread.start();
        }
    }

    public static void cancel() {
        cancelled = true;
    }

}
