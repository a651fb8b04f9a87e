/*
 * Plays one local video inside a VideoView with its own play button, seek bar, and elapsed and
 * remaining time labels. The host sets the path, the container to reveal and a length listener
 * before the view is created; onCreateView then picks the source, wires the controls and starts a
 * Timer. Every 200 ms the Timer thread posts to handleProgress, which updates the seek bar and
 * labels on the main thread. onPause saves the position and paused state that onResume and
 * onPrepared use to restore playback, and completion or onDestroy stops the Timer.
 */
package com.lorlanor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zc.kmkit.file.KMFolderManager;
import com.zc.kmkit.util.KMPermission;
import com.zc.kmkit.util.KMString;
import com.zc.szoomclass.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class VideoFragment extends Fragment {
    private String fileUrl;
    private Context context;
    private int mCurrentPos;    // 暂停时的播放位置
    private boolean mIsPause;  // 是否是暂停状态
    private VideoRecordView mVideoView;
    private MediaController mMediaController;
    public ImageButton playBtn;
    public SeekBar seekBar;
    public TextView startTimeTextView;
    public TextView endTimeTextView;
    private Timer timer;
    private TimerTask timerTask;
    File localFile;
    UploadingVideoActivity.MyListener myListener;
    RelativeLayout seekbarLayout,videoviewContainer;
    /**
     * Tracks whether the tool bar is visible; each touch on the video flips it.
     */
    Boolean isDisplay=true;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.activity_videoview,container,false);
        mVideoView= (VideoRecordView) view.findViewById(R.id.id_videoview);
        playBtn= (ImageButton) view.findViewById(R.id.video_player_play_btn);
        seekbarLayout= (RelativeLayout) view.findViewById(R.id.video_player_tool_bar);
        //挂载控制器mediaController
        mMediaController=new MediaController(getActivity());
        mVideoView.setMediaController(mMediaController);
        mMediaController.setMediaPlayer(mVideoView);
        mMediaController.setVisibility(View.INVISIBLE);


        //权限
        // 系统版本为API 23及以上时申请运行时权限
        if ((Build.VERSION.SDK_INT >= 23)) {
            ArrayList<String> permissionNames = new ArrayList<String>();
            permissionNames.add("访问数据");
            permissionNames.add("使用麦克风");
            permissionNames.add("使用相机");
            ArrayList<String> permissionGroups = new ArrayList<String>();
            permissionGroups.add(Manifest.permission_group.STORAGE);
            permissionGroups.add(Manifest.permission_group.MICROPHONE);
            permissionGroups.add(Manifest.permission_group.CAMERA);
            KMPermission permissionManager = KMPermission.getInstance(permissionNames, permissionGroups);
            permissionManager.requestPermission(getActivity());
        }



        //一装载就开始播放视频，同时开启定时器来更新播放进度
        if (fileUrl!=null){
            localFile = new File(fileUrl);
            if (localFile.exists()) {
                mVideoView.setVideoURI(Uri.parse(fileUrl));
            }else {
                // When the file is missing, the same file name is tried in the app's video folder,
                // so /x/y/rec.mp4 becomes rec.mp4 there; if that is missing too, the original path
                // goes to the player anyway.
                String fileNameString=fileUrl.substring(fileUrl.lastIndexOf("/")+1);
                String localUrl=KMFolderManager.videoFolderPath(getActivity())+File.separator+fileNameString;
                localFile=new File(localUrl);
                if (localFile.exists()){
                    mVideoView.setVideoURI(Uri.parse(localUrl));
                }else {
                    mVideoView.setVideoURI(Uri.parse(fileUrl));
                }
            }

            }
         // The pause icon is shown up front because onPrepared starts playback on its own.
         playBtn.setImageResource(R.mipmap.km_playback_pause);
        seekBar= (SeekBar) view.findViewById(R.id.video_player_seekbar);
        startTimeTextView= (TextView) view.findViewById(R.id.video_player_starttime);
        endTimeTextView= (TextView) view.findViewById(R.id.video_player_endtime);


        // Started before the seek bar listener is set, but the first tick only comes 200 ms later.
        startTimer();
        //拖动进度条结束后，跳转到对应的播放位置
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                int duration = mVideoView.getDuration();
                int max = seekBar.getMax();
                // Maps the bar back to milliseconds: progress 25 of max 100 on a 120000 ms video
                // seeks to 30000.
                mVideoView.seekTo(progress * duration / max);
                updateTimeTextView(mVideoView.getCurrentPosition(), duration);
            }

        });


        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mVideoView.isPlaying()){
                    mVideoView.start();
                    // The Timer is dropped when playback completes, so a replay has to start a new
                    // one.
                    if (timer==null){
                       startTimer();
                    }
                    playBtn.setImageResource(R.mipmap.km_playback_pause);
                }else {
                    mVideoView.pause();
                    playBtn.setImageResource(R.mipmap.km_playback_play);
                }
            }
        });

        //监听播放完成
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                resetPlayState();
            }
        });


        //监听视频播放失败的回调
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 5000);
                return false;
            }
        });

        //点击VideoView的时候，切换seekbar布局的显示
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //控制seekbar是否展示
                if (isDisplay){
                    seekbarLayout.setVisibility(View.GONE);
                    isDisplay=false;
                }else {
                    seekbarLayout.setVisibility(View.VISIBLE);
                    isDisplay=true;
                }
                // Returning false leaves the touch to the VideoView as well.
                return false;
            }
        });

        //通过OnPreparedListener拿到视频时长

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The container from setRelayout is revealed only once the video is ready.
                videoviewContainer.setVisibility(View.VISIBLE);

                if (myListener!=null){
                    myListener.setDuration(mVideoView.getDuration());
                }

                //prepare完成后自动播放
                if (!mIsPause) {
                    mVideoView.start();
                }

            }
        });


        return view;
    }


    public void setVideoPath(String path){
        fileUrl=path;
    }


    public void setRelayout(RelativeLayout relativeLayout){
        videoviewContainer=relativeLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the position saved in onPause; on the first resume it is 0.
        mVideoView.seekTo(mCurrentPos);
    }

    public void setListener(UploadingVideoActivity.MyListener listener){
        myListener=listener;
    }



    //将总时长和当前时长更新到TextView中去
    private void updateTimeTextView(int currentTime, int totalTime) {
         startTimeTextView.setText(KMString.formatProgressTime(currentTime, true));
         // The right label counts down: at 30000 of 120000 ms it shows the remaining 90000 ms.
         endTimeTextView.setText(KMString.formatProgressTime(totalTime - currentTime, false));
        }


    @SuppressLint("HandlerLeak")
    Handler handleProgress = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int position = mVideoView.getCurrentPosition();
            int duration = mVideoView.getDuration();
            //根据当前位置及视频总时长得到播放了百分之多少
            if (duration > 0) {
                // Scales position to the bar's range: with max 100, 30000 of 120000 ms gives 25. A
                // zero length before preparation skips the bar but still refreshes the labels.
                long pos = seekBar.getMax() * position / duration;
                seekBar.setProgress((int) pos);
            }
            updateTimeTextView(position, duration);
        }
    };


    //开始定时器，每隔200ms更新一次SeekBar的当前进度
    private void startTimer(){
        if (timer==null){
            timer=new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (mVideoView==null){
                        return;
                    }

                    // No tick while the thumb is held, so the bar does not jump back under the
                    // user's finger.
                    if (!seekBar.isPressed()){
                        handleProgress.sendEmptyMessage(0);
                    }
                }
            };
            // First run after 200 ms, then every 200 ms.
            timer.schedule(timerTask,200,200);
        }
    }


    //停止定时器
    private void stopTimer(){
        // Nulling timer lets startTimer create a fresh one, since a cancelled Timer cannot be
        // scheduled again.
        if (timer!=null){
            timer.cancel();
            timer.purge();
            timerTask.cancel();
            timer=null;
            timerTask=null;
        }
    }


    private void resetPlayState(){
        stopTimer();
        seekBar.setProgress(0);
        playBtn.setImageResource(R.mipmap.km_playback_play);
        // After completion the left label shows the full length and the right one zero, matching
        // the end of playback.
        startTimeTextView.setText(KMString.formatProgressTime(mVideoView.getDuration(),true));
        endTimeTextView.setText("00:00");
    }


    @Override
    public void onPause() {
        super.onPause();
        mCurrentPos=mVideoView.getCurrentPosition();
        // Counted as paused only when a video is loaded and not playing.
        mIsPause=mVideoView.getDuration()>0 && !mVideoView.isPlaying();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the Timer thread so it no longer posts ticks once the fragment is gone.
        stopTimer();
    }
}
