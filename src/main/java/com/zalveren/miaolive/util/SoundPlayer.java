/*
 * Plays one looping sound resource at a time through a single shared static MediaPlayer. play
 * drops any previous player before creating a new one. The error and completion listeners release
 * the player and clear the field. stop and release tear the player down only while it is playing.
 */
package com.zalveren.miaolive.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class SoundPlayer {

    private static MediaPlayer player;

    public static void play(Context context, int resId) {

        try {

            if (null != player) {
                if (player.isPlaying()) {
                    player.stop();
                    player.reset();
                    player.release();
                }
                player = null;
            }

            // MediaPlayer.create returns null when creation fails. The next call then throws, and
            // the catch below handles it.
            player = MediaPlayer.create(context, resId);

            // With looping on, playback continues until stop or an error.
            player.setLooping(true);

            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    player.reset();
                    player.release();
                    player = null;
                    // Handled: the player is gone, so no completion call may follow.
                    return true;
                }
            });

            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    player.reset();
                    player.release();
                    player = null;
                }
            });
            player.start();

        } catch (Exception e) {
            // Any failure during setup falls back to release. That call only acts on a player that
            // is already playing.
            release();
        }

    }

    public static void stop() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
                player.reset();
                player.release();
                player = null;
            }
        }

    }

    /**
     * Does nothing unless a player exists and is playing.
     */
    public static void release() {
        if (null != player && player.isPlaying()) {
            player.release();
            player = null;
        }
    }

}
