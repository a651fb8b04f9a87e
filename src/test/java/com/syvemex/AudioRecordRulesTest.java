/*
 * Checks the recordings list's rules on a bare host activity: entries read back from
 * audiorecord_info.txt in the doc folder, newest saves placed first, the delete button removing
 * its own row's entry and file, only one row playing at a time, and an open row released when the
 * recorder fragment goes. Takes are made with the same record, tap and saved helpers the workspace
 * test uses. A one-second sleep between saves keeps two recordings apart, since saved files are
 * named by the second.
 */
package com.syvemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.media.MediaPlayer;

import androidx.recyclerview.widget.RecyclerView;

import com.zc.szoomclass.DataManager.Manager.FileFolderManager;
import com.zc.szoomclass.R;
import com.zc.szoomclass.tools.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The recordings list's rules: read back from audiorecord_info.txt, newest first, deleting the one asked for. */
@RunWith(RobolectricTestRunner.class)
public class AudioRecordRulesTest {

    @Test
    public void theListFileIsReadBackInItsOrder() throws Exception {
        // host is called twice: the first gives the doc folder path to write into, and the second
        // is a fresh screen that reads the file when it starts.
        Activity a = Recordings.host();
        File info = new File(FileFolderManager.docFolderPath(a), "audiorecord_info.txt");
        // A duration of 65.0 seconds is shown as "01:05" (1 minute, 5 seconds); the rows keep the
        // order of the file's array.
        Files.write(info.toPath(), ("[{\"gid\":\"g2\",\"filePath\":\"/nowhere/b.aac\",\"duration\":65.0,\"recTime\":\"2024-09-02 10:00:00\",\"title\":\"录音-乙\"},"
                + "{\"gid\":\"g1\",\"filePath\":\"/nowhere/a.aac\",\"duration\":3.0,\"recTime\":\"2024-09-01 10:00:00\",\"title\":\"录音-甲\"}]").getBytes(StandardCharsets.UTF_8));
        Activity again = Recordings.host();
        assertEquals(2, Recordings.list(again).getAdapter().getItemCount());
        assertEquals("录音-乙", Ui.text(Ui.row(again, Recordings.list(again), 0), R.id.audio_record_info_item_title));
        assertEquals("01:05", Ui.text(Ui.row(again, Recordings.list(again), 0), R.id.audio_record_info_item_duration));
        assertEquals("录音-甲", Ui.text(Ui.row(again, Recordings.list(again), 1), R.id.audio_record_info_item_title));
    }

    @Test
    public void deletingAnOpenRowAfterANewerSaveRemovesThatRecordingAndItsFile() throws Exception {
        Recordings.soundsLast3s();
        Activity a = Recordings.host();
        Recordings.record(a, R.id.audio_record_start_btn, new byte[]{1}, "00:01");
        Recordings.tap(a, R.id.audio_record_done_btn);
        // Read while only one recording exists, so index 0 is the first take.
        File first = new File(Recordings.saved(a)[0].filePath);
        // open the first recording's row, then save a newer one above it
        Ui.row(a, Recordings.list(a), 0).findViewById(R.id.audio_record_info_item_info_layout).performClick();
        // The older recording's row is opened before the newer save, so the delete below targets a
        // row that has already been opened.
        Ui.layout(a);
        Thread.sleep(1100); // saved files are named by the second
        Recordings.record(a, R.id.audio_record_start_btn, new byte[]{2}, "00:01");
        Recordings.tap(a, R.id.audio_record_done_btn);
        // The newer recording is now at index 0, because saves go to the top.
        File second = new File(Recordings.saved(a)[0].filePath);
        assertEquals(2, Recordings.saved(a).length);

        // Row 1 is now the first, older recording. Only its file and entry may go, and the newer
        // one must remain as the single saved entry.
        Ui.row(a, Recordings.list(a), 1).findViewById(R.id.audio_record_info_item_delete_btn).performClick();
        Ui.idle();
        Recordings.confirm("确定要删除该录音?");
        Ui.layout(a);
        assertFalse(first.exists());
        assertTrue(second.exists());
        assertEquals(1, Recordings.saved(a).length);
        assertEquals(second.getAbsolutePath(), Recordings.saved(a)[0].filePath);
        assertEquals(1, Recordings.list(a).getAdapter().getItemCount());
    }

    @Test
    public void openingAnotherRowStopsThePlayingOne() throws Exception {
        Recordings.soundsLast3s();
        Activity a = Recordings.host();
        Recordings.record(a, R.id.audio_record_start_btn, new byte[]{1}, "00:01");
        Recordings.tap(a, R.id.audio_record_done_btn);
        Thread.sleep(1100); // saved files are named by the second
        Recordings.record(a, R.id.audio_record_start_btn, new byte[]{2}, "00:01");
        Recordings.tap(a, R.id.audio_record_done_btn);
        // The newest recording at row 0 is opened and started.
        Ui.row(a, Recordings.list(a), 0).findViewById(R.id.audio_record_info_item_info_layout).performClick();
        Ui.layout(a);
        RecyclerView.ViewHolder open = Recordings.list(a).findViewHolderForAdapterPosition(0);
        open.itemView.findViewById(R.id.audio_record_info_item_play_play_btn).performClick();
        // The holder's private mediaPlayer field is read by reflection, so the same player can be
        // checked after the other row opens.
        MediaPlayer player = ReflectionHelpers.getField(open, "mediaPlayer");
        assertTrue(player.isPlaying());

        Ui.row(a, Recordings.list(a), 1).findViewById(R.id.audio_record_info_item_info_layout).performClick();
        Ui.layout(a);
        // 1000 ms of idle time lets any delayed work from opening row 1 run before the first
        // player is checked.
        Ui.idleFor(1000);
        Ui.layout(a);
        assertFalse(player.isPlaying());
    }

    /** Closing the screen stops the open row's progress timer and releases its player. */
    @Test
    public void closingTheScreenStopsTheOpenRowAndReleasesItsPlayer() throws Exception {
        Recordings.soundsLast3s();
        Activity a = Recordings.host();
        Recordings.record(a, R.id.audio_record_start_btn, new byte[]{1}, "00:01");
        Recordings.tap(a, R.id.audio_record_done_btn);
        Ui.row(a, Recordings.list(a), 0).findViewById(R.id.audio_record_info_item_info_layout).performClick();
        Ui.layout(a);
        RecyclerView.ViewHolder open = Recordings.list(a).findViewHolderForAdapterPosition(0);
        // An open row holds a progress timer.
        assertNotNull(ReflectionHelpers.getField(open, "timer"));
        MediaPlayer player = ReflectionHelpers.getField(open, "mediaPlayer");

        // The recorder fragment is taken as the first one the host's manager lists. commitNow
        // removes it synchronously, so the checks that follow already see the row torn down.
        Fragment recorder = a.getFragmentManager().getFragments().get(0);
        a.getFragmentManager().beginTransaction().remove(recorder).commitNow();
        // A null timer and a player in the END state show that removing the fragment stopped the
        // row's timer and released its player.
        assertNull(ReflectionHelpers.getField(open, "timer"));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
