/*
 * Covers stu01's workspace screen recordings: listing, playing, sharing and deleting one, then
 * recording a whiteboard screencast and uploading it. Each test opens the workspace, switches to
 * the recordings input, and waits until the list's adapter reports the expected row count. Screens
 * started along the way are found through the intents they were started with and are then opened
 * with those intents, so each step sees exactly what the previous screen passed on. The @After
 * hook closes the screens after each test.
 */
package com.lorlanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.zc.kmkit.file.KMFolderManager;
import com.zc.szoomclass.Enum.EResShareCategory;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Room.CWorkSpaceActivity;
import com.zc.szoomclass.UI.Course.Share.CResShareActivity;
import com.zc.szoomclass.testsupport.TestSession;
import com.zc.szoomclass.tools.ScreenCapture;
import com.zc.szoomclass.tools.Ui;
import com.zc.szoomclass.tools.Workspace;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import space.sye.z.library.RefreshRecyclerView;

/**
 * The workspace's screen recordings (input 16) of stu01, listed, played, shared and
 * deleted through api.screenrecord.example, and a whiteboard screencast recorded there and
 * uploaded to api.screenshare.example after the share window.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceRecordingJobTest {

    /**
     * Runs after every test, including failing ones.
     */
    @After
    public void closeScreens() {
        Ui.closeAll();
    }

    /**
     * Switches the workspace to the screen-record input first, because the recycler view looked up
     * next belongs to that input.
     */
    static RefreshRecyclerView recordings(CWorkSpaceActivity ws) {
        Workspace.tapInput(ws, R.id.cinput_function_screen_record);
        return ws.findViewById(R.id.screen_recycler_view);
    }

    /**
     * Polls for up to 20000 ms until an adapter is set and its count equals n exactly; n = 0 is
     * used after a delete to wait for an empty list. The layout pass afterwards lets rows be read.
     */
    static void waitRows(CWorkSpaceActivity ws, RecyclerView rv, int n) {
        TestSession.idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n, 20000);
        Ui.layout(ws);
    }

    @Test
    public void myRecordingsAreListedPlayedSharedAndDeleted() {
        CWorkSpaceActivity ws = Workspace.open();
        RecyclerView rv = recordings(ws).real();
        waitRows(ws, rv, 1);
        View row = Ui.row(ws, rv, 0);
        assertEquals("我的第一段录屏", Ui.text(row, R.id.title_item));

        Ui.forgetStarted(ws);
        // Tapping the row must start BroadcastActivity; the captured intent is then opened to
        // check the player's title and download.
        row.performClick();
        Intent play = TestSession.nextStarted(ws, BroadcastActivity.class);
        BroadcastActivity player = Ui.open(BroadcastActivity.class, play);
        assertEquals("我的第一段录屏", Ui.text(player.getWindow().getDecorView(), R.id.tv_title));
        // The player's progress bar turning GONE within 20000 ms marks the end of loading;
        // my_record.mp4 in the video folder must then be non-empty.
        TestSession.idleUntil(() -> player.findViewById(R.id.res_player_progressbar).getVisibility() == View.GONE, 20000);
        File local = new File(KMFolderManager.videoFolderPath(player), "my_record.mp4");
        assertTrue(local.length() > 0);

        // Sharing passes the RecordScreen category and the absolute path of the file just
        // downloaded, so the share screen reuses the local copy.
        Ui.row(ws, rv, 0).findViewById(R.id.iv_share).performClick();
        ShadowActivity.IntentForResult share = Ui.startedForResult(ws, CResShareActivity.class);
        assertEquals(EResShareCategory.RecordScreen.getValue(), share.intent.getIntExtra("share_res_category", -1));
        assertEquals(local.getAbsolutePath(), share.intent.getStringExtra("screen_record_path"));

        // After the delete message shows, the list must drop back to zero rows.
        Ui.row(ws, rv, 0).findViewById(R.id.iv_delete).performClick();
        Ui.waitCustomDialog("已经删除掉您选的视频啦");
        waitRows(ws, rv, 0);
    }

    @Test
    public void aWhiteboardScreencastIsRecordedSharedAndUploaded() throws Exception {
        CWorkSpaceActivity ws = Workspace.open();
        RefreshRecyclerView list = recordings(ws);
        waitRows(ws, list.real(), 1);
        // The list is first confirmed to hold its one existing row, so the count of 2 after the
        // upload proves a new entry was added.
        ws.findViewById(R.id.createRecordBtn).performClick();
        Intent create = TestSession.nextStarted(ws, RecordingActivity2.class);

        // The recorder is built by hand from the captured intent, so it receives the same extras
        // the workspace passed.
        RecordingActivity2 recorder = Robolectric.buildActivity(RecordingActivity2.class, create).setup().get();
        Ui.layout(recorder);
        File video = start(recorder);
        // "Done" must hand the recorded file's absolute path to the upload screen as
        // "mergeFilepath".
        recorder.findViewById(R.id.rs_tools_done).performClick();
        Intent preview = TestSession.nextStarted(recorder, UploadingVideoActivity.class);
        assertEquals(video.getAbsolutePath(), preview.getStringExtra("mergeFilepath"));

        UploadingVideoActivity upload = Ui.open(UploadingVideoActivity.class, preview);
        Ui.layout(upload);
        VideoView player = upload.findViewById(R.id.id_videoview);
        // The test gives the shadow VideoView a 4000 ms duration and calls its registered prepared
        // listener itself, so the upload screen sees a prepared video.
        shadowOf(player).setDuration(4000);
        shadowOf(player).getOnPreparedListener().onPrepared(null);
        ((EditText) upload.findViewById(R.id.et_title)).setText("数轴画法");
        Button save = upload.findViewById(R.id.tv_save);
        save.performClick();
        ShadowActivity.IntentForResult share = Ui.startedForResult(upload, CResShareActivity.class);
        assertEquals(EResShareCategory.RecordScreen.getValue(), share.intent.getIntExtra("share_res_category", -1));
        assertEquals(video.getAbsolutePath(), share.intent.getStringExtra("screen_record_path"));
        // the upload starts when the share window closes, whatever it answers
        shadowOf(upload).receiveResult(share.intent, Activity.RESULT_CANCELED, null);
        // The upload is finished when the back button shows "关闭"; the save button must then read
        // "已保存".
        Button back = upload.findViewById(R.id.tv_back);
        TestSession.idleUntil(() -> back.getVisibility() == View.VISIBLE && "关闭".contentEquals(back.getText()), 20000);
        assertEquals("已保存", String.valueOf(save.getText()));

        // A forced refresh reloads the list from the server; the new recording must be first, with
        // the title typed on the upload screen.
        list.autoRefresh(true);
        waitRows(ws, list.real(), 2);
        assertEquals("数轴画法", Ui.text(Ui.row(ws, list.real(), 0), R.id.title_item));
    }

    /** Taps record, allows screen capture, and stands in for the capture hardware's bytes. */
    static File start(Activity recorder) throws Exception {
        // Recording starts only after screen capture is allowed, and the file is expected to
        // appear in the km folder at that point.
        recorder.findViewById(R.id.rs_tools_record).performClick();
        ScreenCapture.allow(recorder);
        // Exactly one .mp4 file must exist. If the folder is missing, listFiles returns null and
        // the length check fails with a NullPointerException.
        File[] mp4 = new File(KMFolderManager.kmFolderPath(recorder)).listFiles((d, n) -> n.endsWith(".mp4"));
        assertEquals(1, mp4.length);
        // Twelve fixed bytes are written so that the recorded file is non-empty.
        Files.write(mp4[0].toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        TextView timer = recorder.findViewById(R.id.rs_record_time_text);
        // Waits up to 5000 ms for the timer to read "00:00:01", so the recording has been running
        // for at least a second before the caller taps "done".
        TestSession.idleUntil(() -> "00:00:01".contentEquals(timer.getText()), 5000);
        return mp4[0];
    }
}
