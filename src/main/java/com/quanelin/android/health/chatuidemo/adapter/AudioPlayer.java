package com.quanelin.android.health.chatuidemo.adapter;

import android.media.MediaPlayer;

/**
 * 正在播放的语音，录音前要先停掉
 */
public class AudioPlayer {

    public static boolean isPlaying = false;
    public static AudioPlayer currentPlayer;

    private MediaPlayer mediaPlayer;

    /**
     * Calling this again only resets the flag. currentPlayer is cleared only while it still points
     * to this instance.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isPlaying = false;
        if (currentPlayer == this) {
            currentPlayer = null;
        }
    }
}
