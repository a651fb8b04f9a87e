/*
 * Runs a whiteboard screen-recording screen: a toolbar fragment drives a list of paint-page
 * fragments shown in one content layout, and its record button toggles recording. While recording,
 * a Handler loop draws the content layout into a bitmap every 60 ms and feeds it to an FFmpeg
 * H.264 recorder, a MediaRecorder writes microphone audio to a separate file, and a Timer updates
 * an elapsed-time label. Pausing closes both recorders, and resuming starts new files. Done merges
 * the latest audio and video files, saves a thumbnail and hands the paths to an upload screen.
 * recordState, shared by the toolbar callbacks, the capture loop and onDestroy, decides which of
 * these steps run.
 */
package com.zc.screenrecord;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.lorlanor.MergingVideoClass;
import com.zc.kmkit.file.KMFolderManager;
import com.zc.kmkit.util.KMDisplayUtil;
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

import org.bytedeco.javacpp.avcodec;
import org.bytedeco.javacpp.avutil;
import org.bytedeco.javacv.AndroidFrameConverter;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.FrameRecorder;

/**
 * 录屏
 */
public class RSRecordActivity extends Activity {

    /**
     * 录屏工具栏
     * */
    private RSToolsFragment toolsFragment;
    /**
     * 录屏状态
     * */
    private ERSRecordState recordState;
    /**
     * 白板内容
     * */
    private PBPaintInfo paintInfo;
    /**
     * 页面对应的fragment
     * */
    private List<PBPageFragment> pageFragmentList;
    /**
     * Page fragment currently shown; every toolbar drawing callback acts on it and does nothing
     * while it is null.
     */
    private PBPageFragment curPageFragment;
    /**
     * Index into pageFragmentList of curPageFragment, used by the previous and next page callbacks
     * to compute the target page.
     */
    private int curPageIndex;
    private TextView timeTextView;
    /**
     * 保存录制内容的视频的路径
     */
    private String videoPath;
    /**
     * Path of the microphone file of the latest recording session; each start of recording
     * replaces it, and onDoneClick merges it with videoPath.
     */
    String audioPath;
    public Bitmap lastBitmap;

    /**
     * 缩略图路径
     */
    String thumbnail;
    /**
     * 上传日期
     */
    String createTime;

    /**
     * Elapsed recording seconds, incremented on the Timer thread and reset to 0 on pause and on
     * done.
     */
    public int second = 0;
    private Timer timer;

    public Handler handlerTimer;

    /**
     * Reused by every timer tick to build the time text, so each tick clears it before appending.
     */
    StringBuilder builder = new StringBuilder();

    AndroidFrameConverter converter;

    /**
     * Target bitmap reused by getMagicDrawingCache when the view has zero width or height.
     */
    Bitmap bitmap = null;
    Canvas canvas;
    MediaRecorder mMediaRecorder;
    /**
     * FFmpeg recorder for the current session; created in startRecord and closed and released in
     * closeRecorders.
     */
    private FFmpegFrameRecorder recorder;
    /**
     * Handler of the running capture loop, kept so a new loop or onDestroy can remove its pending
     * messages.
     */
    private Handler captureHandler;

    private FrameLayout contentLayout;

    MediaPlayer mMediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rs_record);

        toolsFragment = (RSToolsFragment)getFragmentManager().findFragmentById(R.id.rs_record_tools);
        timeTextView = (TextView)findViewById(R.id.rs_record_time_text);
        contentLayout = (FrameLayout)findViewById(R.id.rs_record_page_content);
        // Must run after the views are looked up, because it registers the listener on
        // toolsFragment and adds pages to the content layout.
        initData();
    }

    private void initData() {
        pageFragmentList = new ArrayList<>();
        recordState = ERSRecordState.Stop;
        toolsFragment.setOnRSToolsListener(toolsListener);
        // paintInfo is null on a fresh create, so the first page is always created and shown here.
        if (paintInfo == null) {
            paintInfo = new PBPaintInfo();
            addNewPage();
            switchPageToIndex(0);
        }

        /**
         * 检查权限
         * */
        if (Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> nameList = new ArrayList<>();
            nameList.add("访问数据");
            nameList.add("使用麦克风");
            nameList.add("使用相机");

            ArrayList<String> keyList = new ArrayList<>();
            keyList.add("android.permission-group.STORAGE");
            keyList.add("android.permission-group.MICROPHONE");
            keyList.add("android.permission-group.CAMERA");

            KMPermission.getInstance(nameList, keyList).requestPermission(this);
        }
    }

    /**
     * 添加新的页面
     * */
    private void addNewPage() {
        PBPageFragment fragment = new PBPageFragment();
        pageFragmentList.add(fragment);
    }

    /**
     * Hides the current page and adds or shows the target page in one transaction, then records it
     * as current and refreshes the toolbar; indexes past the last page are ignored.
     */
    private void switchPageToIndex(int pageIndex) {
        if (pageIndex >= pageFragmentList.size()) {
            return;
        }
        final PBPageFragment aPageFragment = pageFragmentList.get(pageIndex);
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
        // commit is asynchronous, so the fragment may not be attached yet when this returns.
        transaction.commit();

        /*因为未知什么时候添加进去，加上延时绘制内容*/
        if (pageIndex < paintInfo.pageList.size()) {
            final PBPaintPage aPage = paintInfo.pageList.get(pageIndex);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    aPageFragment.loadPageInfo(aPage);
                }
            }, 200);
        }

        curPageIndex = pageIndex;
        curPageFragment = aPageFragment;

        updateToolsState();
    }

    /**
     * 更新状态标记
     * */
    private void updateToolsState() {
        // The previous button is enabled only when a page exists before the current one; for
        // example index 0 disables it and index 2 enables it.
        toolsFragment.setPageNumText(curPageIndex, pageFragmentList.size());
        if (curPageIndex > 0) {
            toolsFragment.setPrevPageBtnEnable(true);
        } else {
            toolsFragment.setPrevPageBtnEnable(false);
        }
    }

    /**
     * 开始录制
     * */
    private void startRecord() {
        // Each recording session writes to a new file named by a random UUID in the app folder, so
        // pause and resume never reuse a file.
        videoPath = KMFolderManager.kmFolderPath(this) + File.separator + UUID.randomUUID().toString() + ".mp4";

        long createOn = System.currentTimeMillis();
        createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(createOn);

        // Creates an empty file up front; a failure to create it is ignored and the recorder still
        // opens the path.
        File aFile = new File(videoPath);
        if (!aFile.exists()) {
            try {
                aFile.createNewFile();
            }catch (IOException e) {
            }
        }

        // The frame size comes from the measured layout size in pixels, so the layout
        // has to be measured before recording starts.
        int width = contentLayout.getMeasuredWidth();
        int height = contentLayout.getMeasuredHeight();

        audioPath = KMFolderManager.kmFolderPath(this) + File.separator + UUID.randomUUID().toString() + ".mp4";

        File aFile1 = new File(audioPath);
        if (!aFile1.exists()) {
            try {
                aFile1.createNewFile();
            }catch (IOException e) {
            }
        }

        // Audio is set up and started before the video recorder, so if the MediaRecorder fails the
        // video still records, just without sound.
        recordAudio();
        startRecordAudio(audioPath);

        try {
            recorder = new FFmpegFrameRecorder(videoPath, width, height);
            recorder.setVideoCodec(avcodec.AV_CODEC_ID_H264);
            recorder.setFormat("mp4");
            // The container is declared at 10 frames per second; the number of frames recorded
            // depends on how many capture-loop ticks run.
            recorder.setFrameRate(10);
            recorder.setPixelFormat(avutil.AV_PIX_FMT_YUV420P);
            recorder.start();
            // Only reached when recorder.start succeeds, so a failed start leaves no capture loop
            // running.
            startCaptureFrame();
        } catch (FrameRecorder.Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Drives frame capture by a self-reposting Handler message with code 10001 on the thread that
     * calls it.
     */
    private void startCaptureFrame() {
        if (captureHandler != null) {
            // Clears pending ticks of any previous loop so two loops never record into the same
            // recorder.
            captureHandler.removeMessages(10001);
        }
        converter = new AndroidFrameConverter();
        Handler aHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The message is reposted after the state check, so the 60 ms loop ends on Pause
                // and Stop and startRecord begins a new loop when recording resumes.
                if (msg.what != 10001 || recordState == ERSRecordState.Stop || recordState == ERSRecordState.Pause) {
                    return;
                }
                sendEmptyMessageDelayed(10001, 60);

                try {
                    Log.d("PB", "截图1 " + android.os.Process.myTid());

                    int measuredWidth = contentLayout.getMeasuredWidth();
                    int measuredHeight = contentLayout.getMeasuredHeight();
                    int viewWidth = contentLayout.getWidth();
                    int viewHeight = contentLayout.getHeight();

                    // Draws the whole content layout, including every visible page fragment, into
                    // a bitmap sized to the view.
                    Bitmap bitmap = Bitmap.createBitmap(getMagicDrawingCache(contentLayout, viewWidth, viewHeight));

                    try {
                        Bitmap cloneBmp = Bitmap.createBitmap(bitmap);
                        if (cloneBmp != null && !cloneBmp.isRecycled()) {
                            // converter turns the Android bitmap into an FFmpeg frame; the frame
                            // recorder encodes it as the next video frame.
                            recorder.record(converter.convert(cloneBmp));
                        }
                        canvas = null;
                        // Both bitmaps are recycled every tick so a new pair is allocated for each
                        // 60 ms frame.
                        bitmap.recycle();
                        cloneBmp.recycle();
                        Log.d("PB", "视频 " + android.os.Process.myTid());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        captureHandler = aHandler;
        aHandler.sendEmptyMessage(10001);
    }

    /**
     * 录制音频
     * */
    public void recordAudio() {
        mMediaRecorder = new MediaRecorder();
        // 音频源，麦克风
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // 输出格式
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        //音频编码器
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mMediaPlayer = new MediaPlayer();
    }

    /**
     * Sets the output path, prepares and starts recording; on any failure the recorder is released
     * and nulled so stopRecordAudio later skips it.
     */
    public void startRecordAudio(String name) {
        mMediaRecorder.setOutputFile(name);
        try {
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /**
     * Stops the audio recorder and closes and releases the frame recorder.
     */
    private void closeRecorders() {
        try {
            stopRecordAudio();
            // The audio recorder is stopped first; if close throws, release is skipped and the
            // exception is only logged.
            recorder.close();
            recorder.release();
        } catch (FrameRecorder.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The null checks make repeated calls harmless, because each object is set to null after
     * release.
     */
    public void stopRecordAudio() {
        if (mMediaRecorder != null) {
            mMediaRecorder.stop();
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Returns the shared bitmap field with the view drawn onto a transparent background; a new
     * bitmap is allocated whenever both sizes are non-zero.
     */
    public Bitmap getMagicDrawingCache(View view, int viewWidth, int viewHeight) {
        Bitmap.Config quality = Bitmap.Config.ARGB_8888;
        // 宽高为0时沿用上一次的位图
        if (viewWidth != 0 && viewHeight != 0) {
            bitmap = Bitmap.createBitmap(viewWidth, viewHeight, quality);
        }
        bitmap.eraseColor(getResources().getColor(android.R.color.transparent));
        canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Captures the content layout through its drawing cache, writes it as the thumbnail file and
     * returns that path.
     */
    public String getLastBitmap() {
        View view = contentLayout;
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap mBitmap = view.getDrawingCache();
        //返回显示内容的截图
        lastBitmap = Bitmap.createBitmap(mBitmap);

        // The thumbnail always has the same file name, so each call overwrites the previous one.
        thumbnail = KMFolderManager.kmFolderPath(this) + File.separator + "thumnail.jpeg";
        view.setDrawingCacheEnabled(false);
        mBitmap.recycle();
        try {
            MergingVideoClass.BitmapToFile(lastBitmap, thumbnail);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Returning from finally hands back the path even when writing the file failed.
            return thumbnail;
        }
    }

    /**
     * 录屏计时器
     * */
    @SuppressLint("HandlerLeak")
    public void startTimer(){
        timer = new Timer();
        // handlerTimer is bound to the looper of the thread calling startTimer, so the TextView is
        // updated there and not on the Timer thread.
        handlerTimer = new Handler(){
            @Override
            public void handleMessage(Message msg){

                super.handleMessage(msg);
                timeTextView.setText((CharSequence)msg.obj);
            }
        };
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Splits the count into hours, minutes and seconds; for example 3725 gives hour 1,
                // minute 125/60=2 and sec 125%60=5, shown as 01:02:05.
                second++;
                int hour=second/3600;
                int minute=(second%3600)/60;
                int sec=second%3600%60;
                builder.delete(0, builder.length());
                // Each part below 10 gets a leading zero; hours of 100 or more print with all
                // their digits.
                if(hour < 10){
                    builder.append("0"+hour+":");
                }
                else{
                    builder.append(hour+":");
                }
                if(minute < 10){
                    builder.append("0"+minute+":");
                }else{
                    builder.append(minute+":");
                }
                if(sec < 10){
                    builder.append("0"+sec);
                }else{
                    builder.append(sec);
                }
                Message msg = Message.obtain();
                msg.obj = builder.toString();
                handlerTimer.sendMessage(msg);
            }
        };
        timeTextView.setVisibility(View.VISIBLE);
        // The first tick runs at once, so the label shows 00:00:01 right after recording starts.
        timer.schedule(timerTask, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the capture loop before the recorders close, so no frame is recorded into a
        // released recorder.
        if (captureHandler != null) {
            captureHandler.removeMessages(10001);
        }
        // Only an active recording still holds open recorders; pausing has already closed them.
        if (recordState == ERSRecordState.Record) {
            recordState = ERSRecordState.Stop;
            closeRecorders();
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * 录屏工具栏回调
     * */
    RSToolsFragment.OnRSToolsListener toolsListener = new RSToolsFragment.OnRSToolsListener() {
        @Override
        public void onDoneClick() {
            if (recordState == ERSRecordState.Pause || recordState == ERSRecordState.Record) {
                // A paused session has already closed its recorders, saved a thumbnail and
                // cancelled its timer, so only an active one does that here.
                if (recordState == ERSRecordState.Record) {
                    recordState = ERSRecordState.Stop;
                    closeRecorders();
                    getLastBitmap();
                    timer.cancel();
                }
                recordState = ERSRecordState.Stop;
                String mergeFilepath = KMFolderManager.kmFolderPath(getApplicationContext()) + File.separator + UUID.randomUUID().toString() + ".mp4";
                File file = new File(mergeFilepath);
                if (!file.exists()){
                    try {
                        file.createNewFile();
                        // Merges the latest audioPath and videoPath into the new file; any failure
                        // is logged and the upload screen still opens with this path.
                        MergingVideoClass.combineTwoVideos(audioPath, 0, videoPath, file);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                //跳转到上传页
                Intent intent = new Intent(RSRecordActivity.this, UploadVideoActivity.class);
                intent.putExtra("mergeFilepath", mergeFilepath);
                // Passes the thumbnail file path, taken again from the current content, under the
                // lastBitmap key.
                intent.putExtra("lastBitmap", getLastBitmap());
                intent.putExtra("create_on", createTime);
                second = 0;
                // The activity finishes before the upload screen starts, so returning from there
                // does not come back here.
                finish();
                startActivity(intent);
            }
            else {
                Intent intent=new Intent(RSRecordActivity.this, ScreenRecordIndexActivity.class);
                finish();
                startActivity(intent);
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
        public void onAddImage(String imagePath) {
            if (curPageFragment == null) {
                return;
            }
            curPageFragment.addImage(imagePath);
        }

        @Override
        public void onBgImgChanged(PBBgInfo bgInfo) {
            if (curPageFragment == null) {
                return;
            }
            curPageFragment.setBgImage(bgInfo);
        }

        @Override
        public void onPrevPageClick() {
            int index = curPageIndex;
            index--;
            // Moving back from the first page gives -1 and is ignored.
            if (index < 0 || index >= pageFragmentList.size()) {
                return;
            }
            switchPageToIndex(index);
        }

        @Override
        public void onNextPageClick() {
            int index = curPageIndex;
            index++;
            // Moving past the last page appends an empty page first, so next always succeeds; for
            // example on page 2 of 3 the index becomes 3 and a fourth page is added.
            if (index == pageFragmentList.size()) {
                addNewPage();
            }
            switchPageToIndex(index);
        }

        @Override
        public void onRecordClick() {
            switch (recordState) {
                case Record:
                    recordState = ERSRecordState.Pause;
                    closeRecorders();
                    getLastBitmap();
                    timer.cancel();
                    second = 0;
                    break;
                case Pause:
                case Stop:
                    recordState = ERSRecordState.Record;
                    startRecord();
                    startTimer();
                    break;
            }

            // Tells the toolbar the new state so the record button matches it.
            toolsFragment.updateRecordBtnState(recordState);
        }
    };

}
