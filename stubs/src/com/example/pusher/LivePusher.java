package com.example.pusher;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Stand-in for the camera pusher library, which is not served. No camera or microphone is opened
 * and no frames are sent: it keeps its state (idle, preview, pushing, paused, stopped) and reports
 * each change to the listener, and its frame rate is 0.
 */
public class LivePusher {

    /** The permission type that onPermissionDenied reports for the microphone. */
    public static final int PERMISSION_AUDIO = 2;

    private static final int STATE_IDLE = 0;
    private static final int STATE_PREVIEW = 1;
    private static final int STATE_PUSHING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_STOPPED = 4;

    /** Told about state changes and about a missing camera or audio permission. */
    public interface Listener {
        void onStateChanged(int state);

        void onPermissionDenied(int type);
    }

    private int state = STATE_IDLE;
    private Listener listener;

    public LivePusher(Activity activity, FrameLayout container, int width, int height, int bitrate) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** No frames are captured, so the rate is not used. */
    public void setFrameRate(int frameRate) {
    }

    public void startPreview() {
        setState(STATE_PREVIEW);
    }

    public void startPush(String url) {
        setState(STATE_PUSHING);
    }

    public void stopPush() {
        if (state == STATE_PUSHING || state == STATE_PAUSED) {
            setState(STATE_PREVIEW);
        }
    }

    public void pause() {
        if (state == STATE_PUSHING) {
            setState(STATE_PAUSED);
        }
    }

    public void resume() {
        if (state == STATE_PAUSED) {
            setState(STATE_PUSHING);
        }
    }

    public void stop() {
        setState(STATE_STOPPED);
    }

    public void release() {
        setState(STATE_STOPPED);
    }

    public void destroy() {
        setState(STATE_STOPPED);
        listener = null;
    }

    /** No frames are captured, so none are counted. */
    public int getFps() {
        return 0;
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            if (listener != null) {
                listener.onStateChanged(newState);
            }
        }
    }
}
