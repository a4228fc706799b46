/*
 * Holds the player's status under one lock, so native_ReadData, which blocks until the status is
 * STOP, wakes when Stop or Release sets STOP or when its thread is interrupted. native_Create
 * stores the video type and sets a context id that is never 0 (identity hash ORed with 1); Release
 * sets it back to 0. Pause and Resume only switch between PLAY and PAUSE, and the decode and
 * render calls do nothing.
 */
package com.zalveren.standin;

import com.zalveren.miaolive.player.entity.MediaInfo;
import com.zalveren.miaolive.player.media.LivePlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the native "liveplayer" library, which is not served: a Robolectric shadow of
 * LivePlayer's natives. Playing a stream URL reports the stream's format and its first picture
 * through LivePlayer.postEvent, as the library does, then keeps the stream open (no frames
 * follow) until Stop; a URL that is not a stream fails to open.
 */
@Implements(value = LivePlayer.class, isInAndroidSdk = false)
public class ShadowLivePlayer {

    @RealObject
    private LivePlayer realPlayer;

    private final Object lock = new Object();
    private int status = LivePlayer.LIVEPLAYER_STATUS_STOP;
    private int videoType;
    private String url;

    /** The URL the player was last asked to play. */
    public String getUrl() {
        return url;
    }

    private void postEvent(int event, Object data) {
        ReflectionHelpers.callInstanceMethod(realPlayer, "postEvent",
                ClassParameter.from(int.class, event), ClassParameter.from(Object.class, data));
    }

    private void setStatus(int status) {
        synchronized (lock) {
            this.status = status;
            lock.notifyAll();
        }
    }

    @Implementation
    protected void native_Create(int videoType) {
        this.videoType = videoType;
        ReflectionHelpers.callInstanceMethod(realPlayer, "setContextID",
                ClassParameter.from(int.class, System.identityHashCode(this) | 1));
    }

    @Implementation
    protected int native_PlayUrl(String pPlayURL, int rePlayNum) {
        url = pPlayURL;
        setStatus(LivePlayer.LIVEPLAYER_STATUS_OPEN);
        if (!pPlayURL.matches("(?i)(rtmp|https?|file)://.+")) {
            setStatus(LivePlayer.LIVEPLAYER_STATUS_ERROR);
            return LivePlayer.LIVEPLAYER_STATUS_ERROR;
        }
        MediaInfo info = new MediaInfo();
        info.AudioChannels = 12;
        info.AudioRate = 44100;
        info.AudioFormat = 2;
        info.VideoWidth = 320;
        info.VideoHeight = 240;
        postEvent(LivePlayer.LIVEPLAYER_MEDIA_INFO, info);
        setStatus(LivePlayer.LIVEPLAYER_STATUS_PLAY);
        postEvent(videoType == LivePlayer.LIVEPLAYER_VIDEO_OPENGL ? LivePlayer.LIVEPLAYER_VIDEO_OPENGL
                : LivePlayer.LIVEPLAYER_VIDEO_BITMAP, null);
        return LivePlayer.LIVEPLAYER_STATUS_PLAY;
    }

    /** Reads the stream until it is stopped. */
    @Implementation
    protected int native_ReadData() {
        synchronized (lock) {
            while (status != LivePlayer.LIVEPLAYER_STATUS_STOP) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        return LivePlayer.LIVEPLAYER_STATUS_STOP;
    }

    @Implementation
    protected void native_DecodeData(byte[] videoBuffer, byte[] audioBuffer) {
    }

    @Implementation
    protected void native_Stop() {
        setStatus(LivePlayer.LIVEPLAYER_STATUS_STOP);
    }

    @Implementation
    protected void native_Pause() {
        synchronized (lock) {
            if (status == LivePlayer.LIVEPLAYER_STATUS_PLAY)
                setStatus(LivePlayer.LIVEPLAYER_STATUS_PAUSE);
        }
    }

    @Implementation
    protected void native_Resume() {
        synchronized (lock) {
            if (status == LivePlayer.LIVEPLAYER_STATUS_PAUSE)
                setStatus(LivePlayer.LIVEPLAYER_STATUS_PLAY);
        }
    }

    @Implementation
    protected int native_Status() {
        synchronized (lock) {
            return status;
        }
    }

    @Implementation
    protected void native_Release() {
        setStatus(LivePlayer.LIVEPLAYER_STATUS_STOP);
        ReflectionHelpers.callInstanceMethod(realPlayer, "setContextID", ClassParameter.from(int.class, 0));
    }

    @Implementation
    protected void native_Render(int width, int height) {
    }

    @Implementation
    protected void native_Init(int width, int height) {
    }

    @Implementation
    protected static void native_RenderBuffer(byte[] frame, int frameWidth, int frameHeight, int viewWidth,
                                              int viewHeight) {
    }
}
