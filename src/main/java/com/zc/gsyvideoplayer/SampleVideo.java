package com.zc.gsyvideoplayer;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放器：标准播放器加上多个视频源（SwitchVideoModel）的列表
 */
public class SampleVideo extends StandardGSYVideoPlayer {

    /**
     * 画面显示比例类型，由使用者直接写入（GSYVideoBar、GSYVideoPlayerActivity 写入 2）
     */
    int mType = 0;

    private List<SwitchVideoModel> mUrlList = new ArrayList<>();

    /**
     * Index in mUrlList of the source now playing.
     */
    private int mSourcePosition = 0;

    public SampleVideo(Context context) {
        super(context);
    }

    public SampleVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置播放的视频源列表，播放当前选中的那一个
     *
     * @param url           视频源列表
     * @param cacheWithPlay 是否边播边缓存
     * @param cachePath     缓存路径，为空时用默认路径
     * @param objects       objects[0] 为标题
     */
    public boolean setUp(List<SwitchVideoModel> url, boolean cacheWithPlay, File cachePath, Object... objects) {
        mUrlList = url;
        String title = (objects != null && objects.length > 0 && objects[0] != null) ? objects[0].toString() : "";
        return setUp(url.get(mSourcePosition).getUrl(), cacheWithPlay, cachePath, title);
    }
}
