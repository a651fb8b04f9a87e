/*
 * Plays one video in a VideoViewPlayer with its own play button, seek bar and time labels. The
 * path normally arrives through setVideoUrl before the view exists. onCreateView then loads a
 * cover frame, attaches a hidden MediaController and calls playVideoUrl, which sets the URI and
 * starts a 200 ms Timer. The timer thread only posts an empty message to handleProgress, which
 * maps the playback position to seek bar progress and the two labels. isReady, set by the prepared
 * listener, gates the play button. Completion, stopPlayVideo and onDestroy stop the timer.
 */
package com.zc.gsyvideoplayer;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zc.kmkit.util.KMPermission;
import com.zc.kmkit.util.KMString;
import com.zc.kmkit.videoview.VideoViewPlayer;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 全屏播放视频
 *
 */
public class FullScreenVideoFragment extends Fragment {
    private RelativeLayout toolBarLayout;
    private ImageButton playBtn;
    private SeekBar seekBar;
    private TextView startTimeTextView;
    private TextView endTimeTextView;
    private TextView failedPromptTextView;
    private VideoViewPlayer videoView;
    /**
     * Non-null only while progress polling is scheduled; startTimer and stopTimer set and clear it
     * together with timerTask.
     */
    private Timer timer;//定时器
    private TimerTask timerTask;//定时器作业
    private MediaController mMediaController;//视图播放控制器
    /**
     * Only ever assigned a non-empty value, by setVideoUrl.
     */
    private String videoPath;
    private ImageView iv_load_image;        // 封面图片
    /**是否设置自动播放，默认不自动播放*/
    public boolean isAutoPlay;

    /**媒体库是否准备好*/
    private boolean isReady = false;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * built the fragment (the main thread when created from an activity), letting the timer thread
     * update views through it.
     */
    @SuppressLint("HandlerLeak")
    Handler handleProgress = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            /***更新进度和时间****/
            int currentPosition = videoView.getCurrentPosition();
            int totalDuration = videoView.getDuration();

            // Before the media is prepared the duration can be zero or negative, so progress is
            // only moved when it is positive, which also avoids dividing by zero.
            if (totalDuration > 0) {
                // Example: max 100, position 30000 ms, duration 120000 ms gives 100 * 30000 /
                // 120000 = 25.
                long pos = seekBar.getMax() * currentPosition / (totalDuration);
                seekBar.setProgress((int) pos);
            }

            // The labels are updated even when the duration is not yet known.
            updateTimeTextView(currentPosition, totalDuration);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_player_full_screen, container, false);
        toolBarLayout = (RelativeLayout) rootView.findViewById(R.id.video_player_tool_bar);
        seekBar = (SeekBar) rootView.findViewById(R.id.video_player_seekbar);
        playBtn = (ImageButton) rootView.findViewById(R.id.video_player_play_btn);
        startTimeTextView = (TextView) rootView.findViewById(R.id.video_player_starttime);
        endTimeTextView = (TextView) rootView.findViewById(R.id.video_player_endtime);
        videoView = (VideoViewPlayer) rootView.findViewById(R.id.video_player_videoview);
        failedPromptTextView = (TextView) rootView.findViewById(R.id.video_player_failed_prompt);
        iv_load_image = (ImageView) rootView.findViewById(R.id.iv_load_image);

        // A cover is only loaded if setVideoUrl ran before the view was created.
        if (videoPath != null) {
            loadCover(iv_load_image, videoPath);
        }

        // Strictly greater than 23, so this runs from API 24, while the host activity already asks
        // from API 23.
        if (android.os.Build.VERSION.SDK_INT > 23) {//动态申请权限
            ArrayList<String> permission = new ArrayList<>();
            permission.add("访问数据");
            permission.add("使用麦克风");
            permission.add("使用相机");

            // 权限警告
            ArrayList<String> permissionName = new ArrayList<>();
            // Permission group names, paired by index with the display names above.
            permissionName.add("android.permission-group.STORAGE");
            permissionName.add("android.permission-group.MICROPHONE");
            permissionName.add("android.permission-group.CAMERA");

            // Display names first and group names second, the same order the activities use.
            KMPermission kmPermission = KMPermission.getInstance(permission, permissionName);
            kmPermission.requestPermission(getActivity());
        }

        //设置的播放控制条
        mMediaController = new MediaController(getActivity());

        /*播放控制器*/
        videoView.setMediaController(mMediaController);
        // The controller is kept invisible; the fragment's own tool bar drives playback.
        mMediaController.setMediaPlayer(videoView);
        mMediaController.setVisibility(View.INVISIBLE);

        if (!KMString.isNullOrEmpty(videoPath)) {
            //播放视频
            playVideoUrl(videoPath);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            // The seek is applied only when the finger lifts, and the timer skips updates while
            // the bar is pressed, so polling does not move the thumb during a drag.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                int totalDuration = videoView.getDuration();
                int max = seekBar.getMax();
                // Maps progress back to milliseconds, e.g. progress 50 of max 100 with duration
                // 120000 seeks to 60000 ms.
                videoView.seekTo(progress * totalDuration / max);
                updateTimeTextView(videoView.getCurrentPosition(), totalDuration);
            }
        });

        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps before the prepared callback has fired are ignored.
                if (isReady){
                    //播放状态转换
                    iv_load_image.setVisibility(View.GONE);
                    if (!videoView.isPlaying()) {
                        videoView.start();
                        // After completion or stopPlayVideo the timer is null, so restarting
                        // playback schedules polling again.
                        if (timer == null){
                            startTimer();
                        }
                        playBtn.setImageResource(R.mipmap.km_playback_pause);
                    } else {
                        videoView.pause();
                        playBtn.setImageResource(R.mipmap.km_playback_play);
                    }
                }

            }
        });


        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener; the tool bar and video are swapped for the failure prompt.
                videoView.stopPlayback();//播放失败
                playBtn.setImageResource(R.mipmap.km_playback_play);
                switchFailedPromptVisible(true);
                return true;
            }
        });

        // isReady is not cleared here, so the play button can start the same media again after it
        // ends.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                //播放完毕，释放timer和timerTask
                resetPlayState();
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // From here on, the play button may start and pause playback.
                isReady = true;
            }
        });

        return rootView;
    }

    // 视频封面
    private void loadCover(ImageView imageView, String url) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The application context ties the Glide request to the app rather than to this fragment.
        // frame takes microseconds, so 3000000 picks the frame at 3 seconds as the cover; the
        // white image is shown while loading and on failure.
        Glide.with(getActivity().getApplicationContext())
                .setDefaultRequestOptions(new RequestOptions()
                        .frame(3000000)
                        .centerCrop()
                        .error(R.mipmap.white)
                        .placeholder(R.mipmap.white))
                .load(url)
                .into(imageView);
    }

    /**
     * 开启计时器
     */
    private void startTimer() {
        // The guard keeps a second timer from being scheduled when playVideoUrl runs again.
        if (timer == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer's own thread, not the UI thread.
                    if(videoView == null){
                        return;
                    }
                    // Messages are only sent while playing and not dragging, so a paused video
                    // leaves the bar and labels where they are.
                    if (videoView.isPlaying() && !seekBar.isPressed()) {
                        handleProgress.sendEmptyMessage(0);//发送更改请求
                    }
                }
            };
            // First run after 200 ms, then every 200 ms.
            timer.schedule(timerTask, 200, 200);//开启时间定时器
        }
    }
    /**
     * 关闭计时器
     */
    public void stopTimer() {
        // Calling it when no timer exists does nothing.
        if(timer != null){
            timer.cancel();
            timer.purge();
            // Cancelling the timer already ends its tasks; the fields are then nulled so
            // startTimer and the play button see that polling has stopped.
            timerTask.cancel();//将原任务从队列中移除
            timer = null;//释放资源
            timerTask = null;//释放资源
        }
    }

    /**
     * @param videoPath 更新视频地址
     */
    public void setVideoUrl(String videoPath){
        // A null or empty path is ignored and the previous path is kept.
        if (!KMString.isNullOrEmpty(videoPath)){
            this.videoPath = videoPath;
            // Before onCreateView the view is null, so the path is only stored and onCreateView
            // plays it later.
            if(videoView != null) {
                playVideoUrl(videoPath);
            }
            // Hides a failure prompt left from an earlier path; before the view exists this
            // returns at once because the prompt view is null.
            switchFailedPromptVisible(false);
        }
    }

    /**
     * 播放网络
     * @param videoPath
     */
    private void playVideoUrl(String videoPath){

        try {
            videoView.setVideoURI(Uri.parse(videoPath));
            // isAutoPlay defaults to false, so playback otherwise waits for the play button.
            if (isAutoPlay) {
                videoView.start();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // The timer is started even when setVideoURI threw; it stays idle because nothing is
        // playing.
        startTimer();
    }


    /**
     * 外部停止播放视频
     */
    public void stopPlayVideo(){
        //播放中关闭时
        if (videoView != null && videoView.isPlaying()){
            // Playback is only stopped while it is running, but the UI is reset either way.
            videoView.stopPlayback();
        }
        resetPlayState();
    }

    /**
     * Leaves isReady unchanged and does not touch the video itself; it only stops polling and
     * returns the bar and button to their start state.
     */
    private void resetPlayState() {
        stopTimer();
        seekBar.setProgress(0);
        playBtn.setImageResource(R.mipmap.km_playback_play);
    }

    private void updateTimeTextView(int currentPosition, int totalDuration) {
        startTimeTextView.setText(KMString.formatProgressTime(currentPosition, true));
        // The end label shows the remaining time, e.g. duration 120000 and position 30000 give
        // 90000 ms.
        endTimeTextView.setText(KMString.formatProgressTime(totalDuration - currentPosition, false));
    }

    private void switchFailedPromptVisible(boolean isFailedVisible) {
        // Calls made before onCreateView, such as from setVideoUrl, find no views and change
        // nothing.
        if (failedPromptTextView == null) {
            return;
        }

        if (isFailedVisible) {
            toolBarLayout.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            failedPromptTextView.setVisibility(View.VISIBLE);
        } else {
            toolBarLayout.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.VISIBLE);
            failedPromptTextView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDestroy() {
        // Also called directly by FullScreenActivity's back button, so stopping the timer and
        // playback must tolerate a repeat call.
        stopTimer();
        //播放中关闭时
        if (videoView != null && videoView.isPlaying()){
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

}
