// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), written from the app's calls.
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.player.IPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;

import java.io.File;
import java.util.Locale;

/**
 * A video player view: the picture on a TextureView, a cover (thumb) until playing, a top bar
 * with back button and title, a start/pause button in the middle, and a bottom bar with times,
 * a seek bar and the full-screen button. setUp() gives it the URL; the start button plays it
 * with the engine PlayerFactory names. Full screen moves the view over its activity's content.
 * All views are made in code.
 */
public class StandardGSYVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    protected Context mContext;
    protected String mUrl;
    protected String mTitle;
    protected boolean mCache;
    protected File mCachePath;
    protected int mCurrentState = CURRENT_STATE_NORMAL;
    /** Where playback continues after a pause or a new surface, in ms. */
    protected long mCurrentPosition;
    protected boolean mIfCurrentIsFullscreen;

    protected TextureView mTextureView;
    protected ViewGroup mThumbImageViewLayout;
    protected View mThumbImageView;
    protected ViewGroup mTopContainer;
    protected ImageView mBackButton;
    protected TextView mTitleTextView;
    protected ImageView mStartButton;
    protected ProgressBar mLoadingProgressBar;
    protected ViewGroup mBottomContainer;
    protected TextView mCurrentTimeTextView;
    protected SeekBar mProgressBar;
    protected TextView mTotalTimeTextView;
    protected ImageView mFullscreenButton;
    protected ImageView mLockScreen;

    protected boolean mIsTouchWiget = true;
    protected boolean mLockLand;
    protected boolean mAutoFullWithSize;
    protected boolean mShowFullAnimation = true;
    protected boolean mNeedLockFull;
    protected boolean mLockCurScreen;
    protected VideoAllCallBack mVideoAllCallBack;
    protected LockClickListener mLockClickListener;

    private IPlayerManager player;
    private Surface surface;
    private int videoWidth;
    private int videoHeight;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Where the view sat before full screen. */
    private ViewGroup originParent;
    private int originIndex;
    private ViewGroup.LayoutParams originParams;
    private int originOrientation;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (mCurrentState == CURRENT_STATE_PLAYING) handler.postDelayed(this, 500);
        }
    };

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag != null && fullFlag;
        init(context);
    }

    /** Builds the views; every constructor calls it. */
    protected void init(Context context) {
        mContext = context;
        setBackgroundColor(Color.BLACK);
        float density = context.getResources().getDisplayMetrics().density;
        int icon = (int) (40 * density);
        int pad = (int) (8 * density);

        mTextureView = new TextureView(context);
        mTextureView.setSurfaceTextureListener(this);
        addView(mTextureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        mThumbImageViewLayout = new FrameLayout(context);
        addView(mThumbImageViewLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // taps and swipes over the picture
        View touchLayer = new View(context);
        touchLayer.setOnTouchListener(new SurfaceTouch());
        addView(touchLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout top = new LinearLayout(context);
        top.setOrientation(LinearLayout.HORIZONTAL);
        top.setGravity(Gravity.CENTER_VERTICAL);
        top.setBackgroundColor(0x66000000);
        mTopContainer = top;
        mBackButton = new ImageView(context);
        mBackButton.setImageResource(android.R.drawable.ic_menu_revert);
        mBackButton.setPadding(pad, pad, pad, pad);
        mBackButton.setOnClickListener(v -> {
            if (mIfCurrentIsFullscreen) clearFullscreen();
        });
        top.addView(mBackButton, new LinearLayout.LayoutParams(icon, icon));
        mTitleTextView = new TextView(context);
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setSingleLine(true);
        top.addView(mTitleTextView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        mStartButton = new ImageView(context);
        mStartButton.setImageResource(android.R.drawable.ic_media_play);
        mStartButton.setOnClickListener(v -> clickStart());
        addView(mStartButton, new LayoutParams(icon * 3 / 2, icon * 3 / 2, Gravity.CENTER));

        mLoadingProgressBar = new ProgressBar(context);
        mLoadingProgressBar.setVisibility(GONE);
        addView(mLoadingProgressBar, new LayoutParams(icon, icon, Gravity.CENTER));

        mLockScreen = new ImageView(context);
        mLockScreen.setImageResource(android.R.drawable.ic_lock_idle_lock);
        mLockScreen.setPadding(pad, pad, pad, pad);
        mLockScreen.setVisibility(GONE);
        mLockScreen.setOnClickListener(v -> {
            mLockCurScreen = !mLockCurScreen;
            setControlsVisible(!mLockCurScreen);
            if (mLockClickListener != null) mLockClickListener.onClick(v, mLockCurScreen);
        });
        addView(mLockScreen, new LayoutParams(icon, icon, Gravity.START | Gravity.CENTER_VERTICAL));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        bottom.setBackgroundColor(0x66000000);
        bottom.setPadding(pad, 0, 0, 0);
        mBottomContainer = bottom;
        mCurrentTimeTextView = new TextView(context);
        mCurrentTimeTextView.setTextColor(Color.WHITE);
        mCurrentTimeTextView.setText(formatTime(0));
        bottom.addView(mCurrentTimeTextView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mProgressBar = new SeekBar(context);
        mProgressBar.setMax(100);
        mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(progressTick);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (player != null && (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE)) {
                    seekTo(player.getDuration() * seekBar.getProgress() / 100);
                }
                if (mCurrentState == CURRENT_STATE_PLAYING) handler.post(progressTick);
            }
        });
        bottom.addView(mProgressBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mTotalTimeTextView = new TextView(context);
        mTotalTimeTextView.setTextColor(Color.WHITE);
        mTotalTimeTextView.setText(formatTime(0));
        bottom.addView(mTotalTimeTextView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mFullscreenButton = new ImageView(context);
        mFullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
        mFullscreenButton.setPadding(pad, pad, pad, pad);
        mFullscreenButton.setOnClickListener(v -> {
            if (mIfCurrentIsFullscreen) clearFullscreen();
            else startWindowFullscreen();
        });
        bottom.addView(mFullscreenButton, new LinearLayout.LayoutParams(icon, icon));
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    // ---------------------------------------------------------------- set-up

    /** Sets what to play; returns false for an empty URL. cacheWithPlay and cachePath are kept, nothing is cached. */
    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        if (TextUtils.isEmpty(url)) return false;
        if (player != null) release();
        mUrl = url;
        mCache = cacheWithPlay;
        mCachePath = cachePath;
        mTitle = title;
        mTitleTextView.setText(title);
        mCurrentPosition = 0;
        return true;
    }

    public void setThumbImageView(View view) {
        mThumbImageViewLayout.removeAllViews();
        mThumbImageView = view;
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        mThumbImageViewLayout.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
        mIsTouchWiget = isTouchWiget;
    }

    public void setLockLand(boolean lockLand) {
        mLockLand = lockLand;
    }

    public void setAutoFullWithSize(boolean autoFullWithSize) {
        mAutoFullWithSize = autoFullWithSize;
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
        mShowFullAnimation = showFullAnimation;
    }

    public void setNeedLockFull(boolean needLockFull) {
        mNeedLockFull = needLockFull;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        mVideoAllCallBack = callBack;
    }

    public void setLockClickListener(LockClickListener listener) {
        mLockClickListener = listener;
    }

    // ---------------------------------------------------------------- views the app reaches

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    /** The player that shows the video; full screen moves this same view, so it is always this. */
    public StandardGSYVideoPlayer getCurrentPlayer() {
        // In the library, getCurrentPlayer returns the separate full-screen (or small-window)
        // player while one exists, and this view only otherwise. This stub never creates a second
        // player, so calls that go through it always reach this view.
        return this;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    // ---------------------------------------------------------------- playback

    private void clickStart() {
        switch (mCurrentState) {
            case CURRENT_STATE_PLAYING:
                onVideoPause();
                break;
            case CURRENT_STATE_PAUSE:
                onVideoResume(false);
                break;
            case CURRENT_STATE_PREPAREING:
                break;
            default:
                startPlayLogic();
                break;
        }
    }

    /** Loads the URL with a new engine and plays it once loaded. */
    public void startPlayLogic() {
        if (TextUtils.isEmpty(mUrl)) return;
        GSYVideoManager.setPlaying(this);
        if (player != null) player.release();
        // Each view here creates and owns its own engine through PlayerFactory. In the library,
        // every player shares the one engine held by the GSYVideoManager instance, so behaviour
        // that depends on a shared engine is not reproduced.
        player = PlayerFactory.getPlayManager();
        setState(CURRENT_STATE_PREPAREING);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onStartPrepared(mUrl, mTitle, this);
        final IPlayerManager engine = player;
        try {
            engine.initVideoPlayer(getContext(), mUrl, new IPlayerManager.Listener() {
                @Override
                public void onPrepared() {
                    if (engine != player) return;
                    if (surface != null) engine.showDisplay(surface);
                    if (mCurrentPosition > 0) engine.seekTo(mCurrentPosition);
                    engine.start();
                    setState(CURRENT_STATE_PLAYING);
                    if (mVideoAllCallBack != null) mVideoAllCallBack.onPrepared(mUrl, mTitle, StandardGSYVideoPlayer.this);
                }

                @Override
                public void onCompletion() {
                    if (engine != player) return;
                    mCurrentPosition = 0;
                    releaseEngine();
                    setState(CURRENT_STATE_AUTO_COMPLETE);
                    if (mVideoAllCallBack != null) mVideoAllCallBack.onAutoComplete(mUrl, mTitle, StandardGSYVideoPlayer.this);
                }

                @Override
                public void onError(int what, int extra) {
                    if (engine != player) return;
                    playError();
                }

                @Override
                public void onVideoSizeChanged(int width, int height) {
                    videoWidth = width;
                    videoHeight = height;
                    fitTexture();
                }

                @Override
                public void onBufferingUpdate(int percent) {
                    mProgressBar.setSecondaryProgress(percent);
                }
            });
            if (surface != null) engine.showDisplay(surface);
        } catch (Exception e) {
            playError();
        }
    }

    private void playError() {
        releaseEngine();
        setState(CURRENT_STATE_ERROR);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onPlayError(mUrl, mTitle, this);
    }

    /** Pauses playback, keeping the position. */
    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING && player != null) {
            mCurrentPosition = player.getCurrentPosition();
            player.pause();
            setState(CURRENT_STATE_PAUSE);
        }
    }

    /** Resumes after onVideoPause; with seek, from the kept position. */
    public void onVideoResume(boolean seek) {
        if (mCurrentState == CURRENT_STATE_PAUSE && player != null) {
            if (seek && mCurrentPosition > 0) player.seekTo(mCurrentPosition);
            player.start();
            setState(CURRENT_STATE_PLAYING);
        }
    }

    public void seekTo(long positionMs) {
        mCurrentPosition = positionMs;
        if (player != null) player.seekTo(positionMs);
        updateProgress();
    }

    /** Stops and frees the engine; the cover shows again. */
    public void release() {
        releaseEngine();
        mCurrentPosition = 0;
        setState(CURRENT_STATE_NORMAL);
    }

    private void releaseEngine() {
        handler.removeCallbacks(progressTick);
        if (player != null) {
            player.release();
            player = null;
        }
        GSYVideoManager.clearPlaying(this);
    }

    private void setState(int state) {
        mCurrentState = state;
        boolean playingOrPaused = state == CURRENT_STATE_PLAYING || state == CURRENT_STATE_PAUSE;
        mThumbImageViewLayout.setVisibility(playingOrPaused ? GONE : VISIBLE);
        mLoadingProgressBar.setVisibility(state == CURRENT_STATE_PREPAREING ? VISIBLE : GONE);
        mStartButton.setVisibility(state == CURRENT_STATE_PREPAREING ? GONE : VISIBLE);
        mStartButton.setImageResource(state == CURRENT_STATE_PLAYING ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        handler.removeCallbacks(progressTick);
        if (state == CURRENT_STATE_PLAYING) handler.post(progressTick);
        if (state == CURRENT_STATE_NORMAL || state == CURRENT_STATE_AUTO_COMPLETE) {
            mProgressBar.setProgress(0);
            mCurrentTimeTextView.setText(formatTime(0));
        }
    }

    private void updateProgress() {
        if (player == null) return;
        long duration = player.getDuration();
        long position = player.getCurrentPosition();
        mCurrentTimeTextView.setText(formatTime(position));
        mTotalTimeTextView.setText(formatTime(duration));
        mProgressBar.setProgress(duration > 0 ? (int) (position * 100 / duration) : 0);
    }

    private static String formatTime(long ms) {
        long secs = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", secs / 60, secs % 60);
    }

    private void setControlsVisible(boolean visible) {
        int v = visible ? VISIBLE : GONE;
        mTopContainer.setVisibility(v);
        mBottomContainer.setVisibility(v);
        if (mCurrentState != CURRENT_STATE_PREPAREING) mStartButton.setVisibility(v);
    }

    // ---------------------------------------------------------------- picture

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) player.showDisplay(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture texture) {
        if (player != null) player.showDisplay(null);
        if (surface != null) surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture texture) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitTexture();
    }

    /** Sizes the picture to fit the view with the video's aspect ratio. */
    private void fitTexture() {
        int w = getWidth();
        int h = getHeight();
        if (videoWidth <= 0 || videoHeight <= 0 || w <= 0 || h <= 0) return;
        LayoutParams lp = (LayoutParams) mTextureView.getLayoutParams();
        if ((long) videoWidth * h > (long) videoHeight * w) {
            lp.width = w;
            lp.height = (int) ((long) w * videoHeight / videoWidth);
        } else {
            lp.height = h;
            lp.width = (int) ((long) h * videoWidth / videoHeight);
        }
        post(() -> mTextureView.setLayoutParams(lp));
    }

    /** Taps show/hide the bars; with touch widget on, a horizontal swipe seeks. */
    private class SurfaceTouch implements OnTouchListener {
        private float downX;
        private boolean seeking;
        private final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            if (mLockCurScreen) {
                if (e.getActionMasked() == MotionEvent.ACTION_UP) {
                    mLockScreen.setVisibility(mLockScreen.getVisibility() == VISIBLE ? GONE : VISIBLE);
                }
                return true;
            }
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = e.getX();
                    seeking = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!seeking && mIsTouchWiget && player != null && Math.abs(e.getX() - downX) > slop
                            && (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE)) {
                        seeking = true;
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (seeking && player != null) {
                        long duration = player.getDuration();
                        long target = player.getCurrentPosition() + (long) ((e.getX() - downX) / v.getWidth() * duration);
                        seekTo(Math.max(0, Math.min(duration, target)));
                    } else if (!seeking) {
                        setControlsVisible(mTopContainer.getVisibility() != VISIBLE);
                    }
                    seeking = false;
                    return true;
                default:
                    return true;
            }
        }
    }

    // ---------------------------------------------------------------- full screen

    /** The activity this view belongs to. */
    public Activity getActivity() {
        return findActivity(getContext());
    }

    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Moves this view over the activity's whole content. */
    public void startWindowFullscreen() {
        // The library's startWindowFullscreen takes the context and whether to hide the action bar
        // and status bar, and returns a new full-screen player. This stub takes no arguments,
        // hides no bars, returns nothing and moves this same view under the content frame.
        Activity activity = getActivity();
        if (mIfCurrentIsFullscreen || activity == null || !(getParent() instanceof ViewGroup)) return;
        ViewGroup content = activity.findViewById(android.R.id.content);
        originParent = (ViewGroup) getParent();
        originIndex = originParent.indexOfChild(this);
        originParams = getLayoutParams();
        originOrientation = activity.getRequestedOrientation();
        originParent.removeView(this);
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mIfCurrentIsFullscreen = true;
        if (mLockLand && !(mAutoFullWithSize && videoHeight > videoWidth)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (mShowFullAnimation) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(300).start();
        }
        mLockScreen.setVisibility(mNeedLockFull ? VISIBLE : GONE);
        GSYVideoManager.setFullscreen(this);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onEnterFullscreen(mUrl, mTitle, this);
    }

    /** Puts this view back where it was before startWindowFullscreen. */
    public void clearFullscreen() {
        if (!mIfCurrentIsFullscreen || originParent == null) return;
        Activity activity = getActivity();
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        originParent.addView(this, Math.min(originIndex, originParent.getChildCount()), originParams);
        originParent = null;
        mIfCurrentIsFullscreen = false;
        mLockCurScreen = false;
        mLockScreen.setVisibility(GONE);
        setControlsVisible(true);
        if (activity != null && mLockLand) activity.setRequestedOrientation(originOrientation);
        GSYVideoManager.setFullscreen(null);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onQuitFullscreen(mUrl, mTitle, this);
    }
}
