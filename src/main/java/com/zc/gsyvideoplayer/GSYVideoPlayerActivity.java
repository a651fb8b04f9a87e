/*
 * Full-screen host for the SampleVideo player. onCreate requests permissions on API 23 and up,
 * selects the Exo2 player manager, and takes the URL from the "videoPath" extra (sized to the
 * display) or from an earlier setVideoPlayer call. It then configures the player as GSYVideoBar
 * does, except that touching the fullscreen button closes the activity. The root view is resized
 * to the stored size on every window focus change. The lifecycle callbacks pause and resume the
 * player, and onDestroy releases it along with all GSY videos.
 */
package com.zc.gsyvideoplayer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.zc.kmkit.util.KMPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

/**
 * 播放视频的Activity
 */
public class GSYVideoPlayerActivity extends Activity {

    private SampleVideo detailPlayer;
    private boolean isPlay;
    private Button backBtn;
    private List<SwitchVideoModel> list;
    /**
     * Applied to the root view in onWindowFocusChanged; they stay 0 if neither the intent nor
     * setVideoPlayer provided a size.
     */
    private int width, height;
    private RelativeLayout root;
    /**
     * When still null in onCreate, setup stops early.
     */
    private String url;

    ArrayList<String> permission;
    ArrayList<String> permissionName;

    /**
     * 设置参数
     */
    public void setVideoPlayer(int width,int height,String videoUrl){
        // These values only matter if set before onCreate reads them, and a non-empty "videoPath"
        // extra overrides all three.
        this.width = width;
        this.height = height;
        this.url = videoUrl;
    }
    /**
     * 是否边播边缓存
     *
     * @param videoPath
     */
    public void isPlayWhileCache(String videoPath) {
        File file = new File(videoPath);
        if (!file.exists()) {
            //加载的时候边播边缓存
            list = Collections.singletonList(new SwitchVideoModel("", videoPath));
            detailPlayer.setUp(list, true, file, null);
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample_video);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission = new ArrayList<>();
            permissionName = new ArrayList<>();
            permission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permission.add(Manifest.permission.RECORD_AUDIO);
            permission.add(Manifest.permission.CAMERA);
            permissionName.add("访问数据");
            permissionName.add("存储数据");
            permissionName.add("录音");
            permissionName.add("相机");
            KMPermission kmPermission = KMPermission.getInstance(permissionName, permission);
            kmPermission.requestPermission(this);
        }
        detailPlayer = (SampleVideo) findViewById(R.id.detail_player);
        root = (RelativeLayout) findViewById(R.id.root);
        backBtn = (Button) findViewById(R.id.back_btn);
        //EXOPlayer内核
        PlayerFactory.setPlayManager(Exo2PlayerManager.class);


        detailPlayer.mType = 2;

        //Intent
        String videoPath = getIntent().getStringExtra("videoPath");
        // An empty extra is treated the same as a missing one.
        if (videoPath != null && !"".equals(videoPath)) {
            this.url = videoPath;
            // An intent-supplied URL always plays at the full display size.
            this.width = getWindowManager().getDefaultDisplay().getWidth();
            this.height = getWindowManager().getDefaultDisplay().getHeight();
        }

        // Without a URL the player is left unconfigured and the back button gets no listener.
        if (url == null){return;}

        //增加封面
        ImageView imageView = new ImageView(this);
        loadCover(imageView, url);

        //配置播放参数
        GSYVideoOptionBuilder gsyVideoOption = new GSYVideoOptionBuilder();
        gsyVideoOption.setThumbImageView(imageView)
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setAutoFullWithSize(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setUrl(url)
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
        detailPlayer.getFullscreenButton().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Runs on every touch event on the button, not only ACTION_DOWN, so the first
                // touch already closes the activity.
                finish();//finish的时候会停止播放
                return false;
            }
        });

        detailPlayer.getCurrentPlayer().onVideoResume(false);
        detailPlayer.getTitleTextView().setVisibility(View.GONE);//隐藏标题
        detailPlayer.getBackButton().setVisibility(View.GONE);//隐藏视频播放器自带返回键

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();//finish的时候会停止播放
            }
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Runs both when focus is gained and when it is lost, reapplying the stored size each
        // time.
        ViewGroup.LayoutParams params = root.getLayoutParams();
        params.width = width;
        params.height = height;
        root.setLayoutParams(params);
    }

    // 视频封面
    private void loadCover(ImageView imageView, String url) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        Glide.with(getApplicationContext())
                .setDefaultRequestOptions(new RequestOptions()
                        .frame(3000000)
                        .centerCrop()
                        .error(R.mipmap.white)
                        .placeholder(R.mipmap.white))
                .load(url)
                .into(imageView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        //先返回正常状态
        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // Pauses the current player before the activity pauses; onResume resumes it without the
        // argument set.
        detailPlayer.getCurrentPlayer().onVideoPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        detailPlayer.getCurrentPlayer().onVideoResume(false);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first, then the player is paused if it was prepared and released,
        // and all GSY videos are released.
        super.onDestroy();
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

}
