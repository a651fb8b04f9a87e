// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), written from the app's calls.
package com.shuyu.gsyvideoplayer;

import android.content.Context;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * Keeps track of the one player that plays at a time (starting another releases it) and of the
 * player shown full screen.
 */
public class GSYVideoManager {
    private static StandardGSYVideoPlayer playing;
    private static StandardGSYVideoPlayer fullscreen;

    /** Called by a player that starts loading; the one playing before is released. */
    public static void setPlaying(StandardGSYVideoPlayer player) {
        StandardGSYVideoPlayer old = playing;
        playing = player;
        if (old != null && old != player) old.release();
    }

    /** Called by a player that released its engine. */
    public static void clearPlaying(StandardGSYVideoPlayer player) {
        if (playing == player) playing = null;
    }

    public static void setFullscreen(StandardGSYVideoPlayer player) {
        fullscreen = player;
    }

    /**
     * If a player of this context's activity is full screen, brings it back to its place and
     * returns true; otherwise returns false (so the caller handles back itself).
     */
    public static boolean backFromWindowFull(Context context) {
        StandardGSYVideoPlayer player = fullscreen;
        if (player == null || player.getActivity() != StandardGSYVideoPlayer.findActivity(context)) return false;
        player.clearFullscreen();
        return true;
    }

    /** Releases the player that is playing, if any. */
    public static void releaseAllVideos() {
        StandardGSYVideoPlayer player = playing;
        if (player != null) player.release();
        playing = null;
    }
}
