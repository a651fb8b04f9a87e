/*
 * Tests the recorder activity's state rules and the upload screen's checks. Recordings are started
 * through Recorder.start, which answers the capture prompt and fills the output file. The timer
 * text is polled with TestSession.idleUntil because the count moves with real time. The upload
 * test starts the test server, stores the config, and uses an empty video file, expecting the
 * upload to be refused. After each test, closeScreens closes the screens that test opened.
 */
package com.zc.screenrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zc.kmkit.file.KMFolderManager;
import com.zc.screenrecord.data.ScreenConfig;
import com.zc.szoomclass.testsupport.TestSession;
import com.zc.szoomclass.tools.Ui;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The recorder's rules (record, pause, resume and done; the hh:mm:ss timer) and the upload
 * screen's (what it refuses to send, what a refused upload leaves).
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderRulesTest {

    @After
    public void closeScreens() {
        // Closes every screen opened, so later tests start with none.
        Ui.closeAll();
    }

    static RecordingActivity2 recorder() {
        // Laid out before use because its buttons are tapped and read directly.
        RecordingActivity2 r = Robolectric.buildActivity(RecordingActivity2.class).setup().get();
        Ui.layout(r);
        return r;
    }

    static int recordIcon(Activity r) {
        ImageButton b = r.findViewById(R.id.rs_tools_record);
        // Identifies the icon by the resource id its drawable was created from, which tells the
        // record icon from the pause icon.
        return shadowOf(b.getDrawable()).getCreatedFromResId();
    }

    static String time(Activity r) {
        // Returns the timer text as a String in hh:mm:ss form.
        return String.valueOf(((TextView) r.findViewById(R.id.rs_record_time_text)).getText());
    }

    @Test
    public void recordPauseAndResumeKeepOneFileAndOneRunningCount() throws Exception {
        RecordingActivity2 r = recorder();
        // Seeding second lets the first tick be checked as 01:02:05, which exercises the hour and
        // minute fields.
        r.second = 3724; // an hour, two minutes and four seconds in
        File video = Recorder.start(r);
        TestSession.idleUntil(() -> "01:02:05".equals(time(r)), 5000);
        assertEquals(R.mipmap.rs_bt_pause, recordIcon(r));

        r.findViewById(R.id.rs_tools_record).performClick(); // pause
        assertEquals(R.mipmap.rs_bt_record, recordIcon(r));
        Ui.idle();
        String paused = time(r);
        // Waits over a second of real time; text that has not changed afterwards shows the count
        // stops while paused.
        Thread.sleep(1300);
        Ui.idle();
        assertEquals(paused, time(r));

        // Clears the record of started activities, so the check below sees only what the resume
        // tap starts.
        Ui.forgetStarted(r);
        r.findViewById(R.id.rs_tools_record).performClick(); // resume: no new capture prompt, no new file
        assertNull(shadowOf(r).getNextStartedActivityForResult());
        assertEquals(R.mipmap.rs_bt_pause, recordIcon(r));
        // Takes the seconds field (characters 6 and 7) plus one. For example, a paused 01:02:06
        // expects 01:02:07.
        int next = Integer.parseInt(paused.substring(6)) + 1;
        TestSession.idleUntil(() -> time(r).equals(paused.substring(0, 6) + String.format("%02d", next)), 5000);
        // Still one .mp4 in the folder after resuming, so resuming did not start a second file.
        assertEquals(1, new File(KMFolderManager.kmFolderPath(r)).listFiles((d, n) -> n.endsWith(".mp4")).length);

        r.findViewById(R.id.rs_tools_done).performClick();
        Intent preview = TestSession.nextStarted(r, UploadVideoActivity.class);
        // Done hands the recorded file's path to the preview screen under mergeFilepath.
        assertEquals(video.getAbsolutePath(), preview.getStringExtra("mergeFilepath"));
    }

    @Test
    public void withoutARecordingDoneOnlyClosesAndARefusedCaptureRecordsNothing() {
        RecordingActivity2 r = recorder();
        r.findViewById(R.id.rs_tools_record).performClick();
        ShadowActivity.IntentForResult asked;
        // Skips other activities started for a result until the one with request code 520, the one
        // the refusal is sent to.
        do {
            asked = shadowOf(r).getNextStartedActivityForResult();
        } while (asked.requestCode != 520);
        shadowOf(r).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        Ui.idle();
        // After the refused prompt the timer stays invisible, so recording never began.
        assertEquals(View.INVISIBLE, r.findViewById(R.id.rs_record_time_text).getVisibility());

        // A second, fresh recorder that never records.
        RecordingActivity2 idle = recorder();
        Ui.forgetStarted(idle);
        idle.findViewById(R.id.rs_tools_done).performClick();
        assertTrue(idle.isFinishing());
        // Done with nothing recorded finishes without opening the preview.
        assertNull(shadowOf(idle).getNextStartedActivity());
    }

    /**
     * Builds the preview screen's intent: the video path, the thumbnail path and a creation-time
     * string.
     */
    static Intent previewIntent(File video, File thumbnail) {
        return new Intent(RuntimeEnvironment.getApplication(), UploadVideoActivity.class)
                .putExtra("mergeFilepath", video.getAbsolutePath())
                .putExtra("lastBitmap", thumbnail.getAbsolutePath())
                .putExtra("create_on", "2024-09-05 10:00:00");
    }

    @Test
    public void theUploadWaitsForATitleAndTheVideoLengthAndARefusedOneCanBeRetried() throws Exception {
        TestSession.startServer();
        // what the list screen stored from the tools tab
        ScreenConfig.getInstance().setValue("http://api.classroom.example", "stu-0001", "sch-0001");
        File km = new File(KMFolderManager.kmFolderPath(RuntimeEnvironment.getApplication()));
        File video = new File(km, "empty.mp4");
        video.createNewFile(); // nothing was captured
        File thumb = new File(km, "thumnail.jpeg");
        // A few bytes so the thumbnail file is not empty.
        Files.write(thumb.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});

        // Opened without Recorder.preview, so the player never reports a duration and the save is
        // refused for that reason even with a title.
        UploadVideoActivity notReady = Ui.open(UploadVideoActivity.class, previewIntent(video, thumb));
        ((EditText) notReady.findViewById(R.id.et_title)).setText("有标题");
        notReady.findViewById(R.id.tv_save).performClick();
        assertEquals("没能获取视频时长", ShadowToast.getTextOfLatestToast());

        // Here the player reports 3000 ms, so the missing title is the next thing refused.
        UploadVideoActivity upload = Recorder.preview(UploadVideoActivity.class, previewIntent(video, thumb), 3000);
        Button save = upload.findViewById(R.id.tv_save);
        save.performClick();
        assertEquals("视频的主题还没填写呢", ShadowToast.getTextOfLatestToast());
        // A refused save leaves the button's label as it was.
        assertEquals("保存", String.valueOf(save.getText()));

        ((EditText) upload.findViewById(R.id.et_title)).setText("空录屏");
        save.performClick();
        // With an empty video the upload fails; the button keeps its label and stays clickable, so
        // the upload can be tried again.
        Ui.waitCustomDialog("上传视频失败了");
        assertEquals("保存", String.valueOf(save.getText()));
        assertTrue(save.isClickable());
        Button back = upload.findViewById(R.id.tv_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals("关闭", String.valueOf(back.getText()));
        // nothing was stored, so back leads to recording again
        back.performClick();
        // The back tap must start the recorder.
        TestSession.nextStarted(upload, RecordingActivity2.class);
        assertFalse(video.length() > 0);
    }
}
