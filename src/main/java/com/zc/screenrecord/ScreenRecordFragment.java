/*
 * Shows a text view that grows by one character every 300 ms and, three seconds after the view is
 * created, records five snapshots of that view into an MP4 file in a temporary folder. The growing
 * text comes from a self-reposting runnable on mHandler, which onDestroyView removes. Recording
 * runs on a new background thread: recordScreen opens an FFmpegFrameRecorder at one frame per
 * second, and each frame is captured on the main thread through snapshotOnMainThread. record and
 * capture are a second path that share the recorder field: record opens it at ten frames per
 * second and schedules capR, and capture encodes one drawing-cache frame.
 */
package com.zc.screenrecord;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zc.kmkit.file.KMFolderManager;
import com.zc.kmkit.util.KMDisplayUtil;

import java.io.File;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.bytedeco.javacpp.avcodec;
import org.bytedeco.javacpp.avutil;
import org.bytedeco.javacv.AndroidFrameConverter;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.FrameRecorder;

public class ScreenRecordFragment extends Fragment{
    private TextView textView;

    /**
     * Set by recordScreen or record on the thread that calls them and then used by capture, so it
     * holds whichever recorder was opened last.
     */
    FFmpegFrameRecorder recorder;

    Handler capHandler;
    Runnable capR;

    Handler mHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screen_record,container,false);

        textView = (TextView) view.findViewById(R.id.screen_record_text);

        mHandler = new Handler();

        // Reposts itself every 300 ms, so the text grows until onDestroyView clears mHandler's
        // queue.
        mHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                textView.setText(textView.getText() + "我");
                mHandler.postDelayed(this,300);
            }
        }, 300);


        // After a 3000 ms delay a new worker thread runs recordScreen, because
        // snapshotOnMainThread blocks its caller and would never finish if it were called on the
        // main thread.
        Handler pstHandler = new Handler();
        pstHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new Thread(){
                    @Override
                    public void run(){
                        recordScreen();
                    }
                }.start();

            }
        }, 3000);

        return  view;
    }

    @Override
    public void onDestroyView() {
        if (mHandler != null) {
            // A null token removes every pending callback and message on this handler, which stops
            // the text-growing loop.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    /**
     * Posts the capture to the main looper as a FutureTask, and task.get() blocks the calling
     * thread until the main thread has run it. The caller must not be the main thread, or the post
     * can never run while get() waits. Failures inside call() come back as ExecutionException.
     */
    private Bitmap snapshotOnMainThread() throws InterruptedException, ExecutionException {
        FutureTask<Bitmap> task = new FutureTask<Bitmap>(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                textView.setDrawingCacheEnabled(true);//开启图片缓存；
                // The bitmap is made from the cache before the cache is turned off on the next
                // line, so the returned frame does not depend on the view's cache afterwards.
                Bitmap bitmap = Bitmap.createBitmap(textView.getDrawingCache());//生成Bitmap
                textView.setDrawingCacheEnabled(false);//关闭缓存；
                return bitmap;
            }
        });
        new Handler(Looper.getMainLooper()).post(task);
        return task.get();
    }

    private void recordScreen()
    {
        // If the fragment is detached, no temp-folder path is built and the name stays as
        // initialised.
        String fileName = "";
        if (getActivity() != null){
            fileName = KMFolderManager.tmpFolderPath(getActivity()) + File.separator + UUID.randomUUID().toString() + ".mp4";
        }

        File outFile = new File(fileName);
        // Creates the output file ahead of time; an IOException here is ignored and recording
        // continues.
        if (!outFile.exists()) {
            try {
                outFile.createNewFile();
            }catch (IOException e){}
        }

        // Both measured pixel sizes go through px2dp before they become the recorder's frame size.
        int width = KMDisplayUtil.px2dp(getActivity(),textView.getMeasuredWidth());
        int height = KMDisplayUtil.px2dp(getActivity(),textView.getMeasuredHeight());
        recorder = new FFmpegFrameRecorder(fileName,width,height);

        try {

            recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);//设置编码格式
            recorder.setFormat("mp4");//设置编码的视频文件格式
            recorder.setFrameRate(1);//设置帧率
            recorder.setPixelFormat(avutil.AV_PIX_FMT_YUV420P);//设置像素格式
            //开始编码 分为两步 1.开始 2.编码一帧 即start 和 record()
            recorder.start();

            // Worked timing: frame 0 is taken at once, and frames 1–4 each follow a one-second
            // sleep. That gives five frames over about four seconds, and at one frame per second
            // they play back as a five-second clip.
            for (int i = 0; i < 5; i++ ){//循环5次
                Bitmap bitmap;

                try {
                    if (i > 0) {
                        Thread.sleep(1000);
                    }
                    bitmap = snapshotOnMainThread();//生成Bitmap
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and leaves the loop; stop() below still runs, so
                    // the frames already encoded are written out.
                    Thread.currentThread().interrupt();
                    break;
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    // A capture that failed on the main thread ends the loop early, again keeping
                    // the frames already recorded.
                    break;
                }
                AndroidFrameConverter frameConverter = new AndroidFrameConverter();
                recorder.record(frameConverter.convert(bitmap));//编码一帧 ，可以理解为一张bitmap
            }

            // release() is only reached on the exception path; a normal run ends here after
            // stop().
            recorder.stop();
        }
        catch (FrameRecorder.Exception e)
        {
            e.printStackTrace();
            try {
                recorder.release();
            } catch (FrameRecorder.Exception e2) {
                e2.printStackTrace();
            }
        }

    }

    private void record(){
        //fileName:编码后的文件路径
        String fileName = "";
        if (getActivity() != null){
            fileName = KMFolderManager.tmpFolderPath(getActivity()) + File.separator + UUID.randomUUID().toString() + ".mp4";
        }

        File outFile = new File(fileName);
        if (!outFile.exists()) {
            try {
                outFile.createNewFile();
            }catch (IOException e){}

        }

        //width: 宽度 height ： 高度
        //可以理解为创建了一个 width * height，编码后文件为 fileName的文件
        int width = KMDisplayUtil.px2dp(getActivity(),textView.getMeasuredWidth());
        int height = KMDisplayUtil.px2dp(getActivity(),textView.getMeasuredHeight());
        recorder = new FFmpegFrameRecorder(fileName,width,height);

        try {
            //如果recorder的格式不正确，会报错的
            recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);//设置编码格式
            recorder.setFormat("mp4");//设置编码的视频文件格式
            recorder.setFrameRate(10);//设置帧率
            // Unlike recordScreen, this path uses ten frames per second and the 10-bit YUV 4:2:0
            // pixel format.
            recorder.setPixelFormat(avutil.AV_PIX_FMT_YUV420P10());//设置像素格式
            //开始编码 分为两步 1.开始 2.编码一帧 即start 和 record()
            capHandler.postDelayed(capR,1000);
            recorder.start();
        }
        catch (FrameRecorder.Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the drawing cache on whatever thread calls it, and drops any encoding failure without
     * a trace.
     */
    private void capture() {

        try {

            Bitmap bitmap;

            textView.setDrawingCacheEnabled(true);//开启图片缓存；
            bitmap = Bitmap.createBitmap(textView.getDrawingCache());//生成Bitmap
            textView.setDrawingCacheEnabled(false);//关闭缓存；
            AndroidFrameConverter frameConverter = new AndroidFrameConverter();
            recorder.record(frameConverter.convert(bitmap));//编码一帧

        }catch (FrameRecorder.Exception e)
        {
        }
    }
}
