/*
 * Exercises the essay answer on the fifth page of paper 0, reached by `essayPage` through four
 * page turns. The start button opens a popup menu, read by `menu`, that offers typed text, the
 * camera or audio recording. Pressing the start button again asks to cancel the answer. The camera
 * and recording are faked by writing the file the app will read: a JPEG at the temporary capture
 * path, or bytes at the record panel's file path. After submitting, the answer is read back from
 * `Papers.history()`. Seed copies with `ex-0003` turned into a second essay check that two essays
 * sharing one page fragment keep separate photos and recordings.
 */
package com.zc.szoomclass.exercise;

import static com.zc.szoomclass.exercise.Papers.click;
import static com.zc.szoomclass.exercise.Papers.next;
import static com.zc.szoomclass.exercise.Papers.page;
import static com.zc.szoomclass.exercise.Papers.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syvemex.AudioRecPanFragment;
import com.zc.szoomclass.DataManager.Manager.FileFolderManager;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Exercise.ExamPaperActivity;
import com.zc.szoomclass.testsupport.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/** Answer an essay question; a photo or a recording goes to the server as a file part named by the exercise. */
@RunWith(RobolectricTestRunner.class)
public class EssayAnswerTest {

    @Test
    public void aPhotoFromTheCameraIsKeptAndHandedIn() throws Exception {
        Papers.signIn();
        // The camera and audio paths need these permissions granted up front, or the app stops at
        // a permission request instead of launching the capture.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ExamPaperActivity paper = essayPage();
        View essay = page(paper);
        assertEquals("简答题", text(essay, R.id.exercise_page_type_textview));
        View startBtn = essay.findViewById(R.id.ex_essay_ans_start_btn);

        // typed text, then taken back
        click(startBtn);
        click(menu().findViewById(R.id.ex_essay_ans_option_text));
        EditText typed = essay.findViewById(R.id.ex_essay_ans_text);
        assertEquals(View.VISIBLE, typed.getVisibility());
        typed.setText("零下5摄氏度");
        // Once an answer mode is picked, the same start button turns into a cancel button.
        assertEquals("取消本次作答", text(essay, R.id.ex_essay_ans_start_btn));
        click(startBtn);
        // Cancelling asks for confirmation first; confirming resets the button and hides the text
        // field.
        assertEquals("确定取消本次作答?", Papers.dialogTitle());
        Papers.confirmDialog();
        assertEquals("开始作答", text(essay, R.id.ex_essay_ans_start_btn));
        assertEquals(View.GONE, typed.getVisibility());

        // a photo from the camera
        click(startBtn);
        click(menu().findViewById(R.id.ex_essay_ans_option_camera));
        // The camera is launched for a result, so its intent is taken from the started-for-result
        // queue rather than the plain started queue.
        ShadowActivity.IntentForResult camera = shadowOf(paper).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The file must exist at this path before the result is delivered, because the activity
        // reads the photo from there rather than from the returned intent.
        File photo = new File(FileFolderManager.tmpFolderPath(paper), "tmp_capture.jpg");
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", photo); // what the camera leaves
        shadowOf(paper).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // Idling lets the result handling load the photo before its visibility is checked.
        Papers.idle();
        assertEquals(View.VISIBLE, essay.findViewById(R.id.ex_essay_ans_image).getVisibility());
        assertEquals("取消本次作答", text(essay, R.id.ex_essay_ans_start_btn));

        View submit = paper.findViewById(R.id.exam_paper_submit_btn);
        click(submit);
        // The dialog here is the confirmation for unanswered exercises; it must be accepted for
        // the hand-in to proceed.
        Papers.confirmDialog(); // the other four are unanswered
        // The hand-in is treated as finished once the submit button becomes disabled, polling for
        // up to ten seconds.
        TestSession.idleUntil(() -> !submit.isEnabled(), 10000);

        // The essay is the only answered exercise, so it is expected as the first entry of the
        // newest record.
        JsonObject ans = Papers.history().get(0).getAsJsonObject().getAsJsonArray("exercises").get(0).getAsJsonObject();
        assertEquals("ex-0005", ans.get("exercise_gid").getAsString());
        assertTrue(ans.get("ansImageUrl").getAsString().endsWith(".jpg"));
        // A photo answer may carry `ansText` only as absent or JSON null, since the typed text was
        // cancelled earlier.
        assertFalse(ans.has("ansText") && !ans.get("ansText").isJsonNull());
    }

    @Test
    public void aRecordingIsHandedInAsAnAudioFilePart() throws Exception {
        Papers.signIn();
        ExamPaperActivity paper = essayPage();
        View essay = page(paper);
        click(essay.findViewById(R.id.ex_essay_ans_start_btn));
        click(menu().findViewById(R.id.ex_essay_ans_option_rec_audio));
        // Choosing recording shows the record panel inside the essay page.
        assertEquals(View.VISIBLE, essay.findViewById(R.id.ex_essay_ans_audio_record_pan_layout).getVisibility());
        click(essay.findViewById(R.id.audio_rec_pan_start_btn));
        click(essay.findViewById(R.id.audio_rec_pan_stop_btn));
        // The panel is a child fragment of the essay answer fragment, so it is looked up through
        // that fragment's child manager.
        AudioRecPanFragment pan = (AudioRecPanFragment) essayFragment(paper).getChildFragmentManager()
                .findFragmentById(R.id.ex_essay_ans_audio_record_pan);
        // The bytes stand for the recording; they are written after stop so that the upload reads
        // them from the panel's file path.
        try (FileOutputStream out = new FileOutputStream(pan.getFilePath())) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xF1, 0x50, (byte) 0x80}); // what the microphone left
        }

        View submit = paper.findViewById(R.id.exam_paper_submit_btn);
        click(submit);
        Papers.confirmDialog();
        TestSession.idleUntil(() -> !submit.isEnabled(), 10000);
        JsonObject ans = Papers.history().get(0).getAsJsonObject().getAsJsonArray("exercises").get(0).getAsJsonObject();
        assertEquals("ex-0005", ans.get("exercise_gid").getAsString());
        // The uploaded recording is expected under an `.aac` URL.
        assertTrue(ans.get("ansAudioUrl").getAsString().endsWith(".aac"));
    }

    @Test
    public void aCancelledAnswerIsGoneWhenThePageIsLeft() {
        Papers.signIn();
        ExamPaperActivity paper = essayPage();
        click(page(paper).findViewById(R.id.ex_essay_ans_start_btn));
        click(menu().findViewById(R.id.ex_essay_ans_option_text));
        ((EditText) page(paper).findViewById(R.id.ex_essay_ans_text)).setText("零下5摄氏度");
        // Going back one page and forward again rebuilds or reshows the essay page, which must
        // restore the typed text.
        click(paper.findViewById(R.id.exam_paper_prev_ex_btn));
        next(paper);
        assertEquals("零下5摄氏度", text(page(paper), R.id.ex_essay_ans_text));

        // The second press on the start button is now a cancel request, confirmed below.
        click(page(paper).findViewById(R.id.ex_essay_ans_start_btn));
        Papers.confirmDialog();
        click(paper.findViewById(R.id.exam_paper_prev_ex_btn));
        next(paper);
        // After cancelling and leaving the page, the text field stays hidden and the button is
        // back to its start label.
        assertEquals(View.GONE, page(paper).findViewById(R.id.ex_essay_ans_text).getVisibility());
        assertEquals("开始作答", text(page(paper), R.id.ex_essay_ans_start_btn));
    }

    @Test
    public void theCameraOpensOnceThePermissionIsGranted() {
        Papers.signIn();
        ExamPaperActivity paper = essayPage();
        click(page(paper).findViewById(R.id.ex_essay_ans_start_btn));
        click(menu().findViewById(R.id.ex_essay_ans_option_camera));
        // Without a granted permission, picking the camera must only request permissions; the
        // drained queue must not yet hold a capture intent.
        assertFalse(startedForResult(paper).contains(MediaStore.ACTION_IMAGE_CAPTURE)); // only the permission prompt
        String[] asked = shadowOf(paper).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.CAMERA));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // A fresh `int` array is all zeros, which equals `PackageManager.PERMISSION_GRANTED` for
        // every requested permission.
        int[] granted = new int[asked.length];
        // The result is delivered by hand with request code 1; the camera intent is expected only
        // after this callback.
        paper.onRequestPermissionsResult(1, asked, granted);
        Papers.idle();
        assertTrue(startedForResult(paper).contains(MediaStore.ACTION_IMAGE_CAPTURE));
    }

    /** Two essays on one page fragment, both answered by camera, each show their own photo. */
    @Test
    public void eachEssayKeepsItsOwnCameraPhoto() throws Throwable {
        // The seed is edited on a copy so that `ex-0003` becomes a second essay for this test
        // only.
        TestSession.withSeedCopy(EssayAnswerTest::thirdIsAnEssay, Collections.emptyMap(), () -> {
            Papers.signIn();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ExamPaperActivity paper = Papers.openPaper(0);
            Papers.start(paper);
            // Two page turns from the first page reach the third exercise, and two more reach the
            // fifth.
            next(paper);
            next(paper); // ex-0003
            takePhoto(paper, 8);
            next(paper);
            next(paper); // ex-0005
            takePhoto(paper, 4);
            click(paper.findViewById(R.id.exam_paper_prev_ex_btn));
            click(paper.findViewById(R.id.exam_paper_prev_ex_btn)); // ex-0003 again
            ImageView shown = page(paper).findViewById(R.id.ex_essay_ans_image);
            // Each photo gets a distinct width, 8 for `ex-0003` and 4 for `ex-0005`. A width of 8
            // shows that `ex-0003` kept its own photo and was not overwritten by the later one.
            assertEquals(8, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        });
    }

    /** Recording a second essay on the same page fragment leaves the first one's recording. */
    @Test
    public void aSecondEssaysRecordingLeavesTheFirst() throws Throwable {
        TestSession.withSeedCopy(EssayAnswerTest::thirdIsAnEssay, Collections.emptyMap(), () -> {
            Papers.signIn();
            ExamPaperActivity paper = Papers.openPaper(0);
            Papers.start(paper);
            next(paper);
            next(paper); // ex-0003
            record(paper, (byte) 1);
            next(paper);
            next(paper); // ex-0005
            record(paper, (byte) 2);

            View submit = paper.findViewById(R.id.exam_paper_submit_btn);
            click(submit);
            Papers.confirmDialog();
            TestSession.idleUntil(() -> !submit.isEnabled(), 10000);
            JsonArray answers = Papers.history().get(0).getAsJsonObject()
                    .getAsJsonArray("exercises");
            // Only the two essays are answered, so the record holds exactly two entries.
            assertEquals(2, answers.size());
            for (JsonElement e : answers) {
                JsonObject ans = e.getAsJsonObject();
                // The last byte identifies the recording: 1 for `ex-0003` and 2 for any other
                // entry, that is `ex-0005`.
                byte mark = (byte) ("ex-0003".equals(ans.get("exercise_gid").getAsString()) ? 1 : 2);
                // The uploaded file is fetched back from its URL so its full contents can be
                // compared with what was written for that essay.
                try (InputStream in = new URL(ans.get("ansAudioUrl").getAsString()).openStream()) {
                    assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xF1, mark}, in.readAllBytes());
                }
            }
        });
    }

    /** ex-0003, two pages before the essay ex-0005, made an essay too. */
    private static void thirdIsAnEssay(JsonObject seed) {
        // Index 2 is the third exercise in the first paper's list.
        seed.getAsJsonArray("test_papers").get(0).getAsJsonObject().getAsJsonArray("exercises").get(2)
                .getAsJsonObject().addProperty("type", 4);
    }

    /** Answers the essay on screen with a photo of this width from the camera. */
    private static void takePhoto(ExamPaperActivity paper, int width) throws Exception {
        click(page(paper).findViewById(R.id.ex_essay_ans_start_btn));
        click(menu().findViewById(R.id.ex_essay_ans_option_camera));
        ShadowActivity.IntentForResult camera = shadowOf(paper).getNextStartedActivityForResult();
        // The same capture path is reused for each photo, so the file is rewritten before each
        // result is delivered.
        File photo = new File(FileFolderManager.tmpFolderPath(paper), "tmp_capture.jpg");
        // what the camera leaves
        ImageIO.write(new BufferedImage(width, 6, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(paper).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        Papers.idle();
    }

    /** Answers the essay on screen with a recording that ends in mark. */
    private static void record(ExamPaperActivity paper, byte mark) throws Exception {
        click(page(paper).findViewById(R.id.ex_essay_ans_start_btn));
        click(menu().findViewById(R.id.ex_essay_ans_option_rec_audio));
        click(page(paper).findViewById(R.id.audio_rec_pan_start_btn));
        click(page(paper).findViewById(R.id.audio_rec_pan_stop_btn));
        AudioRecPanFragment pan = (AudioRecPanFragment) essayFragment(paper).getChildFragmentManager()
                .findFragmentById(R.id.ex_essay_ans_audio_record_pan);
        // The file is written after the stop click, at the path the panel reports for this
        // recording.
        try (FileOutputStream out = new FileOutputStream(pan.getFilePath())) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xF1, mark}); // what the microphone left
        }
    }

    private static List<String> startedForResult(Activity a) {
        List<String> actions = new ArrayList<>();
        // The started-for-result queue is drained completely, so every queued launch is collected
        // and a later call starts from an empty queue.
        for (ShadowActivity.IntentForResult i = shadowOf(a).getNextStartedActivityForResult(); i != null;
                i = shadowOf(a).getNextStartedActivityForResult()) {
            actions.add(i.intent.getAction());
        }
        return actions;
    }

    private static ExamPaperActivity essayPage() {
        ExamPaperActivity paper = Papers.openPaper(0);
        Papers.start(paper);
        // Four turns from the first page land on the fifth, the essay `ex-0005`.
        for (int i = 0; i < 4; i++) {
            next(paper);
        }
        return paper;
    }

    private static Fragment essayFragment(ExamPaperActivity paper) {
        for (Fragment f : paper.getFragmentManager().getFragments()) {
            // The page fragment on screen is picked as the one that is added, not hidden, and has
            // an exercise type view. Its child essay answer fragment is then returned. The result
            // is null when no page matches.
            if (f.isAdded() && !f.isHidden() && f.getView() != null && f.getView().findViewById(R.id.exercise_page_type_textview) != null) {
                return f.getChildFragmentManager().findFragmentById(R.id.exercise_page_essay_ans_fragment);
            }
        }
        return null;
    }

    private static View menu() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup must still be showing; otherwise a stale popup from an earlier step would be
        // read.
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }
}
