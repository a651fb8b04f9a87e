/*
 * Runs a whiteboard of paint pages alongside a screen recording that captures the whole display
 * with microphone audio. A tools fragment sends drawing commands to the current page fragment and
 * drives page navigation and the record button, while recordState tracks Stop, Record or Pause. A
 * recording builds an output path and timestamp, asks for screen-capture consent, and only in
 * onActivityResult attaches a virtual display to a MediaRecorder surface and starts a one-second
 * timer that shows elapsed time. Finishing stops the recorder, saves a snapshot of the page area
 * and passes both file paths to UploadingVideoActivity. IS_PAUSE and IS_STOP decide which recorder
 * calls are allowed to run.
 */
package com.lorlanor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zc.kmkit.file.KMFolderManager;
import com.zc.kmkit.util.KMPermission;
import com.zc.paintboard.PBPageFragment;
import com.zc.paintboard.data.PBBgInfo;
import com.zc.paintboard.data.PBPaintInfo;
import com.zc.paintboard.data.PBPaintPage;
import com.zc.screenrecord.data.ERSRecordState;
import com.zc.szoomclass.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class RecordingActivity2 extends Activity  {
    /**
     * Ties the screen-capture consent request to its answer in onActivityResult.
     */
    private static final int REQUEST_CODE = 520;
    private RSToolsFragment2 toolsFragment;
    private MediaProjectionManager projectionManager;
    /**
     * Starts as Stop. onRecordClick toggles it, and it returns to Stop on done or when capture
     * consent is refused.
     */
    private ERSRecordState recordState;
    private MediaRecorder mMediaRecorder;
    private VirtualDisplay virtualDisplay;
    private MediaProjection mediaProjection;
    /**
     * A new videoPath is built by each startRecord. createTime uses the "yyyy-MM-dd HH:mm:ss"
     * pattern and is sent with the upload.
     */
    private String videoPath,createTime;
    private FrameLayout contentLayout;
    /**
     * Created in startTimer on the main thread and receives the formatted time strings from the
     * timer thread.
     */
    public Handler handlerTimer;
    public Bitmap lastBitmap;
    private TextView timeTextView;
    private Timer timer;
    /**
     * Elapsed seconds, incremented by the timer thread. It is reset to 0 on done and on a pause
     * below Android N, so a resumed recording keeps counting.
     */
    public int second = 0;
    /**
     * Set to true once the recorder starts. stopMediaRecord only stops and releases the recorder
     * while it is true and then clears it, so a second call skips that part.
     */
    private boolean IS_STOP = true;
    String thumbnail;
    /**
     * Reused for every tick's time text and emptied before each one.
     */
    private StringBuilder builder = new StringBuilder();
    /**
     * True only between a real pause on Android N or later and the next resumeRecorder.
     */
    private boolean IS_PAUSE = false;

    private PBPageFragment curPageFragment;
    /**
     * Holds one fragment per page in page order. Fragments are created here but only attached when
     * first shown.
     */
    private List<PBPageFragment> pageFragmentList;
    private int curPageIndex;
    /**
     * Page data. An entry in pageList is loaded into the fragment with the same index.
     */
    private PBPaintInfo paintInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recording);
        // The tools fragment comes from the layout rather than being created here, and initData
        // needs it to be non-null.
        toolsFragment = (RSToolsFragment2) getFragmentManager().findFragmentById(R.id.rs_record_tools2);

        timeTextView = findViewById(R.id.rs_record_time_text);
        contentLayout = findViewById(R.id.rs_record_page_content);
        initData();
    }

    /**
     * paintInfo is null on every fresh creation, so one page is always created and shown at index
     * 0.
     */
    private void initData() {
        pageFragmentList = new ArrayList<>();
        recordState = ERSRecordState.Stop;


        toolsFragment.setOnRSToolsListener(toolsListener);

        if (paintInfo == null) {
            paintInfo = new PBPaintInfo();
            addNewPage();
            switchPageToIndex(0);
        }
    }

    /**
     * Callbacks from the tools fragment. Every drawing command is dropped while no page fragment
     * is current.
     */
    RSToolsFragment2.OnRSToolsListener toolsListener = new RSToolsFragment2.OnRSToolsListener() {
        @Override
        public void onDoneClick() {
            // Only a recording that is running or paused leads to an upload; in any other state
            // the screen just closes.
            if (recordState == ERSRecordState.Pause ||
                    recordState == ERSRecordState.Record) {
                recordState = ERSRecordState.Stop;
                // A paused recorder is resumed first, so stopMediaRecord stops an active recorder.
                if (IS_PAUSE) {
                    resumeRecorder();
                }
                if (timer != null) {
                    timer.cancel();
                }
                Intent intent1 = new Intent(RecordingActivity2.this, UploadingVideoActivity.class);
                intent1.putExtra("mergeFilepath", videoPath);
                // The thumbnail is taken before stopMediaRecord and finish, while the page views
                // are still on screen.
                intent1.putExtra("lastBitmap", getLastBitmap());
                intent1.putExtra("create_on", createTime);
                RecordingActivity2.this.second = 0;
                stopMediaRecord();
                RecordingActivity2.this.finish();
                startActivity(intent1);
            } else {
                RecordingActivity2.this.finish();
            }
        }

        @Override
        public void onClearPaintClick() {
            if (curPageFragment == null) { return; }
            curPageFragment.clearPaint();
        }

        @Override
        public void onClearAttachClick() {
            if (curPageFragment == null) { return; }
            curPageFragment.clearAttach();
        }

        @Override
        public void onPenColorChanged(int color) {
            if (curPageFragment == null) { return; }
            curPageFragment.setPenColor(color);
        }

        @Override
        public void onPenColorAlphaChanged(int alpha) {
            if (curPageFragment == null) { return; }
            curPageFragment.setPenColorAlpha(alpha);
        }

        @Override
        public void onEraserClick() {
            if (curPageFragment == null) { return; }
            curPageFragment.setEraserType();
        }

        @Override
        public void onEraserSizeChanged(int sizeRate) {
            if (curPageFragment == null) { return; }
            curPageFragment.setEraserSize(sizeRate);
        }

        @Override
        public void onPenTypeChanged(int penType) {
            if (curPageFragment == null) { return; }
            curPageFragment.setPenType(penType);
        }

        @Override
        public void onPenSizeChanged(int penSizeRate) {
            if (curPageFragment == null) { return; }
            curPageFragment.setPenSize(penSizeRate);
        }

        @Override
        public void onHandClick() {
            if (curPageFragment == null) { return; }
            curPageFragment.setInHandModel();
        }

        @Override
        public void onTextClick() {
            if (curPageFragment == null) { return; }
            curPageFragment.addText();
        }

        @Override
        public void onAddImage(String url) {
            if (curPageFragment == null) { return; }
            curPageFragment.addImage(url);
        }

        @Override
        public void onBgImgChanged(PBBgInfo bgInfo) {
            if (curPageFragment == null) { return; }
            curPageFragment.setBgImage(bgInfo);
        }

        @Override
        public void onPrevPageClick() {
            // Moving back from the first page gives -1, which the range check rejects.
            int pageIndex = curPageIndex - 1;
            if (pageIndex >= 0 && pageIndex < pageFragmentList.size()) {
                switchPageToIndex(pageIndex);
            }
        }

        @Override
        public void onNextPageClick() {
            // Moving past the last page adds a blank page first. For example, with 3 pages at
            // index 2, pageIndex 3 equals the size, so a fourth page is added and shown. There is
            // no upper limit.
            int pageIndex = curPageIndex + 1;
            if (pageIndex == pageFragmentList.size()) {
                addNewPage();
            }

            switchPageToIndex(pageIndex);
        }

        @Override
        public void onRecordClick() {
            // Both Stop and Pause go to Record. On Android N or later with a paused recorder, it
            // resumes and restarts the timer. Otherwise a fresh recording with a new file begins.
            switch (recordState) {
                case Stop:
                case Pause:
                    recordState = ERSRecordState.Record;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && IS_PAUSE) {
                        resumeRecorder();
                        startTimer();
                    } else {
                        startRecord();
                    }
                    break;
                case Record:
                    // Below Android N, pauseRecorder only shows a message, so the recorder is
                    // stopped and the seconds reset here, and the next record click starts a new
                    // file.
                    recordState = ERSRecordState.Pause;
                    if (!IS_PAUSE) {
                        pauseRecorder();
                        // A cancelled Timer cannot schedule again, which is why startTimer always
                        // builds a new one.
                        timer.cancel();
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        RecordingActivity2.this.second = 0;
                        stopMediaRecord();
                    }
                    break;
            }
            // The button is updated right away. onActivityResult sets it back to Stop if capture
            // consent is refused.
            toolsFragment.updateRecordBtnState(recordState);
        }
    };

    private void addNewPage() {
        PBPageFragment pageFragment = new PBPageFragment();
        pageFragmentList.add(pageFragment);
    }

    /**
     * An index at or beyond the list size is ignored. The previous page is hidden rather than
     * removed, so its fragment keeps its drawing. A page is added on its first visit and shown on
     * later visits.
     */
    private void switchPageToIndex(int pageIndex) {
        if (pageIndex < pageFragmentList.size()) {
            final PBPageFragment aPageFragment = pageFragmentList.get(pageIndex);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            if (curPageFragment != null && curPageFragment.isAdded()) {
                ft.hide(curPageFragment);
            }
            if (!aPageFragment.isAdded()) {
                ft.add(R.id.rs_record_page_content, aPageFragment);
            } else {
                ft.show(aPageFragment);
            }
            ft.commit();

            // commit only schedules the transaction, so loading the page data is delayed 200 ms so
            // it runs after the fragment is attached. This happens only when paintInfo has an
            // entry for this index.
            if (pageIndex < paintInfo.pageList.size()) {
                final PBPaintPage aPage = paintInfo.pageList.get(pageIndex);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        //刷新界面
                        aPageFragment.loadPageInfo(aPage);
                    }
                }, 200);
            }

            // The current page is updated at once, before the queued transaction runs, so tool
            // commands already go to the new fragment.
            curPageIndex = pageIndex;
            curPageFragment = aPageFragment;

            updateToolsState();
        }
    }

    private void updateToolsState() {
        // Receives the zero-based index and the page count. Only the previous button is limited,
        // because moving next can always add a page.
        toolsFragment.setPageNumText(curPageIndex, pageFragmentList.size());

        if (curPageIndex > 0) {
            toolsFragment.setPrevPageBtnEnable(true);
        } else {
            toolsFragment.setPrevPageBtnEnable(false);
        }
    }

    /**
     * Each recording gets a UUID-named .mp4 file in the folder from kmFolderPath. The file is
     * created up front, and an IOException there is ignored, so the capture request still follows.
     */
    private void startRecord() {
        videoPath = KMFolderManager.kmFolderPath(this) +
                File.separator + UUID.randomUUID().toString() + ".mp4";

        long createTimeMill = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        createTime = simpleDateFormat.format(createTimeMill);


        File file = new File(videoPath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
        }
        // On Android M or later it asks for the storage, microphone and camera groups. The label
        // list is matched to the group list by index.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissionName = new ArrayList<>();
            permissionName.add("访问数据");
            permissionName.add("使用麦克风");
            permissionName.add("使用相机");
            ArrayList<String> permissionGroups = new ArrayList<>();
            permissionGroups.add(Manifest.permission_group.STORAGE);
            permissionGroups.add(Manifest.permission_group.MICROPHONE);
            permissionGroups.add(Manifest.permission_group.CAMERA);

            KMPermission permission = KMPermission.getInstance(permissionName, permissionGroups);
            permission.requestPermission(RecordingActivity2.this);

        }


        // Only asks for consent. Recording actually begins in onActivityResult with REQUEST_CODE.
        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        Intent captureIntent = projectionManager.createScreenCaptureIntent();
        startActivityForResult(captureIntent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            // A refused consent puts the state back to Stop so the record button does not stay in
            // Record.
            if (resultCode == RESULT_OK) {
                mediaProjection = projectionManager.getMediaProjection(resultCode, data);
                if (mediaProjection == null) {
                    return;
                }
                DisplayMetrics metric = new DisplayMetrics();
                // Real metrics cover the full physical screen including system bars, so the video
                // matches the device resolution.
                getWindowManager().getDefaultDisplay().getRealMetrics(metric);
                int width = metric.widthPixels;
                int height = metric.heightPixels;
                // densityDpi is in dots per inch; a value of 0 ends here without recording.
                int screenDpi = metric.densityDpi;
                if (width == 0 || height == 0 || screenDpi == 0) {
                    return;
                }
                configMediaRecorder(width, height);
                // The recorder must be configured and prepared first, because a SURFACE video
                // source only has a valid getSurface() after prepare().
                // Android 14 refuses to capture for apps targeting it unless a callback is registered.
                mediaProjection.registerCallback(new MediaProjection.Callback() { }, null);
                virtualDisplay = mediaProjection.createVirtualDisplay("ScreenVirtual",
                        width, height, screenDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                        mMediaRecorder.getSurface(), null, null);

                super.onActivityResult(requestCode, resultCode, data);
                // Started only after the virtual display is drawing into the recorder's surface.
                mMediaRecorder.start();
                IS_STOP = true;
                // Counting goes on from the current value of second, which is 0 after a done or a
                // pre-N pause.
                startTimer();
            } else {
                recordState = ERSRecordState.Stop;
                toolsFragment.updateRecordBtnState(recordState);
            }
        }
    }

    /**
     * The setters follow MediaRecorder's required order: sources, then output format, then file
     * and encoders, then size and bitrate, then prepare. Calling them out of order throws
     * IllegalStateException.
     */
    private void configMediaRecorder(int w, int h) {
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setOutputFile(videoPath);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);


        mMediaRecorder.setVideoSize(w, h);
        // Gives 7 bits per pixel per second. For example, 1080x2340 gives 7 × 2,527,200 =
        // 17,690,400 bps, about 17.7 Mbps.
        mMediaRecorder.setVideoEncodingBitRate(7 * w * h);
        try {
            // A failed prepare is only printed, and onActivityResult continues.
            mMediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void stopMediaRecord() {
        if (mMediaRecorder != null && IS_STOP) {
            // Listeners are detached before stop. The recorder is then released and set to null,
            // so later calls skip this block.
            mMediaRecorder.setOnErrorListener(null);
            mMediaRecorder.setOnInfoListener(null);
            mMediaRecorder.setPreviewDisplay(null);
            mMediaRecorder.stop();
            IS_STOP = false;
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        // The virtual display and the projection are released on every call, even when the
        // recorder part was skipped.
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
        }
    }

    /**
     * Snapshots the page container through its drawing cache. createBitmap copies the cache before
     * it is disabled and recycled, so lastBitmap stays usable. The file name is fixed, so each
     * call overwrites the previous thumbnail.
     */
    public String getLastBitmap() {
        contentLayout.setDrawingCacheEnabled(true);
        contentLayout.buildDrawingCache(true);
        Bitmap bitmap = contentLayout.getDrawingCache();
        lastBitmap = Bitmap.createBitmap(bitmap);
        thumbnail = KMFolderManager.kmFolderPath(this) +
                File.separator + "thumnail.jpeg";
        contentLayout.setDrawingCacheEnabled(false);
        bitmap.recycle();
        try {
            MergingVideoClass.BitmapToFile(lastBitmap, thumbnail);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Returning from finally gives back the path even when writing the bitmap failed.
            return thumbnail;
        }
    }

    /**
     * Builds a new Timer on each call. Its task runs on the Timer's own thread, so text changes go
     * through handlerTimer, which is bound to the calling thread's looper.
     */
    @SuppressLint("HandlerLeak")
    public void startTimer() {

        timer = new Timer();
        handlerTimer = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeTextView.setText((CharSequence) msg.obj);
            }
        };
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The field is incremented before formatting, so the first tick, which runs with
                // no delay, shows 00:00:01.
                RecordingActivity2.this.second++;
                //显示全部为00：00：00格式
                int hour = second / 3600;
                int minter = second % 3600 / 60;
                // The local second shadows the field. For example, 3725 gives hour 1, minutes 125
                // / 60 = 2 and seconds 125 % 60 = 5, which prints "01:02:05". Hours are not capped
                // and just grow past two digits.
                int second = (RecordingActivity2.this.second % 3600) % 60;
                builder.delete(0, builder.length());
                if (hour < 10) {
                    builder.append("0" + hour + ":");
                } else {
                    builder.append(hour + ":");
                }
                if (minter < 10) {
                    builder.append("0" + minter + ":");
                } else {
                    builder.append(minter + ":");
                }
                if (second < 10) {
                    builder.append("0" + second);
                } else {
                    builder.append(second);
                }
                Message msg = Message.obtain();
                msg.obj = builder.toString();
                handlerTimer.sendMessage(msg);
            }
        };
        timeTextView.setVisibility(View.VISIBLE);
        // Runs the first tick at once and then every 1000 ms.
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * 暂停录制；Android N 以下不支持暂停，只给出提示
     */
    private void pauseRecorder() {

        // IS_PAUSE is set only when the recorder really paused. onDoneClick, onRecordClick and
        // onDestroy all check it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mMediaRecorder.pause();
            IS_PAUSE = true;
        } else {
            Toast.makeText(this, "您的硬件版本较低，不能使用暂停功能,已经结束录制了", Toast.LENGTH_LONG).show();
        }
    }

    private void resumeRecorder() {
        // Does nothing below Android N and leaves IS_PAUSE as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mMediaRecorder.resume();
            IS_PAUSE = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling and purging stop any further ticks from posting to the handler after
        // destruction.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (IS_PAUSE) {
            resumeRecorder();
        }
        // Also runs after onDoneClick has already stopped. IS_STOP is false then, so only the
        // display and projection release happen again.
        stopMediaRecord();
    }
}
