/*
 * Records, replays, re-records, saves, plays, shares and deletes an audio take in the workspace's
 * audio-record input. The test writes the take's bytes into test.aac in the temp folder itself
 * while the timer runs, then checks that exactly those bytes end up in the saved file in the audio
 * folder. Button enabled and visibility states are checked after each tap, so the order of the
 * steps matters: save and play unlock only after a stop, and re-record is locked during playback.
 */
package com.syvemex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import com.zc.szoomclass.DataManager.Manager.FileFolderManager;
import com.zc.szoomclass.Enum.EResShareCategory;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Room.CWorkSpaceActivity;
import com.zc.szoomclass.UI.Course.Share.CResShareActivity;
import com.zc.szoomclass.testsupport.TestSession;
import com.zc.szoomclass.tools.Ui;
import com.zc.szoomclass.tools.Workspace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * In the workspace (input 12) a sound is recorded with the level meter and timer running,
 * played, recorded again and saved to the top of the list; a saved one plays with its seek bar,
 * is shared and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioRecordJobTest {

    @Test
    public void aRecordingIsMadePlayedSavedSharedAndDeleted() throws Exception {
        Recordings.soundsLast3s();
        CWorkSpaceActivity ws = Workspace.open();
        Workspace.tapInput(ws, R.id.cinput_function_audiorecord);
        View meter = ws.findViewById(R.id.audio_record_voice_line);
        View save = ws.findViewById(R.id.audio_record_done_btn);
        View play = ws.findViewById(R.id.audio_record_play_btn);
        // Save stays disabled until a take exists.
        assertFalse(save.isEnabled());

        // While recording, the level meter shows and play is disabled.
        Recordings.tap(ws, R.id.audio_record_start_btn);
        assertEquals(View.VISIBLE, meter.getVisibility());
        assertFalse(play.isEnabled());
        // The first take's bytes are {1, 2, 3}; they are later replaced by the re-recorded take.
        Files.write(new File(FileFolderManager.tmpFolderPath(ws), "test.aac").toPath(), new byte[]{1, 2, 3});
        // Waits up to 5000 ms for the recording timer to reach "00:01" before stopping.
        TestSession.idleUntil(() -> "00:01".equals(Recordings.time(ws)), 5000);
        // Stopping hides the meter (INVISIBLE, not GONE), enables save and play, and shows the
        // re-record button.
        Recordings.tap(ws, R.id.audio_record_stop_btn);
        assertEquals(View.INVISIBLE, meter.getVisibility());
        assertTrue(save.isEnabled());
        assertTrue(play.isEnabled());
        assertEquals(View.VISIBLE, ws.findViewById(R.id.audio_record_rerecord_btn).getVisibility());

        // play the take back, then record it again
        Recordings.tap(ws, R.id.audio_record_play_btn);
        // During playback a stop-play button appears and re-record is disabled, so a take cannot
        // be replaced while it plays.
        assertEquals(View.VISIBLE, ws.findViewById(R.id.audio_record_stop_play_btn).getVisibility());
        assertFalse(ws.findViewById(R.id.audio_record_rerecord_btn).isEnabled());
        Recordings.tap(ws, R.id.audio_record_stop_play_btn);
        byte[] sound = {4, 5, 6, 7};
        // the screen still shows the first take's 00:01
        Recordings.record(ws, R.id.audio_record_rerecord_btn, sound, "00:02");

        // Saving must produce one entry whose file sits in the audio folder and holds the second
        // take's bytes {4, 5, 6, 7}. The first take's bytes must not survive the re-record.
        Recordings.tap(ws, R.id.audio_record_done_btn);
        AudioRecordInfo[] saved = Recordings.saved(ws);
        assertEquals(1, saved.length);
        File kept = new File(saved[0].filePath);
        assertEquals(new File(FileFolderManager.audioFolderPath(ws)), kept.getParentFile());
        assertArrayEquals(sound, Files.readAllBytes(kept.toPath()));
        // The default title is "录音-" followed by the entry's own recTime.
        assertEquals("录音-" + saved[0].recTime, saved[0].title);
        View row = Ui.row(ws, Recordings.list(ws), 0);
        assertEquals(saved[0].title, Ui.text(row, R.id.audio_record_info_item_title));
        assertEquals("00:02", Ui.text(row, R.id.audio_record_info_item_duration));

        // the row opens its player: play, then seek to the middle
        row.findViewById(R.id.audio_record_info_item_info_layout).performClick();
        // The row is looked up again after layout, because the list may rebind its views when the
        // row opens.
        Ui.layout(ws);
        row = Ui.row(ws, Recordings.list(ws), 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.audio_record_info_item_play_layout).getVisibility());
        row.findViewById(R.id.audio_record_info_item_play_play_btn).performClick();
        SeekBar seek = row.findViewById(R.id.audio_record_info_item_play_seek_bar);
        // setProgress alone does not call onStopTrackingTouch, so the listener is called directly
        // to commit the seek; the start-time label must then read "00:01".
        seek.setProgress(50);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        // row is reassigned above, so a separate final reference is needed for the lambda.
        View playing = row;
        TestSession.idleUntil(() -> "00:01".equals(Ui.text(playing, R.id.audio_record_info_item_play_start_time)), 5000);

        // Sharing passes the Audio category and the saved file's absolute path as "audio_path".
        row.findViewById(R.id.audio_record_info_item_share_btn).performClick();
        Intent share = TestSession.nextStarted(ws, CResShareActivity.class);
        assertEquals(EResShareCategory.Audio.getValue(), share.getIntExtra("share_res_category", -1));
        assertEquals(kept.getAbsolutePath(), share.getStringExtra("audio_path"));

        // Deleting asks for confirmation. Once confirmed, the file, the list row and the saved
        // entry must all be gone.
        row.findViewById(R.id.audio_record_info_item_delete_btn).performClick();
        Ui.idle();
        Recordings.confirm("确定要删除该录音?");
        Ui.layout(ws);
        assertFalse(kept.exists());
        assertEquals(0, Recordings.list(ws).getAdapter().getItemCount());
        assertEquals(0, Recordings.saved(ws).length);
    }
}
