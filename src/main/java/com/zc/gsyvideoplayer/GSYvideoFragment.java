package com.zc.gsyvideoplayer;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

/**
 * 播放视频的Fragment，GSYVideoPlayerActivity 的 Fragment 形式。
 * setVideoPlayer 可在界面创建之前调用，参数保存下来在 onCreateView 中配置播放器。
 */
public class GSYvideoFragment extends Fragment {

    private SampleVideo detailPlayer;
    private RelativeLayout root;
    private boolean isPlay;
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
        // Once the view exists the new source is applied at once; before that onCreateView does it.
        if (detailPlayer != null) {
            applyRootSize();
            initVideoPlayer();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_sample_video1, container, false);
        root = (RelativeLayout) view.findViewById(R.id.root);
        detailPlayer = (SampleVideo) view.findViewById(R.id.detail_player);
        //EXOPlayer内核
        PlayerFactory.setPlayManager(Exo2PlayerManager.class);
        detailPlayer.mType = 2;

        applyRootSize();
        if (url != null) {
            initVideoPlayer();
        }
        return view;
    }

    private void applyRootSize() {
        if (width != 0 && height != 0) {
            ViewGroup.LayoutParams params = root.getLayoutParams();
            params.width = width;
            params.height = height;
            root.setLayoutParams(params);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initVideoPlayer() {
        //增加封面
        ImageView imageView = new ImageView(getActivity());
        loadCover(imageView, url);

        final String videoUrl = url;
        //配置播放参数
        GSYVideoOptionBuilder gsyVideoOption = new GSYVideoOptionBuilder();
        gsyVideoOption.setThumbImageView(imageView)
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setAutoFullWithSize(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setUrl(videoUrl)
                .setCacheWithPlay(true)
                .setRotateWithSystem(true)
                .setVideoTitle("")
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                        isPlay = true;
                    }
                }).setLockClickListener(new LockClickListener() {
            @Override
            public void onClick(View view, boolean lock) {
            }
        }).build(detailPlayer);

        // 全屏按钮打开全屏播放的Activity，与 GSYVideoBar 相同
        detailPlayer.getFullscreenButton().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && getActivity() != null) {
                    Intent intent = new Intent(getActivity(), GSYVideoPlayerActivity.class);
                    intent.putExtra("videoPath", videoUrl);
                    startActivity(intent);
                }
                return false;
            }
        });

        detailPlayer.getCurrentPlayer().onVideoResume(false);
        detailPlayer.getTitleTextView().setVisibility(View.GONE);//隐藏标题
        detailPlayer.getBackButton().setVisibility(View.GONE);//隐藏视频播放器自带返回键
    }

    // 视频封面
    private void loadCover(ImageView imageView, String url) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        Glide.with(getActivity().getApplicationContext())
                .setDefaultRequestOptions(new RequestOptions()
                        .frame(3000000)
                        .centerCrop()
                        .error(R.mipmap.white)
                        .placeholder(R.mipmap.white))
                .load(url)
                .into(imageView);
    }

    @Override
    public void onPause() {
        if (detailPlayer != null) {
            detailPlayer.getCurrentPlayer().onVideoPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (detailPlayer != null) {
            detailPlayer.getCurrentPlayer().onVideoResume(false);
        }
        super.onResume();
    }

    /**
     * 停止播放
     */
    public void stopVideo() {
        if (detailPlayer != null) {
            //释放所有
            if (isPlay) {
                detailPlayer.getCurrentPlayer().onVideoPause();
                isPlay = false;
            }

            detailPlayer.getCurrentPlayer().release();
            GSYVideoManager.releaseAllVideos();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopVideo();
    }
}
