/*
 * Steps through the first task's six resources in the room's pane. It checks the header's count,
 * title and type labels and the text and link players. It then follows the image download and its
 * progress ring, gives the audio a known duration to check its end time, and ends on the PDF's
 * office card.
 */
package com.zc.szoomclass.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zc.szoomclass.DataManager.Manager.FileFolderManager;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Room.CRoomActivity;
import com.zc.szoomclass.UI.ResPlayer.AudioPlayerFragment;
import com.zc.szoomclass.UI.ResPlayer.ImagePlayerFragment;
import com.zc.szoomclass.UI.ResPlayer.LinkPlayerFragment;
import com.zc.szoomclass.UI.ResPlayer.OfficePlayerFragment;
import com.zc.szoomclass.UI.ResPlayer.TextPlayerFragment;
import com.zc.szoomclass.testsupport.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** A task's resources play in the pane, file resources after a download with a progress ring. */
@RunWith(RobolectricTestRunner.class)
public class TaskResJobTest {

    @Test
    public void taskResourcesPlayInlineFilesAfterDownload() {
        CRoomActivity room = CourseFlow.openCourse("有理数的认识");
        // The count is the selected position plus one, over the total; position 0 of 6 shows 1/6.
        assertEquals("1/6", CourseFlow.text(room, R.id.task_res_count));
        assertEquals("预习提示", CourseFlow.text(room, R.id.task_res_title));
        assertEquals("文字", CourseFlow.text(room, R.id.task_res_type));
        CourseFlow.waitForPlayer(room, TextPlayerFragment.class);
        assertEquals("阅读课本第1-5页，找出生活中的负数。", CourseFlow.playerText(room, R.id.text_player_textview));

        CourseFlow.selectResource(room, 1);
        CourseFlow.waitForPlayer(room, LinkPlayerFragment.class);

        // the ring shows from the tap until the download is done
        CourseFlow.itemView(room.findViewById(R.id.task_reslist_recyclerview), 2).performClick();
        // The ring is read right after the tap, with no looper idle, so the download has not
        // finished yet.
        View ring = room.findViewById(R.id.task_res_progressbar);
        assertEquals(View.VISIBLE, ring.getVisibility());
        // Position 2 shows as 3/6.
        assertEquals("3/6", CourseFlow.text(room, R.id.task_res_count));
        assertEquals("png图片", CourseFlow.text(room, R.id.task_res_type));
        CourseFlow.waitForPlayer(room, ImagePlayerFragment.class);
        assertEquals(View.GONE, ring.getVisibility());
        // The downloaded file is kept in the caches folder under its file name.
        assertTrue(new File(FileFolderManager.cachesFolderPath(room), "thermometer.png").exists());

        String audio = new File(FileFolderManager.cachesFolderPath(room), "reading.mp3").getPath();
        // ShadowMediaPlayer plays a data source only once media info is registered for that exact
        // path; a duration of 2000 ms shows as 00:02, and the second argument sets a zero
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(2000, 0));
        CourseFlow.selectResource(room, 3);
        CourseFlow.waitForPlayer(room, AudioPlayerFragment.class);
        // The end time is filled in only after the player prepares, so the test waits for it.
        TestSession.idleUntil(() -> "00:02".equals(CourseFlow.playerText(room, R.id.audio_player_bar_endtime)), CourseFlow.WAIT);

        // Position 5 is the PDF, which gets the office card and no inline view.
        CourseFlow.selectResource(room, 5);
        CourseFlow.waitForPlayer(room, OfficePlayerFragment.class);
        assertEquals("本文档为PDF文档格式 请使用其他程序打开", CourseFlow.playerText(room, R.id.office_player_prompt_textview));
    }
}
