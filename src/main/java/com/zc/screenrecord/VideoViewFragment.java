/*
 * Plays one video file or URL in a VideoView with its own toolbar: a seek bar, elapsed and
 * remaining time labels, and a play/pause button. setVideoPath, setRelayout and setListener are
 * meant to be called before the view is created, since onCreateView reads the path and the
 * prepared callback uses the container and listener. A java.util.Timer ticks every 200 ms on a
 * background thread and posts an empty message to handleProgress, which updates the seek bar and
 * labels. Completion stops that timer, and the play button starts a new one.
 */
package com.zc.screenrecord;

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

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class VideoViewFragment extends Fragment {
    private Context context;
    private String fileUrl;
    private ScreenVideoView mVideoView;
    private MediaController mMediaController;
    private int mCurrentPos;
    private boolean mIsPause;
    public TextView startTimeTextView;
    public TextView endTimeTextView;
    public SeekBar seekBar;
    public ImageButton playBtn;
    private Timer timer;
    private TimerTask timerTask;
    RelativeLayout videoviewContainer;
    /**
     * Tracks whether the toolbar is shown, so each touch on the video flips it.
     */
    Boolean isDisplay = true;
    File localFile;
    RelativeLayout seekbarLayout;
    /**
     * Told the video duration in milliseconds once the player is prepared.
     */
    UploadVideoActivity.MyListener myListener;

    /**
     * Bound to the looper of the thread that builds the fragment, so timer ticks reach the views
     * on that thread and not on the Timer thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handleProgress = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int position = mVideoView.getCurrentPosition();
            int duration = mVideoView.getDuration();

            // Duration is not positive before the player is prepared, so the bar is left alone
            // then, but the labels still update.
            if (duration > 0) {
                // Scales milliseconds to the bar's range: with a max of 1000, position 30000 and
                // duration 120000 give 250.
                long pos = seekBar.getMax() * position / duration;
                seekBar.setProgress((int) pos);
            }
            updateTimeTextView(position, duration);
        }
    };

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_video_view, container, false);
        mVideoView = view.findViewById(R.id.id_videoview);
        playBtn = view.findViewById(R.id.video_player_play_btn);
        seekbarLayout = view.findViewById(R.id.video_player_tool_bar);
        mMediaController = new MediaController(getActivity());
        mVideoView.setMediaController(mMediaController);
        mMediaController.setMediaPlayer(mVideoView);
        mMediaController.setVisibility(View.INVISIBLE);
        // 请求存储、电话和相机权限
        if (Build.VERSION.SDK_INT > 23) {
            ArrayList<String> describes = new ArrayList<>();
            describes.add("访问数据");
            describes.add("使用麦克风");
            describes.add("使用相机");
            ArrayList<String> permissionArr = new ArrayList<>();
            permissionArr.add(Manifest.permission_group.STORAGE);
            permissionArr.add(Manifest.permission_group.PHONE);
            permissionArr.add(Manifest.permission_group.CAMERA);
            if (getActivity() != null) {
                KMPermission.getInstance(describes, permissionArr).requestPermission(getActivity());
            }
        }
        // With no path set, no video source is given and nothing plays.
        if (fileUrl != null) {
            localFile = new File(fileUrl);
            if (localFile.exists()) {
                mVideoView.setVideoURI(Uri.parse(fileUrl));
            } else {
                // 本地不存在时在视频目录下按文件名查找
                String substring = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
                String filePath = substring;
                if (getActivity() != null) {
                    filePath = KMFolderManager.videoFolderPath(getActivity()) + File.separator + substring;
                }
                localFile = new File(filePath);
                if (localFile.exists()) {
                    mVideoView.setVideoURI(Uri.parse(filePath));
                } else {
                    // Neither local file exists, so the original string is handed to the player as
                    // is.
                    mVideoView.setVideoURI(Uri.parse(fileUrl));
                }
            }
        }

        // Shows pause because playback starts by itself once the player is prepared.
        playBtn.setImageResource(R.mipmap.km_playback_pause);
        seekBar = view.findViewById(R.id.video_player_seekbar);
        startTimeTextView = view.findViewById(R.id.video_player_starttime);
        endTimeTextView = view.findViewById(R.id.video_player_endtime);

        // Starting the timer before preparation is harmless, since ticks are skipped while the bar
        // is pressed and the handler ignores zero durations.
        startTimer();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Maps bar progress back to milliseconds: progress 50 of max 100 on a 120000 ms
                // video seeks to 60000.
                int position = seekBar.getProgress();
                int duration = mVideoView.getDuration();
                int max = seekBar.getMax();
                mVideoView.seekTo(position * duration / max);
                updateTimeTextView(mVideoView.getCurrentPosition(), duration);
            }
        });
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mVideoView.isPlaying()) {
                    mVideoView.start();
                    // The timer is null after completion, so replaying needs a fresh one.
                    if (timer == null) {
                        startTimer();
                    }
                    playBtn.setImageResource(R.mipmap.km_playback_pause);
                } else {
                    mVideoView.pause();
                    playBtn.setImageResource(R.mipmap.km_playback_play);
                }
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                resetPlayState();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                final Handler handler = new Handler();
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                handler.postDelayed(runnable, 8000); // 8秒
                // Returning false leaves the error unhandled, so the framework's default error
                // handling still runs.
                return false;
            }
        });
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isDisplay) {
                    seekbarLayout.setVisibility(View.GONE);
                    isDisplay = false;
                } else {
                    seekbarLayout.setVisibility(View.VISIBLE);
                    isDisplay = true;
                }
                // Returning false lets the VideoView's own touch handling run as well.
                return false;
            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The container from setRelayout is only shown once the video is ready.
                videoviewContainer.setVisibility(View.VISIBLE);
                if (myListener != null) {
                    myListener.setDuration(mVideoView.getDuration());
                }
                mVideoView.start();
            }
        });
        return view;
    }

    /**
     * Must be called before onCreateView, which is where the path is read.
     */
    public void setVideoPath(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    /**
     * Must be set before the video is prepared, because the prepared callback makes it visible
     * without a null check.
     */
    public void setRelayout(RelativeLayout layout) {
        this.videoviewContainer = layout;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setListener(UploadVideoActivity.MyListener myListener) {
        this.myListener = myListener;
    }

    // 更新文本
    private void updateTimeTextView(int position, int duration) {
        // The right label shows time remaining: position 30000 of 120000 shows 90000 ms.
        startTimeTextView.setText(KMString.formatProgressTime(position, true));
        endTimeTextView.setText(KMString.formatProgressTime((duration - position), false));
    }

    private void startTimer() {
        // The null check keeps a second timer from being started while one is running.
        if (timer == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (mVideoView == null) {
                        return;
                    }
                    if (!seekBar.isPressed()) {
                        handleProgress.sendEmptyMessage(0);
                    }
                }
            };
            // First tick after 200 ms, then every 200 ms.
            timer.schedule(timerTask, 200, 200);
        }
    }

    // 停止计时器
    private void stopTimer() {
        // A cancelled Timer cannot be scheduled again, so both fields are cleared to let
        // startTimer build new ones.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timerTask.cancel();
            timer = null;
            timerTask = null;
        }
    }

    /**
     * After playback ends the bar goes to zero, the left label shows the full length and the right
     * shows nothing left.
     */
    private void resetPlayState() {
        stopTimer();
        seekBar.setProgress(0);
        playBtn.setImageResource(R.mipmap.km_playback_play);
        startTimeTextView.setText(KMString.formatProgressTime(mVideoView.getDuration(), true));
        endTimeTextView.setText("00:00");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Records where playback was when the fragment paused.
        mCurrentPos = mVideoView.getCurrentPosition();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the background thread from posting ticks once the fragment is
        // gone.
        stopTimer();
    }
}
