/*
 * Plays one video from a URL inside a fragment, with its own toolbar of play button, seek bar and
 * elapsed and remaining time labels. setVideoUrl may run before or after the view exists: the URL
 * is kept in videoPath and either played at once or picked up by onCreateView. The play button
 * does nothing until the prepared callback sets isReady. While the video plays, a Timer thread
 * fires every 200 ms and posts to handleProgress, which moves the seek bar and time labels.
 * stopTimer and resetPlayState tear this down on completion, stop or destroy.
 */
package com.zc.szoomclass.UI.ResPlayer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.media.MediaPlayer;
import android.net.Uri;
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
import com.zc.szoomclass.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayerFragment extends Fragment{

    private RelativeLayout toolBarLayout;
    private SeekBar seekBar;
    private ImageButton playBtn;
    private TextView startTimeTextView;
    private TextView endTimeTextView;
    private VideoViewPlayer videoView;
    private TextView failedPromptTextView;
    private Timer timer;
    private TimerTask timerTask;
    private ImageView iv_load_image;
    private MediaController mMediaController;
    //if the video url changed before the fragment report data ready, remember it and load the url after the data ready
    private String videoPath;
    /**
     * Set by the prepared callback. The play button does nothing until it is true, and
     * stopPlayVideo clears it only when it stopped a video that was playing.
     */
    private boolean isReady = false;
    /**
     * When true, playVideoUrl starts the video right after setting its URI instead of waiting for
     * the play button.
     */
    public boolean isAutoPlay;
    /**
     * Bound to the looper of the thread that constructs the fragment. It receives the timer's
     * empty messages and maps the playback position onto the seek bar range: with max 100 and
     * position 30000 ms of 120000 ms, 100 * 30000 / 120000 gives 25.
     */
    @SuppressLint("HandlerLeak")
    Handler handleProgress = new Handler()
    {
        public void handleMessage(Message msg)
        {
            int position = videoView.getCurrentPosition();
            int duration = videoView.getDuration();

            // The seek bar is skipped when the duration is zero or negative, which avoids a
            // division by zero; the labels are still refreshed.
            if (duration > 0) {
                long pos = seekBar.getMax() * position / duration;
                seekBar.setProgress((int) pos);
            }
            updateTimeTextView(position, duration);
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player_video, container, false);
        toolBarLayout = (RelativeLayout) view.findViewById(R.id.video_player_tool_bar);
        seekBar = (SeekBar) view.findViewById(R.id.video_player_seekbar);
        playBtn = (ImageButton) view.findViewById(R.id.video_player_play_btn);
        startTimeTextView = (TextView) view.findViewById(R.id.video_player_starttime);
        endTimeTextView = (TextView) view.findViewById(R.id.video_player_endtime);
        videoView = (VideoViewPlayer) view.findViewById(R.id.video_player_videoview);
        failedPromptTextView = (TextView) view.findViewById(R.id.video_player_failed_prompt);

        iv_load_image = (ImageView) view.findViewById(R.id.iv_load_image);
        // videoPath is set here only if setVideoUrl ran before the view was created. The cover is
        // a frame taken from the video itself.
        if (videoPath != null) {
            loadCover(iv_load_image, videoPath);
        }

        // Runs only on API level M and above. permissionNames are the labels shown to the user and
        // are paired by index with the groups in permissionEnNames.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            ArrayList<String> permissionNames = new ArrayList<>();
            permissionNames.add("访问数据");
            permissionNames.add("使用麦克风");
            permissionNames.add("使用相机");
            ArrayList<String> permissionEnNames = new ArrayList<>();
            permissionEnNames.add(Manifest.permission_group.STORAGE);
            permissionEnNames.add(Manifest.permission_group.MICROPHONE);
            permissionEnNames.add(Manifest.permission_group.CAMERA);
            KMPermission permission = KMPermission.getInstance(permissionNames, permissionEnNames);
            permission.requestPermission(this.getActivity());
        }

        // The MediaController is wired to the video view but kept invisible, so the custom toolbar
        // is the only visible control.
        mMediaController = new MediaController(this.getActivity());
        videoView.setMediaController(mMediaController);
        mMediaController.setMediaPlayer(videoView);
        mMediaController.setVisibility(View.INVISIBLE);
        // Plays a URL that arrived through setVideoUrl before this view existed.
        if(!KMString.isNullOrEmpty(videoPath)) {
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
                int progress = seekBar.getProgress();

                int dur =  videoView.getDuration();
                int max = seekBar.getMax();
                videoView.seekTo((progress * dur) / max);

                int currentPosition = videoView.getCurrentPosition();

                updateTimeTextView(currentPosition, dur);
            }
        });

        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that come before the prepared callback are ignored, so the button cannot
                // start an unprepared video.
                if (isReady)
                {
                    iv_load_image.setVisibility(View.GONE);
                    if (videoView.isPlaying() == false)
                    {
                        videoView.start();
                        // The timer is null after resetPlayState or stopTimer, so playing again
                        // after completion restarts the progress updates here.
                        if(timer == null) {
                            startTimer();
                        }

                        playBtn.setImageResource(R.mipmap.km_playback_pause);
                    }
                    else
                    {
                        videoView.pause();

                        playBtn.setImageResource(R.mipmap.km_playback_play);
                    }
                }
            }

        });


        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                // Stops playback, shows the play icon and swaps the video area for the failure
                // text. Returning true reports the error to MediaPlayer as handled.
                videoView.stopPlayback();

                playBtn.setImageResource(R.mipmap.km_playback_play);

                switchFailedPromptVisible(true);

                return true;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Resetting stops the timer and rewinds the seek bar to 0. isReady stays true, so
                // the button can play the video again.
                resetPlayState();
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                isReady = true;
            }
        });

        return view;
    }

    /**
     * Loads a cover with Glide from the video URL, decoding the frame at 3,000,000 microseconds (3
     * s). The course cover image shows while it loads and when it fails. The application context
     * keeps the request out of the activity's lifecycle.
     */
    private void loadCover(ImageView imageView, String coverUrl) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RequestOptions requestOptions = new RequestOptions()
                .frame(3000000)
                .centerCrop()
                .error(R.mipmap.bg_coursecover)
                .placeholder(R.mipmap.bg_coursecover);

        Glide.with(getActivity().getApplicationContext())
                .setDefaultRequestOptions(requestOptions)
                .load(coverUrl)
                .into(imageView);
    }

    /**
     * Creates the timer only when none exists, so repeated calls never stack tasks. After a 200 ms
     * delay it runs every 200 ms on the timer's own thread.
     */
    private void startTimer()
    {
        if (timer == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                public void run() {
                    if(videoView == null) return;

                    // Ticks are skipped while the video is paused or while the user holds the seek
                    // bar, so the thumb is not pulled from under the finger. The update is posted
                    // to handleProgress rather than touching views from the timer thread.
                    if (!videoView.isPlaying() || seekBar.isPressed()) {
                        return;
                    }

                    handleProgress.sendEmptyMessage(0);
                }
            };
            timer.schedule(timerTask, 200, 200);
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so both references are cleared to let
     * startTimer build a new one.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timerTask.cancel();
            timer = null;
            timerTask = null;
        }
    }

    /**
     * Null or empty URLs are ignored. Before onCreateView, videoView is null, so the URL is only
     * stored; the failure prompt call then returns early because its view is null as well.
     */
    public void setVideoUrl(String videoUrl)
    {
        if(!KMString.isNullOrEmpty(videoUrl))
        {
            videoPath = videoUrl;
            if (videoView != null){
                playVideoUrl(videoPath);
            }

            switchFailedPromptVisible(false);
        }
    }

    /**
     * Errors from parsing or setting the URI are printed and swallowed. The timer is started in
     * every case, and its task idles until the video is playing.
     */
    private void playVideoUrl(String videoUrl){
        try{
            videoView.setVideoURI(Uri.parse(videoUrl));
            if (isAutoPlay)
            {
                videoView.start();
            }

        }catch (IllegalArgumentException ex){
            ex.printStackTrace();
        }catch (IllegalStateException ex2){
            ex2.printStackTrace();
        }

        startTimer();
    }

    /**
     * isReady is cleared only when a playing video is stopped. A paused video keeps it and can be
     * resumed with the button.
     */
    public void stopPlayVideo() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.stopPlayback();
            isReady = false;
        }
        resetPlayState();
    }

    /**
     * Shared by completion and stopPlayVideo: it stops updates, rewinds the bar and shows the play
     * icon. The time labels keep their last values.
     */
    private void resetPlayState()
    {
        stopTimer();

        seekBar.setProgress(0);
        playBtn.setImageResource(R.mipmap.km_playback_play);
    }

    /**
     * The left label shows elapsed time and the right label the remaining time: at 30000 of 120000
     * ms, 90000 ms remain. The boolean passed to formatProgressTime differs between the two calls.
     */
    private void updateTimeTextView(int currentPosition, int totalDuration)
    {
        String startString = KMString.formatProgressTime(currentPosition, true);
        startTimeTextView.setText(startString);

        String endString = KMString.formatProgressTime(totalDuration - currentPosition, false);
        endTimeTextView.setText(endString);
    }

    //control the video preview and the failed prompt by visibility
    private void switchFailedPromptVisible(boolean visible){
        // Returns early when the view has not been created, which lets setVideoUrl call this
        // before onCreateView.
        if (failedPromptTextView == null) return;

        if(visible){
            toolBarLayout.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            failedPromptTextView.setVisibility(View.VISIBLE);
        }else{
            toolBarLayout.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.VISIBLE);
            failedPromptTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Stopping playback and the timer here keeps the timer thread from posting progress after
        // the fragment is gone.
        if (videoView != null && videoView.isPlaying()) {
            videoView.stopPlayback();
        }

        stopTimer();

        super.onDestroy();
    }
}
