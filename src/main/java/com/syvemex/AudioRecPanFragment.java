/*
 * Records mono AAC audio from the microphone into one temporary file, plays that file back, and
 * switches the record, stop, re-record, play and stop-play buttons between states. Button clicks
 * call startRecord, stopRecord, startPlayAudio and stopPlayAudio, which set isRecording and
 * isPlaying; a polling thread, a Timer and two main-thread handlers all read those flags.
 * Recording and playback share one Timer, and startTimer does nothing while a Timer exists, so
 * stopTimer must run before the next take or play. setFilePath and resetFilePath use the views, so
 * they need onCreateView to have run first.
 */
package com.syvemex;

import android.app.Fragment;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.carlos.voiceline.mylibrary.VoiceLineView;
import com.zc.kmkit.util.KMString;
import com.zc.szoomclass.DataManager.Manager.FileFolderManager;
import com.zc.szoomclass.R;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class AudioRecPanFragment extends Fragment {
    private VoiceLineView voiceLineView;  //录音可视化控件
    private TextView timeTextView;        //时间进度条
    private Button startRecordBtn;        //录音开始键
    private Button stopBtn;               //录音停止键
    private Button playBtn;               //播放键
    private Button stopPlayBtn;           //播放停止键
    private Button reRecordBtn;           //重录键

    private String fileName;
    private String filePath;

    private MediaRecorder mediaRecorder;
    private MediaPlayer mediaPlayer;
    private Timer timer; //录音和播放进度timer
    private TimerTask timerTask; //录音和播放进度timertask

    private boolean isRecording; //是否录音
    private boolean isPlaying;   //是否播放

    /**
     * Counters incremented by handleProgress once per Timer tick; startRecord and startPlayAudio
     * reset them to 0.
     */
    private int recorderSecondsElapsed;
    private int playerSecondsElapsed;

    private OnAudioRecPanClickListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_audio_rec_pan, container, false);

        timeTextView = rootView.findViewById(R.id.audio_rec_pan_time);
        voiceLineView = rootView.findViewById(R.id.audio_rec_pan_voice_line);
        startRecordBtn = rootView.findViewById(R.id.audio_rec_pan_start_btn);
        stopBtn = rootView.findViewById(R.id.audio_rec_pan_stop_btn);
        reRecordBtn = rootView.findViewById(R.id.audio_rec_pan_rerecord_btn);
        playBtn = rootView.findViewById(R.id.audio_rec_pan_play_btn);
        stopPlayBtn = rootView.findViewById(R.id.audio_rec_pan_stop_play_btn);

        // Hidden until recording starts; the start and re-record clicks show it again.
        voiceLineView.setVisibility(View.INVISIBLE);

        initData();

        return rootView;
    }

    private void initData() {
        // One random file name per created view, until resetFilePath picks a new one; all takes
        // in between share it.
        fileName = UUID.randomUUID().toString() + ".aac";
        // startRecord writes to this path and startPlayAudio reads from it, so playback always
        // plays the latest take.
        filePath = FileFolderManager.tmpFolderPath(getActivity()) + File.separator + fileName;
        // One recorder and one player per created view, reused for every take through reset() and
        // released in onDestroy.
        mediaRecorder = new MediaRecorder();
        mediaPlayer = new MediaPlayer();

        initBtnAction();
    }

    private void initBtnAction() {
        // Play stays disabled, with the greyed background, until stopRecord enables it.
        startRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voiceLineView.setVisibility(View.VISIBLE);
                startRecordBtn.setVisibility(View.GONE);
                stopBtn.setVisibility(View.VISIBLE);
                reRecordBtn.setVisibility(View.GONE);
                playBtn.setBackground(getResources().getDrawable(R.drawable.audiorecord_pause_disable_bg));
                playBtn.setEnabled(false);
                startRecord();
            }
        });

        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopRecord();
            }
        });

        // While playing, re-record is disabled; the completion listener, stopPlayAudio or the
        // failure branch of startPlayAudio enables it again.
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playBtn.setVisibility(View.GONE);
                stopPlayBtn.setVisibility(View.VISIBLE);
                reRecordBtn.setBackground(getResources().getDrawable(R.drawable.audiorecord_start_disable_bg));
                reRecordBtn.setEnabled(false);
                startPlayAudio();
            }
        });

        // Same steps as the first start, except startRecordBtn is left alone because stopRecord
        // already hid it; startRecord deletes the file, so the previous take is lost.
        reRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voiceLineView.setVisibility(View.VISIBLE);
                stopBtn.setVisibility(View.VISIBLE);
                reRecordBtn.setVisibility(View.GONE);
                playBtn.setBackground(getResources().getDrawable(R.drawable.audiorecord_pause_disable_bg));
                playBtn.setEnabled(false);
                startRecord();
            }
        });

        stopPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopPlayAudio();
            }
        });
    }

    //开始录音
    private void startRecord() {
        // reset() returns the recorder to its initial state so the setters can run again after an
        // earlier take; source, then format, then encoder is the order MediaRecorder requires.
        mediaRecorder.reset();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setAudioChannels(1);
        mediaRecorder.setAudioSamplingRate(8000);

        File file = new File(filePath);
        if (file.exists()) { //若已存在，则重新创建新文件
            file.delete();
        }
        try {
            // A failure here is only logged, and setup carries on to prepare.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mediaRecorder.setOutputFile(file.getAbsolutePath());
        mediaRecorder.setMaxDuration(10 * 60 * 1000); //最长时长限制为10分钟
        try {
            // If prepare fails, the panel shows re-record again and returns before isRecording is
            // set, so neither the polling thread nor the timer starts.
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            voiceLineView.setVisibility(View.INVISIBLE);
            stopBtn.setVisibility(View.GONE);
            reRecordBtn.setVisibility(View.VISIBLE);
            return;
        }

        mediaRecorder.start();

        // isRecording must be true before startUpdateVoiceState, because the polling loop checks
        // it at once and would end immediately otherwise.
        isRecording = true;
        recorderSecondsElapsed = 0;
        startUpdateVoiceState();
        startTimer();
    }

    //停止录音
    private void stopRecord() {
        // The guard makes stopping a no-op when nothing is recording, which lets onDestroy call it
        // unconditionally.
        if(isRecording == false) return;
        isRecording = false;

        if (mediaRecorder != null) {
            try {
                // stop() throws a RuntimeException when no valid audio was captured, for example
                // when stop follows start at once; it is logged and the buttons still change.
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        // Dropping the Timer lets a later startTimer for playback build a fresh one.
        stopTimer();

        voiceLineView.setVisibility(View.INVISIBLE);
        startRecordBtn.setVisibility(View.GONE);
        stopBtn.setVisibility(View.GONE);
        reRecordBtn.setVisibility(View.VISIBLE);
        reRecordBtn.setBackground(getResources().getDrawable(R.drawable.audiorecord_start_bg));
        playBtn.setBackground(getResources().getDrawable(R.drawable.audiorecord_pause_bg));
        playBtn.setEnabled(true);
    }

    /**
     * Created on the fragment's thread, so the amplitude reads and the visualizer update run
     * there, one per message from the polling thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // onDestroy sets the recorder to null, so messages still queued after that are
            // ignored.
            if (mediaRecorder == null) return;
            //mediaRecorder.getMaxAmplitude() 音频其实振幅的最大值，是一个0-32767的整数
            double voice = (double) mediaRecorder.getMaxAmplitude() / 100;

            if (voice > 1) {
                voice = 20 * Math.log10(voice);
            } else {
                voice = 0;
            }

            voiceLineView.setVolume((int) voice);
        }
    };

    private void startUpdateVoiceState(){
        // Posts about ten messages a second and ends when stopRecord clears isRecording.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRecording) {
                    handler.sendEmptyMessage(0);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void startTimer() {
        // If a Timer is already running it is kept, and ticks continue from it.
        if(timer == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The Timer thread only posts a message; counting and text updates happen on
                    // the main thread in handleProgress.
                    if(isRecording) {
                        handleProgress.sendEmptyMessage(0);
                    } else if(isPlaying) {
                        handleProgress.sendEmptyMessage(0);
                    }
                }
            };
            // With no initial delay the first tick fires at once, so the text shows one second at
            // the start, two a second later, and so on.
            timer.schedule(timerTask, 0, 1000);
        }
    }

    private Handler handleProgress = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(isRecording) {
                recorderSecondsElapsed++;
                // formatProgressTime is given milliseconds, so 3 ticks become 3000.
                timeTextView.setText(KMString.formatProgressTime(recorderSecondsElapsed * 1000, true));
            } else if(isPlaying) {
                playerSecondsElapsed++;
                timeTextView.setText(KMString.formatProgressTime(playerSecondsElapsed * 1000, true));
            }
        }
    };

    private void stopTimer() {
        if(timer != null) {
            // A cancelled Timer cannot schedule again, which is why it is nulled for startTimer to
            // replace.
            timer.cancel();
            timer.purge();
            timerTask.cancel();
            timer = null;
            timerTask = null;
        }
    }

    //开始播放录音
    private void startPlayAudio() {
        try {
            playerSecondsElapsed = 0;
            // reset() moves the player back to idle so setDataSource can be called again on every
            // play.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // If any step throws, isPlaying stays false and the else branch below puts the buttons
            // back.
            mediaPlayer.prepare();
            mediaPlayer.start();
            isPlaying = true;

            // Runs when playback reaches the end by itself, and restores the same state that
            // stopPlayAudio sets.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayBtn.setVisibility(View.GONE);
                    playBtn.setVisibility(View.VISIBLE);
                    playBtn.setBackground(getResources().getDrawable(R.drawable.audiorecord_pause_bg));
                    reRecordBtn.setBackground(getResources().getDrawable(R.drawable.audiorecord_start_bg));
                    playBtn.setEnabled(true);
                    reRecordBtn.setEnabled(true);
                    isPlaying = false;
                    stopTimer();
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The timer only starts if playback actually began.
        if (isPlaying) {
            startTimer();
        } else {
            stopPlayBtn.setVisibility(View.GONE);
            playBtn.setVisibility(View.VISIBLE);
            reRecordBtn.setBackground(getResources().getDrawable(R.drawable.audiorecord_start_bg));
            reRecordBtn.setEnabled(true);
        }
    }

    //结束播放录音
    private void stopPlayAudio() {
        // isPlaying is cleared first, so a tick already queued no longer counts playback seconds.
        isPlaying = false;
        try {
            // An IllegalStateException from stop() is logged and the state below is still
            // restored; onDestroy calls this even when nothing is playing.
            mediaPlayer.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        stopTimer();

        stopPlayBtn.setVisibility(View.GONE);
        playBtn.setVisibility(View.VISIBLE);
        playBtn.setBackground(getResources().getDrawable(R.drawable.audiorecord_pause_bg));
        reRecordBtn.setBackground(getResources().getDrawable(R.drawable.audiorecord_start_bg));
        playBtn.setEnabled(true);
        reRecordBtn.setEnabled(true);
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Points the panel at a given file and shows the after-recording state with play enabled;
     * pressing re-record then deletes and records over that path.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
        voiceLineView.setVisibility(View.INVISIBLE);
        startRecordBtn.setVisibility(View.GONE);
        stopBtn.setVisibility(View.GONE);
        reRecordBtn.setVisibility(View.VISIBLE);
        reRecordBtn.setBackground(getResources().getDrawable(R.drawable.audiorecord_start_bg));
        playBtn.setEnabled(true);
    }

    /**
     * Gives the panel a new random file and its state before the first recording, so recording
     * cannot overwrite a file set earlier.
     */
    public void resetFilePath() {
        fileName = UUID.randomUUID().toString() + ".aac";
        filePath = FileFolderManager.tmpFolderPath(getActivity()) + File.separator + fileName;
        voiceLineView.setVisibility(View.INVISIBLE);
        startRecordBtn.setVisibility(View.VISIBLE);
        stopBtn.setVisibility(View.GONE);
        reRecordBtn.setVisibility(View.GONE);
        playBtn.setBackground(getResources().getDrawable(R.drawable.audiorecord_pause_disable_bg));
        playBtn.setEnabled(false);
    }

    @Override
    public void onDestroy() {
        // Recording and playback are stopped before release; setting the recorder to null makes
        // the volume handler ignore messages that arrive later.
        stopRecord();
        stopPlayAudio();
        mediaRecorder.release();
        mediaRecorder = null;
        mediaPlayer.release();
        mediaPlayer = null;

        super.onDestroy();
    }

    /**
     * The listener is only stored here.
     */
    public void setAudioRecPanClickListener(OnAudioRecPanClickListener listener) {
        this.listener = listener;
    }

    /**
     * The interface declares no methods.
     */
    public static interface OnAudioRecPanClickListener {

    }
}
