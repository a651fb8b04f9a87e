/*
 * Plays a video from a URL in a VideoViewPlayer with its own tool bar: a play/pause button, a seek
 * bar and two time labels, plus a cover image and a failure message. setVideoUrl sets the URI,
 * loads a cover frame and starts a 200 ms Timer. The timer thread posts to handleProgress, which
 * moves the seek bar and time labels on the thread that built the view. The play button does
 * nothing until the prepared callback sets isReady, and it starts or stops the timer along with
 * playback. Errors hide the player and show the failure text, completion and stopPlayVideo reset
 * the bar, and onDestroy stops playback and the timer.
 */
package com.zc.gsyvideoplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zc.kmkit.util.KMString;
import com.zc.kmkit.videoview.VideoViewPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayerBar extends RelativeLayout {

    private String videoPath;
    private RelativeLayout toolBarLayout;
    private SeekBar seekBar;
    private ImageButton playBtn;
    private TextView startTimeTextView;
    private TextView endTimeTextView;
    private TextView failedPromptTextView; //视频加载失败
    private VideoViewPlayer videoView;
    private MediaController mMediaController;
    private Context context;

    /**
     * Read only in playVideoUrl, so it must be set before setVideoUrl for playback to start as
     * soon as the URI is set.
     */
    public boolean isAutoPlay;

    private ImageView ivLoadImage;  //视频封面


    public VideoPlayerBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.fragment_player_full_screen, this);
        toolBarLayout = this.findViewById(R.id.video_player_tool_bar);
        seekBar = this.findViewById(R.id.video_player_seekbar);
        seekBar.setPadding(0, 0, 0, 0);
        playBtn = this.findViewById(R.id.video_player_play_btn);
        startTimeTextView = this.findViewById(R.id.video_player_starttime);
        endTimeTextView = this.findViewById(R.id.video_player_endtime);
        videoView = this.findViewById(R.id.video_player_videoview);
        failedPromptTextView = this.findViewById(R.id.video_player_failed_prompt);

        ivLoadImage = (ImageView) this.findViewById(R.id.iv_load_image);


        //隐藏自带的缓存条
        mMediaController = new MediaController(context);
        // The controller is wired to the VideoView in both directions but kept invisible, so only
        // this view's own tool bar is shown.
        videoView.setMediaController(mMediaController);
        mMediaController.setMediaPlayer(videoView);
        mMediaController.setVisibility(INVISIBLE);

        if (!KMString.isNullOrEmpty(videoPath)) {
            loadCover(ivLoadImage, videoPath);
            playVideoUrl(videoPath);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Maps the bar position back to milliseconds. With max 100, progress 25 and a
                // 60000 ms video, it seeks to 15000 ms.
                int progress = seekBar.getProgress();
                int duration = videoView.getDuration();
                int max = seekBar.getMax();
                videoView.seekTo(progress * duration / max);
                // The labels are refreshed here at once because the timer may be stopped while
                // paused.
                updateTimeTextView(videoView.getCurrentPosition(), duration);
            }
        });

        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivLoadImage.setVisibility(GONE);

                // Taps before the prepared callback only hide the cover.
                if (isReady) {
                    // The timer runs only while playing: pausing stops it, and resuming builds a
                    // new one.
                    if (!videoView.isPlaying()) {
                        videoView.start();
                        if (timer == null) {
                            startTimer();
                        }
                        playBtn.setImageResource(R.mipmap.km_playback_pause);
                    } else {
                        videoView.pause();
                        if (timer != null) {
                            stopTimer();
                        }
                        playBtn.setImageResource(R.mipmap.km_playback_play);
                    }
                }

            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                isReady = true;
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                videoView.stopPlayback();
                playBtn.setImageResource(R.mipmap.km_playback_play);
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                switchFailedPromptVisible(true);
                return true;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {
                resetPlayState();
            }
        });
    }

    /***
     * 加载封面
     */
    private void loadCover(ImageView imageView, String url) {
        // Glide takes the frame time in microseconds, so 3000000 picks the frame at 3 seconds as
        // the cover. One resource serves as both placeholder and error image, and the application
        // context keeps the request free of any activity lifecycle.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context.getApplicationContext())
                .setDefaultRequestOptions(
                        new RequestOptions()
                                .frame(3000000)
                                .centerCrop()
                                .error(R.mipmap.white)
                                .placeholder(R.mipmap.white))
                .load(url)
                .into(imageView);
    }

    /**
     * Both are null whenever no polling runs; startTimer and stopTimer set or clear them together.
     */
    private Timer timer;
    private TimerTask timerTask;

    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (videoView == null) {
                        return;
                    }

                    // Runs on the timer thread, so it only posts a message and handleProgress does
                    // the view work. Ticks are skipped while paused or while the user holds the
                    // seek bar, so the thumb is not pulled from under the finger.
                    if (videoView.isPlaying() && !seekBar.isPressed()) {
                        handleProgress.sendEmptyMessage(0);
                    }
                }
            };
            // First tick after 200 ms, then every 200 ms.
            timer.schedule(timerTask, 200, 200);
        }
    }

    public void stopTimer() {
        if (timer != null){
            timer.cancel();
            timer.purge();
            timerTask.cancel();
            // A cancelled Timer cannot schedule again, so the fields are cleared to let startTimer
            // build a fresh one.
            timer = null;
            timerTask = null;
        }
    }

    /**
     * Bound to the looper of the thread that constructs the view, so its messages run there and
     * may touch the views.
     */
    @SuppressLint("HandlerLeak")
    Handler handleProgress = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int position = videoView.getCurrentPosition();
            int duration = videoView.getDuration();

            // Skips the division when the duration is zero or negative. For example, max 100,
            // position 30000 and duration 120000 give progress 25.
            if (duration > 0) {
                long pos = seekBar.getMax() * position / duration;
                seekBar.setProgress((int) pos);
            }
            updateTimeTextView(position, duration);
        }
    };


    /**
     * 实时更新视频时间显示
     */
    private void updateTimeTextView(int currentTime, int totalTime) {
        startTimeTextView.setText(KMString.formatProgressTime(currentTime, true));
        // The right label counts down: a total of 90000 ms at position 30000 ms shows the
        // remaining 60000 ms.
        endTimeTextView.setText(KMString.formatProgressTime(totalTime - currentTime, false));
    }

    /**
     * Only the prepared callback sets this to true, and stopping playback sets it back to
     * false.
     */
    private boolean isReady = false;

    /**
     * 设置视频链接
     */
    public void setVideoUrl(String videoUrl) {
        // A null or empty URL leaves the current source untouched and shows only the failure text.
        if (!KMString.isNullOrEmpty(videoUrl)) {
            this.videoPath = videoUrl;
            playVideoUrl(videoPath);

            if (ivLoadImage != null) {
                loadCover(ivLoadImage, videoPath);
            }

            // Clears any failure prompt left by an earlier URL or error.
            switchFailedPromptVisible(false);
        } else {
            toolBarLayout.setVisibility(GONE);
            videoView.setVisibility(GONE);
            failedPromptTextView.setVisibility(VISIBLE);
        }
    }

    private void switchFailedPromptVisible(boolean failedPromptVisible) {
        // Checked first so the method does nothing if the failure text view is null.
        if (failedPromptTextView == null) {
            return;
        }

        if (failedPromptVisible) {
            toolBarLayout.setVisibility(GONE);
            videoView.setVisibility(GONE);
            failedPromptTextView.setVisibility(VISIBLE);
        } else {
            toolBarLayout.setVisibility(VISIBLE);
            videoView.setVisibility(VISIBLE);
            failedPromptTextView.setVisibility(GONE);
        }
    }

    private void playVideoUrl(String url) {
        try {
            videoView.setVideoURI(Uri.parse(url));//VideoView播放网络视频
            // With autoplay, start is called right after the URI is set, without waiting for the
            // prepared callback.
            if (isAutoPlay){
                videoView.start();
                ivLoadImage.setVisibility(GONE);
                playBtn.setImageResource(R.mipmap.km_playback_pause);
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // Called whether or not autoplay is on, and even after a caught exception. Ticks do
        // nothing until the video plays, and if a timer already runs this returns without change.
        startTimer();
    }

    /**
     * 停止播放视频
     */
    public void stopPlayVideo() {
        // The bar and timer are reset only when something was playing. isReady is cleared either
        // way, so the play button stays inert until the video is prepared again.
        if (videoView != null && videoView.isPlaying()) {
            resetPlayState(); //重置进度条，定时器
        }
        isReady = false;
        videoView.stopPlayback();
    }

    /**
     * 重置进度条，播放状态
     */
    private void resetPlayState() {
        // Used on completion and on stop. It neither seeks the video nor shows the cover again.
        stopTimer();
        seekBar.setProgress(0);
        playBtn.setImageResource(R.mipmap.km_playback_play);
    }

    /**
     * 最好在 Activity 的 onDestroy() 方法中调用此方法
     */
    public void onDestroy() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.stopPlayback();
        }

        // Stopped even when nothing plays, so no task keeps posting to handleProgress after the
        // view is gone.
        stopTimer();
    }
}
