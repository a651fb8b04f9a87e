// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), written from the app's calls.
package com.shuyu.gsyvideoplayer.listener;

/**
 * Player events. Each gets the URL and, in objects, the title (objects[0]) and the player
 * (objects[1]).
 */
public interface VideoAllCallBack {
    /** Loading of the URL begins. */
    void onStartPrepared(String url, Object... objects);

    /** The video is loaded and starts playing. */
    void onPrepared(String url, Object... objects);

    /** Playback reached the end. */
    void onAutoComplete(String url, Object... objects);

    /** The video could not be loaded or played. */
    void onPlayError(String url, Object... objects);

    void onEnterFullscreen(String url, Object... objects);

    void onQuitFullscreen(String url, Object... objects);
}
