// Stand-in for GSYVideoPlayer's exo2 module (tv.danmaku.ijk.media.exo2), written from the app's calls.
package tv.danmaku.ijk.media.exo2;

import com.shuyu.gsyvideoplayer.player.SystemPlayerManager;

/**
 * The ExoPlayer engine choice. ExoPlayer is not part of this build, so it plays through the
 * platform MediaPlayer like SystemPlayerManager.
 */
public class Exo2PlayerManager extends SystemPlayerManager {
}
