/*
 * End-to-end tests of the recordings list against the test server started before each test.
 * openIndex builds the list screen from an intent and waits until both the adapter and
 * screenRecordList hold the expected row count. bubbleAction drives the menu that a long press
 * opens. One test plays, renames and deletes the listed recording. The other records from the
 * list, previews, uploads and comes back to a list with one more row.
 */
package com.zc.screenrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zc.kmkit.file.KMFolderManager;
import com.zc.szoomclass.testsupport.TestSession;
import com.zc.szoomclass.tools.Ui;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import space.sye.z.library.RefreshRecyclerView;

/**
 * The teaching tools' screen recordings of stu01, listed, renamed and deleted through
 * ScreenRecord/GetPersonalList, Update and Delete, and a new one recorded and uploaded through
 * ScreenRecord/Add on the base URL the tools tab hands over.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecordJobTest {

    @After
    public void closeScreens() {
        Ui.closeAll();
    }

    @Before
    public void server() {
        TestSession.startServer();
    }

    /** As the tools tab starts the list: the user, school and base URL the home screen gave it. */
    static Intent indexIntent() {
        Bundle userMsg = new Bundle();
        userMsg.putString("user_gid", "stu-0001");
        userMsg.putString("school_gid", "sch-0001");
        userMsg.putString("base_url", "http://api.classroom.example");
        return new Intent(RuntimeEnvironment.getApplication(), ScreenRecordIndexActivity.class).putExtra("userMsg", userMsg);
    }

    static RecyclerView list(Activity index) {
        // RefreshRecyclerView wraps a RecyclerView, and real() returns the inner one whose adapter
        // is counted.
        return ((RefreshRecyclerView) index.findViewById(R.id.screen_recycler_view)).real();
    }

    static ScreenRecordIndexActivity openIndex(Intent intent, int rows) {
        ScreenRecordIndexActivity index = Robolectric.buildActivity(ScreenRecordIndexActivity.class, intent).setup().get();
        RecyclerView rv = list(index);
        // Waits on both the adapter and screenRecordList, since the tests read rows from either;
        // the 20 s limit covers the server round trip.
        TestSession.idleUntil(() -> rv.getAdapter().getItemCount() == rows && index.screenRecordList.size() == rows, 20000);
        // Lays the screen out after the data arrives so the rows have views to tap.
        Ui.layout(index);
        return index;
    }

    /** Long-presses the row and taps one of the bubble's buttons. */
    static void bubbleAction(ScreenRecordIndexActivity index, int position, int button) {
        Ui.row(index, list(index), position).performLongClick();
        Ui.idle();
        // The bubble is the latest dialog; the button id picks rename or delete.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        Ui.idle();
    }

    @Test
    public void myRecordingsAreListedPlayedRenamedAndDeleted() {
        ScreenRecordIndexActivity index = openIndex(indexIntent(), 1);
        View first = Ui.row(index, list(index), 0);
        assertEquals("我的第一段录屏", Ui.text(first, R.id.title_item));

        // tap: the detail screen downloads the video into the video folder and plays it
        first.performClick();
        // The tap only records a start; the detail screen is then built from that intent
        // explicitly.
        Intent play = TestSession.nextStarted(index, SRIndexListDetailActivity.class);
        SRIndexListDetailActivity detail = Ui.open(SRIndexListDetailActivity.class, play);
        assertEquals("我的第一段录屏", Ui.text(detail.getWindow().getDecorView(), R.id.tv_title));
        // The download is expected under this name in the video folder.
        File local = new File(KMFolderManager.videoFolderPath(detail), "my_record.mp4");
        // The progress bar going away marks the end of the download; a non-empty file then
        // confirms it.
        TestSession.idleUntil(() -> detail.findViewById(R.id.res_player_progressbar).getVisibility() == View.GONE, 20000);
        assertTrue(local.length() > 0);

        // rename through the bubble
        bubbleAction(index, 0, R.id.btn_editname);
        // Rename is started for a result. The test runs it and then hands the result back by hand.
        ShadowActivity.IntentForResult rename = Ui.startedForResult(index, UpdateVideoTitleActivity.class);
        UpdateVideoTitleActivity edit = Robolectric.buildActivity(UpdateVideoTitleActivity.class, rename.intent).setup().get();
        ((EditText) edit.findViewById(R.id.editTitle)).setText("有理数复习");
        edit.findViewById(R.id.sure_btn).performClick();
        TestSession.idleUntil(edit::isFinishing, 20000);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The child's result is delivered to the list manually with the same intent that started
        // it.
        shadowOf(index).receiveResult(rename.intent, Activity.RESULT_OK, null);
        // The list reloads after the result; the title is checked first in the data, then in the
        // row.
        TestSession.idleUntil(() -> index.screenRecordList.size() == 1 && "有理数复习".equals(index.screenRecordList.get(0).getTitle()), 20000);
        assertEquals("有理数复习", Ui.text(Ui.row(index, list(index), 0), R.id.title_item));

        // delete through the bubble
        bubbleAction(index, 0, R.id.btn_delete);
        // Confirms the dialog by tapping its positive button.
        Ui.tapPositive(Ui.waitCustomDialog("已经删除掉您选的视频啦。"));
        TestSession.idleUntil(() -> index.screenRecordList.isEmpty() && list(index).getAdapter().getItemCount() == 0, 20000);
        // Reopening expects zero rows, so the deletion holds on a fresh load too.
        openIndex(indexIntent(), 0);
    }

    @Test
    public void aWhiteboardScreencastIsRecordedAndUploaded() throws Exception {
        ScreenRecordIndexActivity index = openIndex(indexIntent(), 1);
        index.findViewById(R.id.btn_create_screen).performClick();
        // Create closes the list and opens the recorder.
        assertTrue(index.isFinishing());
        Intent create = TestSession.nextStarted(index, RecordingActivity2.class);

        RecordingActivity2 recorder = Robolectric.buildActivity(RecordingActivity2.class, create).setup().get();
        Ui.layout(recorder);
        File video = Recorder.start(recorder);
        TextView timer = recorder.findViewById(R.id.rs_record_time_text);
        // Waits for the first timer tick before tapping done.
        TestSession.idleUntil(() -> "00:00:01".equals(String.valueOf(timer.getText())), 5000);
        recorder.findViewById(R.id.rs_tools_done).performClick();
        assertTrue(recorder.isFinishing());
        Intent preview = TestSession.nextStarted(recorder, UploadVideoActivity.class);
        assertEquals(video.getAbsolutePath(), preview.getStringExtra("mergeFilepath"));
        // Done also leaves a non-empty thumbnail at the path in lastBitmap.
        assertTrue(new File(preview.getStringExtra("lastBitmap")).length() > 0);

        // The player reports 6000 ms, and the new list row later shows the same duration.
        UploadVideoActivity upload = Recorder.preview(UploadVideoActivity.class, preview, 6000);
        ((EditText) upload.findViewById(R.id.et_title)).setText("三角形面积讲解");
        upload.findViewById(R.id.tv_save).performClick();
        Ui.waitCustomDialog("您已经成功上传视频啦");
        // The screen finishes on its own after the success dialog, so time is advanced before that
        // is checked.
        Ui.idleFor(2000);
        assertTrue(upload.isFinishing());
        // A successful upload removes the local video.
        assertFalse(video.exists());
        Intent back = TestSession.nextStarted(upload, ScreenRecordIndexActivity.class);

        // Two rows now, with the new upload first.
        ScreenRecordIndexActivity after = openIndex(back, 2);
        assertEquals("三角形面积讲解", after.screenRecordList.get(0).getTitle());
        assertEquals(6000f, after.screenRecordList.get(0).getDuration(), 0f);
        // The creation time given to the preview comes back in the listed row.
        assertEquals(preview.getStringExtra("create_on"), after.screenRecordList.get(0).getCreate_on());
        assertNotNull(after.screenRecordList.get(0).getThumbnail());
    }
}
