/*
 * Selects the video resource, waits for the download and the video fragment, and starts playback
 * of the local file until the player reports playing. Selecting the text resource must detach that
 * fragment and reset the player to normal. Selecting the video again must create a new fragment
 * instance.
 */
package com.zc.szoomclass.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.zc.gsyvideoplayer.GSYvideoFragment;
import com.zc.gsyvideoplayer.SampleVideo;
import com.zc.szoomclass.DataManager.Manager.FileFolderManager;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Room.CRoomActivity;
import com.zc.szoomclass.UI.ResPlayer.TextPlayerFragment;
import com.zc.szoomclass.testsupport.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** A video resource is downloaded and played from the local file; switching away drops its player. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobTest {

    @Test
    public void videoResourcePlaysDownloadedFile() {
        CRoomActivity room = CourseFlow.openCourse("有理数的认识");
        // Playback uses the downloaded copy in the caches folder, so media info is keyed by that
        // path.
        String local = new File(FileFolderManager.cachesFolderPath(room), "lesson.mp4").getPath();
        // 3000 ms duration and no preparation delay; without this entry the shadow player cannot
        // prepare the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(3000, 0));

        CourseFlow.selectResource(room, 4);
        GSYvideoFragment first = CourseFlow.waitForPlayer(room, GSYvideoFragment.class);
        SampleVideo player = first.getView().findViewById(R.id.detail_player);
        // Playback is started by hand, not by the test's tap.
        player.startPlayLogic();
        TestSession.idleUntil(() -> player.getCurrentState() == StandardGSYVideoPlayer.CURRENT_STATE_PLAYING, CourseFlow.WAIT);

        CourseFlow.selectResource(room, 0);
        CourseFlow.waitForPlayer(room, TextPlayerFragment.class);
        // The old fragment is removed and its player goes back to CURRENT_STATE_NORMAL.
        assertFalse(first.isAdded());
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_NORMAL, player.getCurrentState());

        CourseFlow.selectResource(room, 4);
        // assertNotSame proves the video player was rebuilt, not shown again.
        assertNotSame(first, CourseFlow.waitForPlayer(room, GSYvideoFragment.class));
    }
}
