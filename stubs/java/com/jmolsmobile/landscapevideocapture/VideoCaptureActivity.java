// Stand-in for LandscapeVideoCamera (com.jmolsmobile.landscapevideocapture), written from the app's calls.
package com.jmolsmobile.landscapevideocapture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jmolsmobile.landscapevideocapture.configuration.CaptureConfiguration;
import com.jmolsmobile.landscapevideocapture.configuration.PredefinedCaptureConfigurations;

import java.util.Locale;

/**
 * Records a video with the device camera into the file named by EXTRA_OUTPUT_FILENAME, as the
 * CaptureConfiguration in EXTRA_CAPTURE_CONFIGURATION says, and returns RESULT_OK with that file
 * name in the same extra. A device without a camera records nothing and returns RESULT_OK at once;
 * a camera that fails, or leaving before recording, returns RESULT_CANCELED.
 */
public class VideoCaptureActivity extends Activity implements SurfaceHolder.Callback {
    public static final String EXTRA_CAPTURE_CONFIGURATION = "com.jmolsmobile.extracaptureconfiguration";
    public static final String EXTRA_OUTPUT_FILENAME = "com.jmolsmobile.extraoutputfilename";

    private CaptureConfiguration configuration;
    private String outputFilename;

    private Camera camera;
    private MediaRecorder recorder;
    private SurfaceHolder surfaceHolder;
    private Button recordButton;
    private TextView timerView;
    private long recordStart;
    private boolean recorded;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            long secs = (SystemClock.elapsedRealtime() - recordStart) / 1000;
            timerView.setText(String.format(Locale.US, "%02d:%02d", secs / 60, secs % 60));
            handler.postDelayed(this, 500);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configuration = (CaptureConfiguration) getIntent().getSerializableExtra(EXTRA_CAPTURE_CONFIGURATION);
        if (configuration == null) {
            configuration = new CaptureConfiguration(PredefinedCaptureConfigurations.CaptureResolution.RES_480P,
                    PredefinedCaptureConfigurations.CaptureQuality.LOW, -1, -1, true);
        }
        outputFilename = getIntent().getStringExtra(EXTRA_OUTPUT_FILENAME);

        // With no camera, or no output name, this stub records nothing and returns RESULT_OK. The
        // library differs: it picks a default file name when none is given, and it reports a
        // missing camera with its own error result.
        if (Camera.getNumberOfCameras() == 0 || outputFilename == null) {
            // nothing to record with: hand the (untouched) output file back
            finishWithResult(RESULT_OK);
            return;
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        SurfaceView preview = new SurfaceView(this);
        root.addView(preview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        timerView = new TextView(this);
        timerView.setTextColor(Color.WHITE);
        timerView.setVisibility(configuration.getShowTimer() ? TextView.VISIBLE : TextView.GONE);
        root.addView(timerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        recordButton = new Button(this);
        recordButton.setText("录制");
        recordButton.setOnClickListener(v -> {
            if (recorder == null) startRecording();
            else stopRecording();
        });
        root.addView(recordButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
        preview.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            releaseCamera();
            // Where the library reports a camera failure with its own error result and message,
            // this stub returns RESULT_CANCELED, and it does the same when the recorder fails to
            // start.
            finishWithResult(RESULT_CANCELED);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (recorder != null) stopRecording();
        releaseCamera();
    }

    private void startRecording() {
        if (camera == null) return;
        try {
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoSize(configuration.getVideoWidth(), configuration.getVideoHeight());
            recorder.setVideoFrameRate(CaptureConfiguration.FRAME_RATE);
            recorder.setVideoEncodingBitRate(configuration.getVideoBitrate());
            if (configuration.getMaxCaptureDuration() > 0) recorder.setMaxDuration(configuration.getMaxCaptureDuration());
            if (configuration.getMaxCaptureFileSize() > 0) recorder.setMaxFileSize(configuration.getMaxCaptureFileSize());
            recorder.setOnInfoListener((mr, what, extra) -> {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
                        || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                    stopRecording();
                }
            });
            recorder.setOutputFile(outputFilename);
            recorder.setPreviewDisplay(surfaceHolder.getSurface());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            releaseRecorder();
            finishWithResult(RESULT_CANCELED);
            return;
        }
        recordStart = SystemClock.elapsedRealtime();
        recordButton.setText("停止");
        if (configuration.getShowTimer()) handler.post(timerTick);
    }

    private void stopRecording() {
        handler.removeCallbacks(timerTick);
        try {
            recorder.stop();
            recorded = true;
        } catch (RuntimeException e) {
            // stopped before any frame was written: the file holds no video
        }
        releaseRecorder();
        releaseCamera();
        // The library first shows the recorded clip with buttons to accept it or record again
        // before it returns. This stub finishes as soon as recording stops.
        finishWithResult(recorded ? RESULT_OK : RESULT_CANCELED);
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException ignored) {
            }
            camera.release();
            camera = null;
        }
    }

    private void finishWithResult(int resultCode) {
        if (isFinishing()) return;
        Intent data = new Intent();
        data.putExtra(EXTRA_OUTPUT_FILENAME, outputFilename);
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (recorder != null) {
            stopRecording();
            return;
        }
        finishWithResult(RESULT_CANCELED);
    }
}
