/*
 * Hosts one AudioPlayerBar set to auto-play. playUrl stores the path and also passes it on if the
 * bar already exists. onCreateView feeds a stored path into the newly inflated bar. onDestroyView
 * stops download and playback.
 */
package com.zc.szoomclass.UI.ResPlayer;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zc.szoomclass.R;

/**
 * 音频播放界面，播放已下载到本地的音频文件
 */
public class AudioPlayerFragment extends Fragment {

    private AudioPlayerBar audioPlayerBar;
    /**
     * Kept because the caller sets the path before this fragment's view exists; it is played in
     * onCreateView.
     */
    private String audioPath;

    public AudioPlayerFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player_audio, container, false);
        audioPlayerBar = (AudioPlayerBar) view.findViewById(R.id.audio_player_bar);
        // Set before setAudioPath so onPrepared starts playback without a tap.
        audioPlayerBar.isAutoPlay = true;
        if (audioPath != null) {
            audioPlayerBar.setAudioPath(audioPath);
        }
        return view;
    }

    /**
     * 播放本地音频文件。界面未创建时先保存，创建后再播放。
     */
    public void playUrl(String localPath) {
        audioPath = localPath;
        if (audioPlayerBar != null) {
            audioPlayerBar.setAudioPath(localPath);
        }
    }

    /**
     * 停止播放
     */
    public void stopPlayAudio() {
        if (audioPlayerBar != null) {
            audioPlayerBar.stopDownloadAndPlayAudio();
        }
    }

    @Override
    public void onDestroyView() {
        // Stops playback before the view is torn down, so the MediaPlayer is released instead of
        // playing on.
        stopPlayAudio();
        super.onDestroyView();
    }
}
