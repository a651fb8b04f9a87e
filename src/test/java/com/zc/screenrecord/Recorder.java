package com.zc.screenrecord;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.VideoView;

import com.zc.szoomclass.tools.ScreenCapture;
import com.zc.szoomclass.tools.Ui;

import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

/** Drives the screen recorders as the user and the device would. */
final class Recorder {
    private Recorder() {
    }

    /**
     * Taps record, allows screen capture on the system's prompt and, standing in for the capture
     * hardware, puts a few bytes in the file the recorder writes; returns that file.
     */
    static File start(Activity recorder) throws Exception {
        recorder.findViewById(R.id.rs_tools_record).performClick();
        ScreenCapture.allow(recorder);
        File video = newestMp4(recorder);
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        return video;
    }

    static File newestMp4(Activity a) {
        File[] files = new File(com.zc.kmkit.file.KMFolderManager.kmFolderPath(a)).listFiles((d, n) -> n.endsWith(".mp4"));
        assertNotNull(files);
        File newest = null;
        for (File f : files) {
            if (newest == null || f.lastModified() >= newest.lastModified()) {
                newest = f;
            }
        }
        assertNotNull(newest);
        return newest;
    }

    /** Opens the preview screen and lets its player report the video ready with durationMs. */
    static <T extends Activity> T preview(Class<T> cls, Intent intent, int durationMs) {
        T upload = Ui.open(cls, intent);
        Ui.layout(upload);
        VideoView player = upload.findViewById(R.id.id_videoview);
        shadowOf(player).setDuration(durationMs);
        shadowOf(player).getOnPreparedListener().onPrepared(null);
        Ui.idle();
        return upload;
    }
}
