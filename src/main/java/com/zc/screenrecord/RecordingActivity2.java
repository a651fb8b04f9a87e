/*
 * Runs a screen-recording session over a paged drawing board. The tools fragment's listener
 * forwards drawing actions to the visible page fragment and drives a Stop, Record and Pause state
 * machine. Starting a recording creates the output file, asks for capture consent, and, once
 * consent arrives in onActivityResult, mirrors the screen through a virtual display into a
 * MediaRecorder while a timer updates the elapsed-time label. Finishing stops the recorder, saves
 * a snapshot of the board as a thumbnail, and hands the video path, thumbnail path and start time
 * to the upload screen.
 */
package com.zc.screenrecord;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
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

import com.lorlanor.MergingVideoClass;
import com.zc.kmkit.file.KMFolderManager;
import com.zc.kmkit.util.KMPermission;
import com.zc.paintboard.PBPageFragment;
import com.zc.paintboard.data.PBBgInfo;
import com.zc.paintboard.data.PBPaintInfo;
import com.zc.paintboard.data.PBPaintPage;
import com.zc.screenrecord.data.ERSRecordState;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class RecordingActivity2 extends Activity {

    private RSToolsFragment toolsFragment;
    private FrameLayout contentLayout;
    private TextView timeTextView;

    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private MediaRecorder mMediaRecorder;
    private VirtualDisplay virtualDisplay;
    private ERSRecordState recordState;
    /**
     * Holds the board snapshot taken by getLastBitmap; thumbnail holds the path it is written to.
     */
    public Bitmap lastBitmap;
    String thumbnail;
    private Timer timer;
    private String videoPath;
    /**
     * Elapsed recording seconds; it is not reset on pause, so a resumed recording keeps counting
     * from where it stopped.
     */
    public int second = 0;
    /**
     * Reused by every timer tick to build the label text, which is handed on as a separate String.
     */
    private StringBuilder builder = new StringBuilder();
    public Handler handlerTimer;
    private String createTime;
    private PBPaintInfo paintInfo;
    /**
     * Page fragments in page order; an index here is meant to match the same index in
     * paintInfo.pageList.
     */
    private List<PBPageFragment> pageFragmentList;
    private PBPageFragment curPageFragment;
    private int curPageIndex;
    /**
     * True only between a successful pauseRecorder and the next resumeRecorder, which are both
     * limited to API 24 and up.
     */
    private boolean IS_PAUSE = false;
    /**
     * Marks the screen-capture consent result in onActivityResult.
     */
    private final int REQUEST_CODE = 520;
    /**
     * Set true once the recorder is started; stopMediaRecord clears it so a later call does not
     * stop the recorder a second time.
     */
    private boolean IS_STOP = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rs_record);

        // Looked up before initData, which registers the listener on it.
        toolsFragment = (RSToolsFragment) getFragmentManager().findFragmentById(R.id.rs_record_tools);
        timeTextView = (TextView) findViewById(R.id.rs_record_time_text);
        contentLayout = (FrameLayout) findViewById(R.id.rs_record_page_content);

        initData();
    }

    private void initData() {
        pageFragmentList = new ArrayList<>();
        recordState = ERSRecordState.Stop;
        toolsFragment.setOnRSToolsListener(toolsListener);
        // paintInfo is always null on a new instance, so the board starts with one blank page that
        // is shown straight away.
        if (paintInfo == null) {
            paintInfo = new PBPaintInfo();
            addNewPage();
            switchPageToIndex(0);
        }
    }

    private void addNewPage() {
        PBPageFragment fragment = new PBPageFragment();
        pageFragmentList.add(fragment);
    }

    /**
     * Out-of-range indexes are ignored; otherwise the current page is hidden and the target is
     * added on first use or shown again.
     */
    private void switchPageToIndex(int index) {
        if (index >= pageFragmentList.size()) {
            return;
        }
        final PBPageFragment aPageFragment = pageFragmentList.get(index);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        if (curPageFragment != null && curPageFragment.isAdded()) {
            transaction.hide(curPageFragment);
        }
        if (!aPageFragment.isAdded()) {
            transaction.add(R.id.rs_record_page_content, aPageFragment);
        } else {
            transaction.show(aPageFragment);
        }
        transaction.commit();

        // commit only schedules the transaction, so any saved page content is loaded 200 ms later
        // rather than at once.
        if (index < paintInfo.pageList.size()) {
            final PBPaintPage aPage = paintInfo.pageList.get(index);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    aPageFragment.loadPageInfo(aPage);
                }
            }, 200);
        }
        curPageIndex = index;
        curPageFragment = aPageFragment;
        updateToolsState();
    }

    private void updateToolsState() {
        // Passes the zero-based index with the page count; the previous button is enabled only
        // past the first page.
        toolsFragment.setPageNumText(curPageIndex, pageFragmentList.size());
        if (curPageIndex > 0) {
            toolsFragment.setPrevPageBtnEnable(true);
        } else {
            toolsFragment.setPrevPageBtnEnable(false);
        }
    }

    RSToolsFragment.OnRSToolsListener toolsListener = new RSToolsFragment.OnRSToolsListener() {
        @Override
        public void onDoneClick() {
            // While a recording is running or paused, the board is captured and the recording is
            // closed before moving to the upload screen; otherwise Done just closes.
            if (recordState == ERSRecordState.Pause
                    || recordState == ERSRecordState.Record) {
                recordState = ERSRecordState.Stop;
                if (IS_PAUSE) {
                    resumeRecorder();
                }

                if(timer!=null) {
                    timer.cancel();
                }
                Intent intent = new Intent(RecordingActivity2.this, UploadVideoActivity.class);
                intent.putExtra("mergeFilepath", videoPath);
                // Taken before stopMediaRecord and finish, while the board views are still live.
                intent.putExtra("lastBitmap", getLastBitmap());
                intent.putExtra("create_on", createTime);
                second = 0;
                stopMediaRecord();
                finish();
                startActivity(intent);
            } else {
                finish();
            }
        }

        @Override
        public void onClearPaintClick() {
            if (curPageFragment == null) {
                return;
            }
            curPageFragment.clearPaint();
        }

        @Override
        public void onClearAttachClick() {
            if (curPageFragment == null) {
                return;
            }
            curPageFragment.clearAttach();
        }

        @Override
        public void onPenColorChanged(int color) {
            if (curPageFragment == null) {
                return;
            }
            curPageFragment.setPenColor(color);
        }

        @Override
        public void onPenColorAlphaChanged(int alpha) {
            if (curPageFragment == null) {
                return;
            }
            curPageFragment.setPenColorAlpha(alpha);
        }

        @Override
        public void onEraserClick() {
            if (curPageFragment == null) {
                return;
            }
            curPageFragment.setEraserType();
        }

        @Override
        public void onEraserSizeChanged(int size) {
            if (curPageFragment == null) {
                return;
            }
            curPageFragment.setEraserSize(size);
        }

        @Override
        public void onPenTypeChanged(int type) {
            if (curPageFragment == null) {
                return;
            }
            curPageFragment.setPenType(type);
        }

        @Override
        public void onPenSizeChanged(int size) {
            if (curPageFragment == null) {
                return;
            }
            curPageFragment.setPenSize(size);
        }

        @Override
        public void onHandClick() {
            if (curPageFragment == null) {
                return;
            }
            curPageFragment.setInHandModel();
        }

        @Override
        public void onTextClick() {
            if (curPageFragment == null) {
                return;
            }
            curPageFragment.addText();
        }

        @Override
        public void onAddImage(String path) {
            if (curPageFragment == null) {
                return;
            }
            curPageFragment.addImage(path);
        }

        @Override
        public void onBgImgChanged(PBBgInfo bgInfo) {
            if (curPageFragment == null) {
                return;
            }
            curPageFragment.setBgImage(bgInfo);
        }

        // Each drawing callback above does nothing when no page is shown.
        @Override
        public void onPrevPageClick() {
            int index = curPageIndex - 1;
            if (index < 0 || index >= pageFragmentList.size()) {
                return;
            }
            switchPageToIndex(index);
        }

        @Override
        public void onNextPageClick() {
            int index = curPageIndex + 1;
            // curPageIndex is always below the page count, so index can reach the count but never
            // pass it; for example, from index 2 of 3 pages a fourth page is appended and shown.
            if (index == pageFragmentList.size()) {
                addNewPage();
            }
            switchPageToIndex(index);
        }

        @Override
        public void onRecordClick() {
            switch (recordState) {
                case Stop:
                case Pause: {
                    recordState = ERSRecordState.Record;
                    // From API 24 a paused recorder is resumed and gets a new timer, because the
                    // old one was cancelled on pause; otherwise a new file and a new consent
                    // request are started.
                    if (Build.VERSION.SDK_INT >= 24) {
                        if (IS_PAUSE) {
                            resumeRecorder();
                            startTimer();
                        } else {
                            startRecord();
                        }
                    } else {
                        startRecord();
                    }
                }
                break;
                case Record: {
                    recordState = ERSRecordState.Pause;
                    // The guard leaves a recording that is already paused, or a recorder that
                    // never started, untouched.
                    if (!IS_PAUSE && mMediaRecorder != null) {
                        pauseRecorder();
                        timer.cancel();
                    }
                    // Below API 24 MediaRecorder cannot pause, so Pause ends this recording and
                    // the next Record begins a new file.
                    if (Build.VERSION.SDK_INT < 24) {
                        second = 0;
                        stopMediaRecord();
                    }
                }
                break;
                default:
                    break;
            }
            toolsFragment.updateRecordBtnState(recordState);

        }
    };

    private void startRecord() {
        // A random UUID gives each recording its own file in the app folder.
        videoPath = KMFolderManager.kmFolderPath(this) + File.separator + UUID.randomUUID().toString() + ".mp4";
        long time = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        createTime = format.format(time);
        File file = new File(videoPath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
        }
        // Asks for the storage, microphone and camera groups on versions after M.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            ArrayList<String> pl = new ArrayList<String>();
            pl.add("访问数据");
            pl.add("使用麦克风");
            pl.add("使用相机");
            ArrayList<String> groups = new ArrayList<String>();
            groups.add(Manifest.permission_group.STORAGE);
            groups.add(Manifest.permission_group.MICROPHONE);
            groups.add(Manifest.permission_group.CAMERA);
            KMPermission.getInstance(pl, groups).requestPermission(this);
        }
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // Recording continues only in onActivityResult, once the user grants capture.
        startActivityForResult(projectionManager.createScreenCaptureIntent(),
                REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A denied consent or another request code leaves nothing started.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            mediaProjection = projectionManager.getMediaProjection(resultCode,
                    data);
            if (mediaProjection == null) {
                return;
            }

            DisplayMetrics metrics = new DisplayMetrics();
            // Real metrics give the full display size that the recording uses.
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            // The virtual display takes the screen density in dots per inch.
            int screenDensity = metrics.densityDpi;
            if (screenWidth != 0 && screenHeight != 0 && screenDensity != 0) {
                configMediaRecorder(screenWidth, screenHeight);
                // configMediaRecorder leaves the field null when prepare fails, so the projection
                // is stopped and nothing is recorded.
                if (mMediaRecorder == null) {
                    mediaProjection.stop();
                    return;
                }
                // Android 14 refuses to capture for apps targeting it unless a callback is registered.
                mediaProjection.registerCallback(new MediaProjection.Callback() { }, null);
                // The recorder's surface can be used only after prepare, so the virtual display is
                // created after configMediaRecorder.
                virtualDisplay = mediaProjection.createVirtualDisplay(
                        "ScreenVirtual", screenWidth, screenHeight,
                        screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mMediaRecorder.getSurface(),
                        null, null);
                super.onActivityResult(requestCode, resultCode, data);
                mMediaRecorder.start();
                IS_STOP = true;
                startTimer();
            }
        } else if (requestCode == REQUEST_CODE) {
            recordState = ERSRecordState.Stop;
            toolsFragment.updateRecordBtnState(recordState);
        }
    }

    /**
     * MediaRecorder needs sources set before the output format, and the format before the file,
     * encoders and size, so these calls must stay in this order.
     */
    private void configMediaRecorder(int screenWidth, int screenHeight) {
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setOutputFile(videoPath);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setVideoSize(screenWidth, screenHeight);
        // Bit rate grows with pixel count: 1080 × 1920 × 7 gives 14,515,200 bits per second.
        mMediaRecorder.setVideoEncodingBitRate(7 * screenWidth * screenHeight);
        try {
            mMediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }


    }

    private void stopMediaRecord() {
        // The recorder is stopped and released only once per start; the virtual display and
        // projection are released on every call.
        if (mMediaRecorder != null && IS_STOP) {
            mMediaRecorder.setOnErrorListener(null);
            mMediaRecorder.setOnInfoListener(null);
            mMediaRecorder.setPreviewDisplay(null);
            mMediaRecorder.stop();
            IS_STOP = false;
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
        }
    }

    public String getLastBitmap() {
        // Renders the board through its drawing cache, and the cache is turned off again once the
        // bitmap is taken.
        contentLayout.setDrawingCacheEnabled(true);
        contentLayout.buildDrawingCache(true);
        Bitmap viewBitmap = contentLayout.getDrawingCache();
        lastBitmap = Bitmap.createBitmap(viewBitmap);
        // The file name is fixed, so each capture overwrites the previous thumbnail.
        thumbnail = KMFolderManager.kmFolderPath(RecordingActivity2.this) + File.separator + "thumnail.jpeg";
        contentLayout.setDrawingCacheEnabled(false);
        viewBitmap.recycle();
        try {
            MergingVideoClass.BitmapToFile(lastBitmap, thumbnail);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Returning from finally hands back the path even when writing the file failed.
            return thumbnail;
        }
    }

    @SuppressLint("HandlerLeak")
    public void startTimer() {
        timer = new Timer();
        // Created on the calling UI thread, so the text is set on that thread while ticks run on
        // the Timer's thread.
        handlerTimer = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeTextView.setText((CharSequence) msg.obj);
            }
        };
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                second++;
                // Splits the count into a zero-padded clock; for example, 3725 seconds gives 1, 2
                // and 5, shown as "01:02:05".
                int hh = second / 3600;
                int mm = second % 3600 / 60;
                int ss = (second % 3600) % 60;//秒
                builder.delete(0, builder.length());
                if (hh < 10) {
                    builder.append("0" + hh + ":");
                } else {
                    builder.append(hh + ":");
                }
                if (mm < 10) {
                    builder.append("0" + mm + ":");
                } else {
                    builder.append(mm + ":");
                }
                if (ss < 10) {
                    builder.append("0" + ss);
                } else {
                    builder.append(ss);
                }
                Message message = Message.obtain();
                message.obj = builder.toString();
                handlerTimer.sendMessage(message);
            }
        };
        timeTextView.setVisibility(View.VISIBLE);
        // The first tick runs at once, so the label shows 00:00:01 straight after starting or
        // resuming.
        timer.schedule(task, 0, 1000);

    }

    private void pauseRecorder() {
        if (Build.VERSION.SDK_INT >= 24) {
            mMediaRecorder.pause();
            IS_PAUSE = true;
        } else {
            // Below API 24 only a notice is shown; IS_PAUSE stays false and the caller ends the
            // recording instead.
            Toast.makeText(this, "您的硬件版本较低，不能使用暂停功能,已经结束录制了", Toast.LENGTH_LONG).show();
        }
    }

    private void resumeRecorder() {
        if (Build.VERSION.SDK_INT >= 24) {
            mMediaRecorder.resume();
            IS_PAUSE = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            // A cancelled Timer cannot be reused, so it is dropped; startTimer creates a new one.
            timer.cancel();
            timer.purge();
            timer = null;
        }
        stopMediaRecord();

    }

}
