// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), written from the app's calls.
package com.shuyu.gsyvideoplayer.player;

import android.content.Context;
import android.view.Surface;

/** The engine a player view plays its URL with. */
public interface IPlayerManager {

    /** Engine events, delivered on the thread that called initVideoPlayer. */
    interface Listener {
        void onPrepared();

        void onCompletion();

        void onError(int what, int extra);

        void onVideoSizeChanged(int width, int height);

        void onBufferingUpdate(int percent);
    }

    /** Starts loading url (a web address, a file path or a content URI); listener.onPrepared follows. */
    void initVideoPlayer(Context context, String url, Listener listener) throws Exception;

    /** Where the picture goes; null while there is no surface. */
    void showDisplay(Surface surface);

    void start();

    void pause();

    void seekTo(long positionMs);

    long getCurrentPosition();

    long getDuration();

    boolean isPlaying();

    void release();
}
