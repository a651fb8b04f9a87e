/*
 * Plays one audio path per view through a single MediaPlayer shared by every instance. The button
 * shows the book_speak_pause image when idle and book_speak_start while playing. setAudioPath must
 * run before the first click, because that is where the shared player is fetched and its
 * completion listener installed. Static fields record which path and button last started playback.
 * A click uses them to tell pausing its own audio apart from taking the player over from another
 * view, and to reset that other view's icon.
 */
package com.talnodex.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zc.szoomclass.R;

import java.io.IOException;

/**
 *  单独定义一个播放控件, 跟页面内容分开
 *  显示控制播放按钮等播放控件
 *  当跨页面播放时设置一个静态变量来存储上一个唱片及按钮对象
 */
public class PageSpeakPlayerView extends RelativeLayout {

    private MediaPlayer mediaPlayer; //系统播放对象，为每页共用
    private String audioPath; //当前唱片的语音路径

    /**
     * Static so every instance reads the same record; the instance setters and getters below write
     * and read these shared fields, not per-view state.
     */
    public static String previousAudioPath; //上一个唱片播放的语音路径
    public static ImageButton previousPlayerButton; //上一个唱片的播放按钮

    private ImageButton playBtn; //播放按钮

    public PageSpeakPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.page_audio_speak_player_view, this);
        playBtn = findViewById(R.id.audio_player_bar_play_btn);
        playBtn.setImageResource(R.mipmap.book_speak_pause);
        playBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioPath == null) {
                    return;
                }
                // Own audio is playing, so it is only paused. The record is kept, but the next
                // click finds the player idle and takes the last branch, which resets and reloads,
                // so playback restarts from the beginning rather than resuming.
                if (mediaPlayer.isPlaying() && audioPath.equals(getPreviousAudioPath())) {
                    mediaPlayer.pause();
                    playBtn.setImageResource(R.mipmap.book_speak_pause);
                } else if (mediaPlayer.isPlaying() && !audioPath.equals(getPreviousAudioPath())) {
                    // Another view's audio is playing: stop it, restore that view's idle icon,
                    // then load this path and record this view as the owner.
                    mediaPlayer.pause();
                    ImageButton player = getPreviousPlayerButton();
                    if (player != null) {
                        player.setImageResource(R.mipmap.book_speak_pause);
                    }
                    // reset returns the player to its idle state so setDataSource is accepted;
                    // prepare is synchronous, so start can follow at once.
                    mediaPlayer.reset();
                    try {
                        mediaPlayer.setDataSource(audioPath);
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        playBtn.setImageResource(R.mipmap.book_speak_start);
                        setPreviousAudioPath(audioPath);
                        setPreviousPlayerButton(playBtn);
                    } catch (IOException e) {
                        // On failure this icon and the shared record stay unchanged, though the
                        // other view's icon was already reset above.
                        e.printStackTrace();
                    }
                } else if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.reset();
                    try {
                        mediaPlayer.setDataSource(audioPath);
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        playBtn.setImageResource(R.mipmap.book_speak_start);
                        setPreviousAudioPath(audioPath);
                        setPreviousPlayerButton(playBtn);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void init() {
        // The shared player holds only one completion listener, so each setAudioPath call replaces
        // it; whichever button was recorded last gets its idle icon back when playback ends.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                ImageButton player = getPreviousPlayerButton();
                if (player != null) {
                    player.setImageResource(R.mipmap.book_speak_pause);
                }
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
            }
        });
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
        mediaPlayer = SingleMediaPlayer.getMediaPlayer();
        init();

    }

    /**
     * Playback is paused, and the shared record and this icon are cleared. The next click on any view reloads its
     * source.
     */
    public void stopPlayAudio() {
        // mediaPlayer is assigned only in setAudioPath, so a view that never got a path has
        // nothing to stop.
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        setPreviousAudioPath(null);
        setPreviousPlayerButton(null);
        playBtn.setImageResource(R.mipmap.book_speak_pause);
    }

    public void setPreviousAudioPath(String path) {
        previousAudioPath = path;
    }

    public String getPreviousAudioPath() {
        return previousAudioPath;
    }

    public void setPreviousPlayerButton(ImageButton button) {
        previousPlayerButton = button;
    }

    public ImageButton getPreviousPlayerButton() {
        return previousPlayerButton;
    }

}
