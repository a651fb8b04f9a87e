/*
 * Hosts a multi-page drawing board and records it as a video with microphone sound. The toolbar
 * fragment drives everything through toolsListener: drawing commands go to the page on show, page
 * buttons call switchPageToIndex, and the record button moves recordState between Stop, Record and
 * Pause. While in Record, a Handler draws contentLayout into a bitmap ten times a second and feeds
 * it to an FFmpeg recorder. At the same time a MediaRecorder writes the audio to a separate file
 * and a Timer updates the elapsed-time label. Done closes both recorders, merges the two files
 * into a third, and opens UploadingVideoActivity with that path, a thumbnail path and the start
 * time.
 */
package com.lorlanor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zc.kmkit.file.KMFolderManager;
import com.zc.kmkit.util.KMDisplayUtil;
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

import org.bytedeco.javacpp.avcodec;
import org.bytedeco.javacpp.avutil;
import org.bytedeco.javacv.AndroidFrameConverter;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.FrameRecorder;

public class RecordingActivity extends Activity {
    private FrameLayout contentLayout;
    private RSToolsFragment2 toolsFragment;
    private TextView timeTextView;
    private PBPageFragment curPageFragment;
    private List<PBPageFragment> pageFragmentList;
    private int curPageIndex;
    private Timer timer;
    /**
     * Elapsed seconds shown by the timer; incremented on the Timer thread and reset to 0 on pause
     * and on done.
     */
    public int second = 0;
    /**
     * Handler on the thread that called startTimer; it receives each formatted time string from
     * the timer task and puts it in timeTextView.
     */
    public Handler handlerTimer;
    /**
     * Reused buffer for the hh:mm:ss text, shared by every timer tick.
     */
    StringBuilder builder = new StringBuilder();

    /**
     * Stop, Record or Pause; starts as Stop in initData and is read by the capture loop to decide
     * whether to keep going.
     */
    private ERSRecordState recordState;
    /**
     * Bitmap that getMagicDrawingCache draws the page into; kept between calls and reused when the
     * view has zero width or height.
     */
    Bitmap bitmap = null;
    AndroidFrameConverter converter;
    Canvas canvas;
    /**
     * Video-only file of the current recording; each start makes a new random name.
     */
    private String videoPath;
    private FFmpegFrameRecorder recorder;
    /**
     * Handler of the running capture loop, kept so a new start or onDestroy can drop its pending
     * frame message.
     */
    private Handler captureHandler;

    private PBPaintInfo paintInfo;

    MediaRecorder mMediaRecorder;
    /**
     * Separate audio file of the current recording, later merged with videoPath.
     */
    String audioPath;
    MediaPlayer mMediaPlayer;

    /**
     * Start time of the latest recording as text, passed on as the create_on extra.
     */
    String createTime;
    /**
     * Path of the thumbnail JPEG written by getLastBitmap.
     */
    String thumbnail;

    public Bitmap lastBitmap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recording);
        toolsFragment = (RSToolsFragment2) getFragmentManager().findFragmentById(R.id.rs_record_tools2);
        timeTextView = (TextView) findViewById(R.id.rs_record_time_text);
        contentLayout = (FrameLayout) findViewById(R.id.rs_record_page_content);
        initData();
    }

    /**
     * Starts with one empty page and shows it, so curPageFragment is set before any toolbar
     * action; the listener is attached here, so toolsFragment must already have been found in
     * onCreate.
     */
    private void initData() {
        pageFragmentList = new ArrayList<PBPageFragment>();
        recordState = ERSRecordState.Stop;
        toolsFragment.setOnRSToolsListener(toolsListener);

        // paintInfo is only assigned here, so on a fresh activity it is null and the first page is
        // always created.
        if (paintInfo == null) {
            paintInfo = new PBPaintInfo();
            addNewPage();
            switchPageToIndex(0);
        }
    }

    /**
     * Only appends a fragment to the list; it is not shown until switchPageToIndex adds it.
     */
    private void addNewPage() {
        PBPageFragment aPageFragment = new PBPageFragment();
        pageFragmentList.add(aPageFragment);
    }

    /**
     * Hides the current page, then adds the target fragment on its first visit or shows it again
     * later, so every visited page stays in the FragmentManager and keeps its drawing. An index
     * past the end of the list is ignored.
     */
    private void switchPageToIndex(int index) {
        if (index >= pageFragmentList.size()) {
            return;
        }

        final PBPageFragment aPageFragment = pageFragmentList.get(index);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        if (curPageFragment != null && curPageFragment.isAdded()) {
            fragmentTransaction.hide(curPageFragment);
        }
        if (!aPageFragment.isAdded()) {
            fragmentTransaction.add(R.id.rs_record_page_content, aPageFragment);
        } else {
            fragmentTransaction.show(aPageFragment);
        }
        fragmentTransaction.commit();

        // Saved content exists only for indexes covered by paintInfo.pageList; pages beyond that
        // start blank.
        if (index < paintInfo.pageList.size()) {
            final PBPaintPage aPage = paintInfo.pageList.get(index);
            // 延迟加载页面内容
            Handler handler=new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    aPageFragment.loadPageInfo(aPage);
                }
            },200);

        }

        // Index and fragment are updated right after commit, before the delayed load, so toolbar
        // actions already target the new page.
        curPageIndex = index;
        curPageFragment = aPageFragment;
        updateToolsState();

    }

    /**
     * Previous is enabled only when not on the first page; next needs no state because
     * onNextPageClick appends a page at the end.
     */
    private void updateToolsState() {
        toolsFragment.setPageNumText(curPageIndex, pageFragmentList.size());
        if (curPageIndex > 0) {
            toolsFragment.setPrevPageBtnEnable(true);
        } else {
            toolsFragment.setPrevPageBtnEnable(false);
        }
    }

    //录制部分
    private void startRecord() {

        //视频文件路径
        videoPath = KMFolderManager.kmFolderPath(RecordingActivity.this) + File.separator
                + UUID.randomUUID().toString() + ".mp4";

        //生成时间戳
        long time = System.currentTimeMillis();
        // Used only for the create_on text; file names come from random UUIDs.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String data = format.format(time);
        createTime = data;
        // Output files are created empty up front; a failed creation is ignored and the recorders
        // open the paths themselves.
        File fileMp4 = new File(videoPath);

        if (!fileMp4.exists()){
            try {
                fileMp4.createNewFile();
            } catch (IOException e) {
            }
        }

        //申请权限
        if (Build.VERSION.SDK_INT >= 23) {
            // Two lists paired by position: display text for each request and the permission group
            // it asks for.
            ArrayList<String> premission = new ArrayList<>();
            premission.add("访问数据");
            premission.add("使用麦克风");
            premission.add("使用相机");
            ArrayList<String> premission2 = new ArrayList<>();
            premission2.add(Manifest.permission_group.STORAGE);
            premission2.add(Manifest.permission_group.MICROPHONE);
            premission2.add(Manifest.permission_group.CAMERA);
            KMPermission.getInstance(premission, premission2).requestPermission(RecordingActivity.this);
        }

        //获取 View大小
        int contentWidth = KMDisplayUtil.px2dp(RecordingActivity.this, contentLayout.getMeasuredWidth());
        int contentHeight = KMDisplayUtil.px2dp(RecordingActivity.this, contentLayout.getMeasuredHeight());

        //文件路径
        audioPath = KMFolderManager.kmFolderPath(RecordingActivity.this) + File.separator
                + UUID.randomUUID().toString() + ".mp4";
        File fileAAC = new File(audioPath);

        if (!fileAAC.exists()){
            try {
                fileAAC.createNewFile();
            } catch (IOException e) {
            }
        }

        //开始录音
        recordAudio();
        // recordAudio must run first, since startRecordAudio uses the MediaRecorder it creates.
        startRecordAudio(audioPath);

        try {
            recorder = new FFmpegFrameRecorder(videoPath, contentWidth, contentHeight);
            /**
             * 设置编码格式 (H.264)
             */
            recorder.setVideoCodec(avcodec.AV_CODEC_ID_H264);
            /**
             * 输出视频格式
             */
            recorder.setFormat("mp4");
            //帧率
            recorder.setFrameRate(10);
            //像素格式
            recorder.setPixelFormat(avutil.AV_PIX_FMT_YUV420P);
            // If start throws, the exception is printed and the capture loop is not started.
            recorder.start();
            //开始循环截取画面帧
            startCaptureFrame();
        } catch (FrameRecorder.Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * 将每一帧转为BitMap
     * 再将BitMap转成Frame
     */
    private void startCaptureFrame() {
        converter = new AndroidFrameConverter();
        // Any pending frame message of a previous loop is removed, so only one loop runs after a
        // resume.
        if (captureHandler != null) {
            captureHandler.removeMessages(10001);
        }
        // Created without a Looper argument, so it binds to the calling thread's looper and all
        // drawing and encoding of frames run on that thread.
        Handler handler2 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // While the state is Record, the handler records a frame and reschedules itself
                // once per frame interval. The loop ends when recording pauses or stops.
                if (msg.what == 10001 && recordState != ERSRecordState.Stop && recordState != ERSRecordState.Pause) {
                    // At the 10 fps set in startRecord the next message is due 1000 / 10 = 100 ms
                    // after this one is handled; scheduling it before the capture keeps capture
                    // time from being added to that wait.
                    sendEmptyMessageDelayed(10001, (long) (1000 / recorder.getFrameRate()));
                    try {//1、创建bitmap
                        Log.d("PB", "截图1 " + android.os.Process.myTid());

                        int contentWidth = contentLayout.getMeasuredWidth();
                        int contentHeight = contentLayout.getMeasuredHeight();
                        int screenWidth = contentLayout.getWidth();
                        int screenHeight = contentLayout.getHeight();

                        // Copy of the shared drawing bitmap, then a second copy handed to the
                        // converter; both copies are recycled after recording, while the shared
                        // bitmap is kept for the next frame.
                        Bitmap bmp = Bitmap.createBitmap(getMagicDrawingCache(contentLayout, screenWidth, screenHeight));
                        Bitmap bitmap;
                        try {
                            bitmap = Bitmap.createBitmap(bmp);
                            if (bitmap != null && !bitmap.isRecycled()) {
                                //转为Frame并录制
                                recorder.record(converter.convert(bitmap));
                            }
                            canvas = null;
                            bmp.recycle();
                            bitmap.recycle();
                            Log.d("PB", "视频 " + android.os.Process.myTid());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }
        };

        captureHandler = handler2;
        handler2.sendEmptyMessage(10001);
    }

    /**
     * 录制音频
     */
    public void recordAudio() {
        // MediaRecorder needs the source set before the output format and the format before the
        // encoder; startRecordAudio then supplies the file and starts it.
        mMediaRecorder = new MediaRecorder();
        /** 设置声音来源*/
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        /** 设置输出格式*/
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        /** 设置声音编码格式*/
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mMediaPlayer = new MediaPlayer();
    }

    /**
     * prepare and start errors are printed and ignored, so the video recording goes on even if
     * audio did not start.
     */
    public void startRecordAudio(String audioPath) {
        // 设置输出文件的绝对文件名；
        mMediaRecorder.setOutputFile(audioPath);
        try {
            // 准备、开始
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void stopRecordAudio() {
        // 停止录音
        if (mMediaRecorder != null) {
            // The recorder is released after reset, so recordAudio creates a new one before
            // another start.
            try {
                // stop throws RuntimeException when no valid audio was recorded, for example if
                // start failed; it is caught so reset and release still run.
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    //将 view 绘制到 bitmap 上
    public Bitmap getMagicDrawingCache(View view, int width, int height) {
        // With a zero width or height no new bitmap is made and the one from the previous call is
        // drawn into again. Each non-zero call allocates a new ARGB_8888 bitmap of width × height
        // × 4 bytes, e.g. 1080 × 720 × 4 = 3,110,400 bytes.
        if (!(width == 0 || height == 0)) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        // Cleared to transparent before drawing so areas the view does not paint stay empty.
        bitmap.eraseColor(getResources().getColor(android.R.color.transparent));//透明背景
        canvas = new Canvas(bitmap);//创建画布
        view.draw(canvas);
        return bitmap;
    }


    /**
     * Copies the view's drawing cache into lastBitmap and writes it as a JPEG to the same
     * thumnail.jpeg path on every call, so later calls overwrite earlier ones. The path is
     * returned from finally, so it comes back even when writing fails.
     */
    public String getLastBitmap() {
        // The cache is turned on only for this capture and off again after copying.
        contentLayout.setDrawingCacheEnabled(true);
        contentLayout.buildDrawingCache(true);
        Bitmap bmp = contentLayout.getDrawingCache();
        lastBitmap = Bitmap.createBitmap(bmp);

        //缩略图
        thumbnail = KMFolderManager.kmFolderPath(RecordingActivity.this) + File.separator + "thumnail.jpeg";
        contentLayout.setDrawingCacheEnabled(false);
        bmp.recycle();
        try {
            MergingVideoClass.BitmapToFile(lastBitmap,
                    thumbnail);
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            return thumbnail;
        }
    }


    /**
     * The TimerTask runs on the Timer's own thread, so the text reaches timeTextView through
     * handlerTimer. Each call makes a new Timer; pause and done cancel it.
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
        //计时器每秒执行的任务
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Incremented before formatting, so the first tick, at delay 0, shows 00:00:01.
                // For second = 3725: hour 1, minute (3725 % 3600) / 60 = 125 / 60 = 2, seconds 125
                // % 60 = 5, giving 01:02:05.
                second++;
                int hour = second / 3600;
                int minute = (second % 3600) / 60;
                int second2 = (second % 3600) % 60;

                // The builder is a field shared by all ticks, so it is emptied first.
                builder.delete(0, builder.length());
                // Each part is padded to two digits; hours of 100 or more print all their digits.
                if (hour < 10) {
                    builder.append("0" + hour + ":");
                } else {
                    builder.append(hour + ":");
                }
                if (minute < 10) {
                    builder.append("0" + minute + ":");
                } else {
                    builder.append(minute + ":");
                }
                if (second2 < 10) {
                    builder.append("0" + second2);
                } else {
                    builder.append(second2);
                }
                Message msg = Message.obtain();
                msg.obj = builder.toString();
                handlerTimer.sendMessage(msg);
            }
        };
        timeTextView.setVisibility(View.VISIBLE);
        timer.schedule(timerTask, 0, 1000);//一开始开启定时器
    }


    //停止计时器
    @Override
    protected void onDestroy() {
        // A paused recording was already closed in onRecordClick, so only the Record state needs
        // both recorders stopped here. Pending frame messages are removed last so no capture runs
        // after the activity is gone.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (recordState == ERSRecordState.Record) {
            recordState = ERSRecordState.Stop;
            stopRecordAudio();
            try {
                recorder.close();
                recorder.release();
            } catch (FrameRecorder.Exception e) {
                e.printStackTrace();
            }
        }
        if (captureHandler != null) {
            captureHandler.removeMessages(10001);
        }
    }

    /**
     * Receives every toolbar action. Drawing commands go to the page on show and are skipped when
     * there is none; the record and done buttons drive recordState.
     */
    RSToolsFragment2.OnRSToolsListener toolsListener = new RSToolsFragment2.OnRSToolsListener() {
        @Override
        public void onDoneClick() {
            // From Record the recording is closed the same way as a pause; from Pause it was
            // closed already. With Stop nothing was recorded and the activity just closes.
            if (recordState == ERSRecordState.Pause || recordState == ERSRecordState.Record) {
                if (recordState == recordState.Record) {
                    recordState = recordState.Stop;
                    try {
                        stopRecordAudio();
                        recorder.close();
                        recorder.release();
                    } catch (FrameRecorder.Exception e) {
                        e.printStackTrace();
                    }
                    getLastBitmap();
                    timer.cancel();
                }

                recordState = recordState.Stop;

                //音视频合成的路径
                String mergeFilepath =
                        KMFolderManager.kmFolderPath(RecordingActivity.this) + File.separator
                                + UUID.randomUUID().toString() + ".mp4";
                // The merged file gets a new random name; it is created empty and then filled by
                // MergingVideoClass.combineTwoVideos from audioPath and videoPath, which point
                // only at the latest recording.
                File mviFile = new File(mergeFilepath);
                if (!mviFile.exists()) {
                    try {
                        mviFile.createNewFile();
                        MergingVideoClass.combineTwoVideos(audioPath, 0, videoPath, mviFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }


                Intent intent = new Intent(RecordingActivity.this, UploadingVideoActivity.class);
                intent.putExtra("mergeFilepath", mergeFilepath);
                // getLastBitmap runs again here, capturing the page once more and overwriting the
                // thumbnail before its path is passed on.
                intent.putExtra("lastBitmap", getLastBitmap());
                intent.putExtra("create_on", createTime);
                second = 0;
                // finish only marks the activity to close, so startActivity still works after it.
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
        public void onPenTypeChanged(int penType) {
            if (curPageFragment == null) {
                return;
            }
            curPageFragment.setPenType(penType);
        }

        @Override
        public void onPenSizeChanged(int penSize) {
            if (curPageFragment == null) {
                return;
            }
            curPageFragment.setPenSize(penSize);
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
        public void onAddImage(String fullImagePath) {
            if (curPageFragment == null) {
                return;
            }
            curPageFragment.addImage(fullImagePath);
        }

        @Override
        public void onBgImgChanged(PBBgInfo aBg) {
            if (curPageFragment == null) {
                return;
            }
            curPageFragment.setBgImage(aBg);
        }

        @Override
        public void onPrevPageClick() {
            // Does nothing on the first page.
            int pageIndex = curPageIndex - 1;
            if (pageIndex >= 0 && pageIndex < pageFragmentList.size()) {
                switchPageToIndex(pageIndex);
            }
        }

        @Override
        public void onNextPageClick() {
            int pageIndex = curPageIndex + 1;
            // At the last page a blank page is appended first, so next always moves forward.
            if (pageIndex == pageFragmentList.size()) {
                addNewPage();
            }
            switchPageToIndex(pageIndex);
        }

        @Override
        public void onRecordClick() {
            // Pause and Stop both start a new recording with new video and audio files and a new
            // timer. Record pauses by closing both recorders, saving a thumbnail, stopping the
            // timer and resetting the seconds to 0.
            switch (recordState) {
                case Pause:
                case Stop:
                    recordState = ERSRecordState.Record;
                    startRecord();
                    startTimer();
                    break;
                case Record:
                    recordState = ERSRecordState.Pause;
                    try {
                        stopRecordAudio();
                        recorder.close();
                        recorder.release();
                    } catch (FrameRecorder.Exception e) {
                        e.printStackTrace();
                    }
                    getLastBitmap();
                    timer.cancel();
                    second = 0;
                    break;
            }
            // The button is updated after the switch, with the new state.
            toolsFragment.updateRecordBtnState(recordState);
        }


    };
}
