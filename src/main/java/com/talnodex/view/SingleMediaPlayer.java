/*
 * Creates one MediaPlayer subclass instance lazily on the first getMediaPlayer call and returns
 * that same instance on every later call.
 */
package com.talnodex.view;

import android.media.MediaPlayer;

/**
 *  单例的媒体播放器
 */

public class SingleMediaPlayer extends MediaPlayer {

    private static SingleMediaPlayer mediaPlayer = null;
    private SingleMediaPlayer() {

    }

    public static SingleMediaPlayer getMediaPlayer() {
        if(mediaPlayer == null) {
            mediaPlayer = new SingleMediaPlayer();
        }
        return mediaPlayer;
    }
}
