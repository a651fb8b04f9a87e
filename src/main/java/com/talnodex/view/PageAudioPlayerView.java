/*
 * Plays one audio source through a MediaPlayer behind a single button that toggles play and pause
 * and spins while playing. setAudioPath must run before the button is used: it creates the player,
 * sets the completion listener and starts asynchronous preparation. stopPlayAudio stops and
 * releases the player and restores the button image.
 */
package com.talnodex.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zc.kmkit.util.KMString;
import com.zc.szoomclass.R;

import java.io.IOException;

public class PageAudioPlayerView extends RelativeLayout {
    private MediaPlayer mediaPlayer;
    private ImageButton playBtn;
    private String audioPath;
    private RotateAnimation rotate;

    public PageAudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.page_audio_player_view, this);
        playBtn = (ImageButton) this.findViewById(R.id.audio_player_bar_play_btn);
        playBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // mediaPlayer stays null until setAudioPath runs, so a tap before that throws
                // NullPointerException. pause keeps the position, so the next tap resumes from it.
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                    setAnimation();
                } else {
                    mediaPlayer.pause();
                    playBtn.clearAnimation();
                }

            }
        });
    }


    private void init() {
        // When playback ends, the icon is reset and the spin stopped; the next start plays from
        // the beginning.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playBtn.setImageResource(R.mipmap.book_music);
                playBtn.clearAnimation();
            }
        });

        playAudioUrl(audioPath);
    }

    /**
     * Builds a new animation on each call: one full turn every 2000 ms around the button's centre,
     * repeating until clearAnimation.
     */
    public void setAnimation() {
        //旋转动画效果,旋转360度  参数1 起始位置角度  参数2 结束角度
        rotate = new RotateAnimation(0, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        //设置匀速旋转  插值器设置为线性
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        //设置动画时间
        rotate.setDuration(2000);
        //设置重复次数，-1表示无限制
        rotate.setRepeatCount(-1);
        //动画执行完后是否停留在执行完的状态
        rotate.setFillAfter(true);
        //开始动画的延迟时间
        rotate.setStartOffset(10);
        playBtn.setAnimation(rotate);
        playBtn.startAnimation(rotate);
    }

    /**
     * 设置音频地址
     */
    public void setAudioPath(String audioPath) {
        // The path is stored before init, because init and playAudioUrl read the field.
        this.audioPath = audioPath;
        mediaPlayer = new MediaPlayer();
        init();
        playAudioUrl(this.audioPath);
    }

    /**
     * 播放音频
     */
    private void playAudioUrl(String url) {
        // A null or empty path leaves the player unprepared.
        if (KMString.isNullOrEmpty(url)) {
            return;
        }
        if (mediaPlayer != null) {
            preparePlayAudio(audioPath);
        }
    }

    private void preparePlayAudio(String path) {
        try {
            // reset returns the player to idle, so setDataSource is allowed even after an earlier
            // source. prepareAsync returns at once, so only synchronous errors reach these catch
            // blocks, where they are just printed.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止音频播放
     */
    public void stopPlayAudio(){
        if(mediaPlayer==null){
            return;
        }
        // After release the player cannot be used again; a new setAudioPath call creates another.
        mediaPlayer.stop();
        mediaPlayer.reset();// 重置媒体播放器。
        mediaPlayer.release();
        playBtn.clearAnimation();
        playBtn.setImageResource(R.mipmap.book_music);
    }
}
