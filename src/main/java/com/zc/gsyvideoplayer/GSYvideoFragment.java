/*
 * Hosts one GSYVideoBar in a RelativeLayout built in code and builds a new bar whenever a source
 * is set. The width, height and url fields carry the settings from setVideoPlayer to showVideoBar,
 * whichever of setVideoPlayer and onCreateView runs first. A non-null root means the view exists.
 * Pause, resume and destroy go to the player found inside the current bar.
 */
package com.zc.gsyvideoplayer;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.shuyu.gsyvideoplayer.player.PlayerFactory;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

/**
 * 播放视频的Fragment，GSYVideoPlayerActivity 的 Fragment 形式：它放一个 GSYVideoBar 播放视频。
 * setVideoPlayer 可在界面创建之前调用，参数保存下来在 onCreateView 中配置播放器。
 */
public class GSYvideoFragment extends Fragment {

    private RelativeLayout root;
    private GSYVideoBar videoBar;
    private int width, height;
    private String url;

    public GSYvideoFragment() {
    }

    /**
     * 设置参数。width 或 height 为 0 时保持布局给出的大小。
     */
    public void setVideoPlayer(int width, int height, String videoUrl) {
        this.width = width;
        this.height = height;
        this.url = videoUrl;
        // Once the view exists the new source is shown at once; before that onCreateView does it.
        if (root != null) {
            showVideoBar();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = new RelativeLayout(getActivity());
        //EXOPlayer内核
        PlayerFactory.setPlayManager(Exo2PlayerManager.class);
        // With no url yet, the root stays empty until setVideoPlayer is called.
        if (url != null) {
            showVideoBar();
        }
        return root;
    }

    private void showVideoBar() {
        // The old bar is stopped and removed first, so the fragment holds at most one player.
        stopVideo();
        root.removeAllViews();
        videoBar = new GSYVideoBar(getActivity(), null, url, width, height);
        root.addView(videoBar, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private SampleVideo player() {
        // Null until a bar has been shown; the player is looked up by its id inside the bar on
        // each call.
        return videoBar == null ? null : (SampleVideo) videoBar.findViewById(R.id.detail_player);
    }

    @Override
    public void onPause() {
        if (player() != null) {
            player().getCurrentPlayer().onVideoPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (player() != null) {
            player().getCurrentPlayer().onVideoResume(false);
        }
        super.onResume();
    }

    /**
     * 停止播放
     */
    public void stopVideo() {
        if (videoBar != null) {
            videoBar.stopVideo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopVideo();
    }
}
