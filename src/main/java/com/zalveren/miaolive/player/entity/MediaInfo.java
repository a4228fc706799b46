package com.zalveren.miaolive.player.entity;

/**
 * Stream format that the native liveplayer library reports with LIVEPLAYER_MEDIA_INFO. The native
 * code fills the public fields by name: audio channel mask, sample rate and encoding as
 * AudioTrack takes them, and the video size in pixels.
 */
public class MediaInfo {
    public int AudioChannels;
    public int AudioRate;
    public int AudioFormat;
    public int VideoWidth;
    public int VideoHeight;
}
