package com.zalveren.miaolive.player.entity;

/**
 * Decoded audio that the native liveplayer library reports with LIVEPLAYER_AUDIO_DATA. DataLen is
 * the number of PCM bytes it wrote into the player's audio buffer.
 */
public class MediaData {
    public int DataLen;
}
