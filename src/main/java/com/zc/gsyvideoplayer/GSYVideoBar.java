/*
 * Embeds a small SampleVideo player in a RelativeLayout that is resized to the width and height
 * passed to its constructor. The five-argument constructor inflates the layout, builds a cover
 * image from the video and configures the GSY player through GSYVideoOptionBuilder. It also
 * replaces the fullscreen button's behaviour with launching GSYVideoPlayerActivity for the same
 * URL. isPlay, set when the player reports it is prepared, tells stopVideo whether to pause before
 * releasing. The one-argument constructor inflates nothing, so detailPlayer stays null there.
 */
package com.zc.gsyvideoplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.Debuger;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * 视频播放控件
 */
public class GSYVideoBar extends RelativeLayout {
    private SampleVideo detailPlayer;
    private boolean isPlay;
    private List<SwitchVideoModel> list;

    /**
     * Zero in either field means the measured layout size is kept.
     */
    private int width, height;

    /**
     * Stored for loadCover's Glide call.
     */
    private Context context;

    /**
     * 创建RelativeLayout
     *
     * @param context
     */
    public GSYVideoBar(Context context) {
        super(context);

    }

    @SuppressLint("ClickableViewAccessibility")
    public GSYVideoBar(Context context, AttributeSet attrs, String videoUrl, int width, int height) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.activity_sample_video1, this);

        detailPlayer = (SampleVideo) findViewById(R.id.detail_player);
        this.context = context;
        this.width = width;
        this.height = height;
        detailPlayer.mType = 2;

        //增加封面
        ImageView imageView = new ImageView(context);
        loadCover(imageView, videoUrl);

        //配置播放参数
        GSYVideoOptionBuilder gsyVideoOption = new GSYVideoOptionBuilder();
        // The cover ImageView goes to the builder as its thumbnail, and build applies all settings
        // to detailPlayer.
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

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);
                    }

                    @Override
                    public void onEnterFullscreen(String url, Object... objects) {
                        super.onEnterFullscreen(url, objects);
                        Debuger.printfError("***** onEnterFullscreen **** " + objects[0]);//title
                        Debuger.printfError("***** onEnterFullscreen **** " + objects[1]);//当前全屏player

                    }
                }).setLockClickListener(new LockClickListener() {
            @Override
            public void onClick(View view, boolean lock) {
            }
        }).build(detailPlayer);

        //重新设置全屏播放的监听
        detailPlayer.getFullscreenButton().setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only ACTION_DOWN launches the activity, so one touch sequence opens it once.
                // Returning false lets the event continue to the button's own touch and click
                // handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Intent intent = new Intent(getContext(), GSYVideoPlayerActivity.class);
                    // The extra key matches what GSYVideoPlayerActivity reads in onCreate.
                    intent.putExtra("videoPath", videoUrl);
                    getContext().startActivity(intent);
                }
                return false;
            }
        });

        detailPlayer.getCurrentPlayer().onVideoResume(false);
        detailPlayer.getTitleTextView().setVisibility(GONE);//隐藏标题
        detailPlayer.getBackButton().setVisibility(GONE);

    }

    /**
     * 是否边播边缓存
     *
     * @param videoPath
     */
    public void isPlayWhileCache(String videoPath) {
        File file = new File(videoPath);
        // Only a path that is not an existing local file is set up again, as a single-entry list
        // with an empty name. The same File object is passed to setUp. An existing file leaves the
        // player unchanged.
        if (!file.exists()) {
            //加载的时候边播边缓存
            list = Collections.singletonList(new SwitchVideoModel("", videoPath));
            detailPlayer.setUp(list, true, file, null);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The parent must supply RelativeLayout.LayoutParams or this cast throws.
        RelativeLayout.LayoutParams params = (LayoutParams) getLayoutParams();
        // When both sizes are set, the constructor size overrides the layout params after
        // measuring; setLayoutParams then requests another layout pass.
        if (width != 0 && height != 0){
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);


    }

    // 视频封面
    private void loadCover(ImageView imageView, String url) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Uses the context stored by the constructor, which the one-argument constructor does not
        // set.
        Glide.with(context.getApplicationContext())
                .setDefaultRequestOptions(new RequestOptions()
                        .frame(3000000)
                        .centerCrop()
                        .error(R.mipmap.white)
                        .placeholder(R.mipmap.white))
                .load(url)
                .into(imageView);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //不需要转移了，因为直接跳去全屏activity播放
    }




    /**
     * 停止播放
     */
    public void stopVideo() {
        // With the one-argument constructor detailPlayer is null and this does nothing.
        if (detailPlayer != null) {
            //释放所有
            if (isPlay) {
                // Pauses only if the prepared callback fired, then clears the flag so a second
                // call skips the pause.
                detailPlayer.getCurrentPlayer().onVideoPause();
                isPlay = false;
            }

            detailPlayer.getCurrentPlayer().release();
            // Releases every GSY video, not just this bar's player.
            GSYVideoManager.releaseAllVideos();
        }


    }

}
