package com.syvemex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zc.szoomclass.DataManager.Manager.FileFolderManager;
import com.zc.szoomclass.R;
import com.zc.szoomclass.testsupport.TestSession;
import com.zc.szoomclass.tools.Ui;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Drives the audio recorder as the user and the microphone would. */
final class Recordings {
    private Recordings() {
    }

    /** Every sound the players open plays for 3 s. */
    static void soundsLast3s() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** A bare activity showing the recorder, as CAudioRecordFragment hosts it. */
    static Activity host() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(a);
        root.setId(View.generateViewId());
        a.setContentView(root);
        a.getFragmentManager().beginTransaction().add(root.getId(), new AudioRecordFragment()).commit();
        Ui.layout(a);
        return a;
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        Ui.layout(a);
    }

    static String time(Activity a) {
        return Ui.text(a.getWindow().getDecorView(), R.id.audio_record_time_text);
    }

    /**
     * Taps record (or re-record), lets the timer reach until (a time the screen did not show
     * before) while the microphone, standing in for the hardware, fills the take, and taps stop.
     */
    static void record(Activity a, int recordBtn, byte[] sound, String until) throws Exception {
        tap(a, recordBtn);
        File take = new File(FileFolderManager.tmpFolderPath(a), "test.aac");
        Files.write(take.toPath(), sound);
        TestSession.idleUntil(() -> until.equals(time(a)), 5000);
        tap(a, R.id.audio_record_stop_btn);
    }

    static RecyclerView list(Activity a) {
        return a.findViewById(R.id.audio_record_recycler);
    }

    static AudioRecordInfo[] saved(Activity a) throws Exception {
        File f = new File(FileFolderManager.docFolderPath(a), "audiorecord_info.txt");
        return new Gson().fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), AudioRecordInfo[].class);
    }

    static void confirm(String question) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(question, String.valueOf(((TextView) d.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText()));
        d.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Ui.idle();
    }
}
