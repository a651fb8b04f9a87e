/*
 * Plays one audio source in a bar with a play button, a seek bar and two time labels. setAudioPath
 * first tears down any earlier download and player. It then reuses a cached copy, downloads an
 * http(s) URL into the caches folder, or treats the string as a local path, and hands the result
 * to preparePlayAudio. The MediaPlayer prepares asynchronously, and isReady turns true only in
 * onPrepared; taps, seeks and progress ticks all check it first. progressRunnable is posted on a
 * main-thread handler by startAudio, and pauseAudio, completion and stopDownloadAndPlayAudio
 * remove it.
 */
package com.zc.szoomclass.UI.ResPlayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zc.kmkit.util.KMFileDownloadAsyncTask;
import com.zc.kmkit.util.KMString;
import com.zc.szoomclass.DataManager.DataModel.FileRes;
import com.zc.szoomclass.DataManager.Manager.FileFolderManager;
import com.zc.szoomclass.R;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * 音频播放条：播放按钮、进度条和时间。
 * 网络地址先下载到缓存目录（已下载过的直接用），本地文件直接播放。
 */
public class AudioPlayerBar extends RelativeLayout {

    private ImageButton playBtn;
    private SeekBar seekBar;
    private TextView startTimeTextView;
    private TextView endTimeTextView;

    /**
     * Null before the first prepare and after stopDownloadAndPlayAudio; each preparePlayAudio call
     * puts a new instance here.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Non-null only between starting a download and its success or a stop.
     */
    private KMFileDownloadAsyncTask fileDownAsyncTask;
    /**
     * 媒体准备好后才能播放
     */
    private boolean isReady = false;
    /**是否设置自动播放，默认不自动播放*/
    public boolean isAutoPlay;

    /**
     * Bound to the main looper, so progressRunnable updates the views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Refreshes the seek bar and the time labels every 500 ms while the audio plays.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable stops rescheduling once playback pauses or ends; only startAudio posts
            // it again.
            if (mediaPlayer != null && isReady) {
                updateProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                if (mediaPlayer.isPlaying()) {
                    handler.postDelayed(this, 500);
                }
            }
        }
    };

    public AudioPlayerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.audio_player_bar, this);
        playBtn = (ImageButton) findViewById(R.id.audio_player_bar_play_btn);
        seekBar = (SeekBar) findViewById(R.id.audio_player_bar_seekbar);
        startTimeTextView = (TextView) findViewById(R.id.audio_player_bar_starttime);
        endTimeTextView = (TextView) findViewById(R.id.audio_player_bar_endtime);
        // With a maximum of 100, progress is a percentage of the duration in both seeking and
        // updateProgress.
        seekBar.setMax(100);

        playBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored until the audio is prepared.
                if (!isReady) {
                    return;
                }
                // mediaPlayer is non-null here, because isReady becomes true only in onPrepared of
                // a player that preparePlayAudio created.
                if (mediaPlayer.isPlaying()) {
                    pauseAudio();
                } else {
                    startAudio();
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isReady) {
                    int duration = mediaPlayer.getDuration();
                    // Example: progress 25 on a 200000 ms track seeks to 25 * 200000 / 100 = 50000
                    // ms.
                    mediaPlayer.seekTo(seekBar.getProgress() * duration / seekBar.getMax());
                    updateProgress(mediaPlayer.getCurrentPosition(), duration);
                }
            }
        });
    }

    /**
     * 设置音频地址。http(s) 地址下载到缓存目录后播放，其他当作本地文件路径。
     */
    public void setAudioPath(String url) {
        // Stopping first means a new path replaces the old download and player instead of running
        // beside them; an empty url leaves the bar cleared and idle.
        stopDownloadAndPlayAudio();
        if (KMString.isNullOrEmpty(url)) {
            return;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            String cachesFolderPath = FileFolderManager.cachesFolderPath(getContext());
            final String localPath = FileRes.localSaveFilePath(cachesFolderPath, url);
            // Only existence is checked; any file already at that path is played without
            // downloading.
            if (new File(localPath).exists()) {
                preparePlayAudio(localPath);
            } else {
                // The download saves to <caches>/<last URL segment>, the same path built above.
                fileDownAsyncTask = new KMFileDownloadAsyncTask(url, cachesFolderPath);
                // Runs on the thread pool executor, so the download does not wait behind other
                // AsyncTasks on the default serial executor.
                fileDownAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                fileDownAsyncTask.setDownloadTaskListener(new KMFileDownloadAsyncTask.FileDownloadAsyncTaskListener() {
                    @Override
                    public void onProgressUpdate(Integer progress) {
                    }

                    @Override
                    public void onDownloadSuccess() {
                        fileDownAsyncTask = null;
                        // The downloaded file then goes through the same prepare path as a cached
                        // one.
                        preparePlayAudio(localPath);
                    }
                });
            }
        } else {
            preparePlayAudio(url);
        }
    }

    private void preparePlayAudio(String path) {
        // A fresh player on every call; setAudioPath has already released the previous one.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                isReady = true;
                updateProgress(0, mp.getDuration());
                if (isAutoPlay) {
                    startAudio();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // isReady stays true here, so a later tap calls start, which replays from the
                // beginning after completion.
                handler.removeCallbacks(progressRunnable);
                playBtn.setImageResource(R.mipmap.km_playback_play);
                seekBar.setProgress(0);
                updateProgress(0, mp.getDuration());
            }
        });
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Returns at once; the player becomes usable only when onPrepared sets isReady.
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            // The bar stays idle: the play button does nothing without a prepared source.
            e.printStackTrace();
        }
    }

    private void startAudio() {
        mediaPlayer.start();
        playBtn.setImageResource(R.mipmap.km_playback_pause);
        // Removing before posting keeps repeated starts from leaving two ticking copies of the
        // runnable.
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
    }

    private void pauseAudio() {
        mediaPlayer.pause();
        playBtn.setImageResource(R.mipmap.km_playback_play);
        handler.removeCallbacks(progressRunnable);
    }

    /**
     * 停止下载和播放，播放器释放后需重新 setAudioPath 才能播放
     */
    public void stopDownloadAndPlayAudio() {
        if (fileDownAsyncTask != null && !fileDownAsyncTask.isCancelled()) {
            fileDownAsyncTask.cancel(true);
        }
        fileDownAsyncTask = null;
        handler.removeCallbacks(progressRunnable);
        if (mediaPlayer != null) {
            // stop runs only on a prepared, playing player, while reset and release run in every
            // case, even if prepare never finished.
            if (isReady && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isReady = false;
        playBtn.setImageResource(R.mipmap.km_playback_play);
        seekBar.setProgress(0);
        // After a stop, both labels read 00:00 until a new source is prepared.
        startTimeTextView.setText(formatTime(0));
        endTimeTextView.setText(formatTime(0));
    }

    private void updateProgress(int position, int duration) {
        // The guard skips the division while the duration is unknown or zero; the labels are still
        // written. Example: 100 * 30000 / 120000 = 25, and the long cast keeps the product from
        // overflowing int.
        if (duration > 0) {
            seekBar.setProgress((int) ((long) seekBar.getMax() * position / duration));
        }
        startTimeTextView.setText(formatTime(position));
        endTimeTextView.setText(formatTime(duration));
    }

    /**
     * Milliseconds as mm:ss, e.g. 65000 gives "01:05".
     */
    private static String formatTime(int millis) {
        // Negative positions are clamped to 0, so they format as 00:00.
        int seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
