/*
 * Displays one shared resource, received as the "shareRes" Parcelable extra, and lets the user
 * draw over it and share or save the result. onCreate binds views and sets the cache folder, then
 * initData picks which file or image to show, fills the correction label for the viewer's own
 * work, wires the buttons and drawing tools and calls playSelectedResource. That call either shows
 * a player fragment at once or first downloads the file into the cache folder through the single
 * task held in fileDownAsyncTask. Sharing captures contentDrawLayout to an image and opens
 * CResShareActivity with request code 5, and onActivityResult handles the reply.
 */
package com.zc.szoomclass.UI.ResPlayer;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.zc.gsyvideoplayer.GSYvideoFragment;
import com.zc.kmkit.KMAlertDialog;
import com.zc.kmkit.KMButton;
import com.zc.kmkit.KMImage;
import com.zc.kmkit.util.KMFileDownloadAsyncTask;
import com.zc.kmkit.util.KMString;
import com.zc.paintboard.PBPageFragment;
import com.zc.paintboard.PBSPToolsFragment;
import com.zc.szoomclass.DataManager.DataModel.FileRes;
import com.zc.szoomclass.DataManager.DataModel.Resource;
import com.zc.szoomclass.DataManager.DataModel.ReviseInShare;
import com.zc.szoomclass.DataManager.DataModel.SharedRes;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.DataManager.Manager.FileFolderManager;
import com.zc.szoomclass.Enum.EResShareCategory;
import com.zc.szoomclass.Enum.EResourceType;
import com.zc.szoomclass.Enum.ScoreAndGrade;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Share.CResShareActivity;

import java.io.File;
import java.util.List;

/**
 * 课程资源预览播放容器Activity
 *
 */
public class ResPlayerShareActivity extends Activity {

    /**
     * Base folder for every local cache path and the download target; it is set in onCreate before
     * initData, because playSelectedResource builds file paths from it.
     */
    private String cachesFileFolderPath;

    private TextPlayerFragment textPlayerFragment;
    private GSYvideoFragment videoPlayerFragment;
    private ImagePlayerFragment imagePlayerFragment;
    private AudioPlayerFragment audioPlayerFragment;
    private TextView tvBackShare;
    private TextView tvCorrectState;
    private LinkPlayerFragment linkPlayerFragment;
    private UnknowPlayerFragment unknowPlayerFragment;

    private Button backBtn;
    private Button penBtn;
    private TextView titleTextView;
    private CircularProgressBar progressBar;

    private FrameLayout contentDrawLayout;
    private FrameLayout drawPageLayout;
    private FrameLayout drawToolLayout;

    private PBSPToolsFragment spToolsFragment;
    private PBPageFragment pageFragment;
    private Button shareBtn;
    /**
     * The resource actually displayed. After initData it is the same object as sharedRes.res, so
     * edits to it also change sharedRes.res.
     */
    private Resource res;
    private SharedRes sharedRes;

    /**
     * The running download, if any. It is null before the first download and after
     * stopDownloadResFile cancels it.
     */
    private KMFileDownloadAsyncTask fileDownAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_res_share_player);

        backBtn = (Button)this.findViewById(R.id.res_player_back_btn);
        titleTextView = (TextView)this.findViewById(R.id.res_player_title);
        penBtn = (Button) this.findViewById(R.id.res_player_pen_btn);
        progressBar = (CircularProgressBar)this.findViewById(R.id.res_player_progressbar);
        tvBackShare = (TextView) this.findViewById(R.id.tv_back_share);
        tvCorrectState = (TextView) this.findViewById(R.id.tv_correct_state);

        contentDrawLayout = (FrameLayout)this.findViewById(R.id.res_player_content_draw_layout);
        drawToolLayout = (FrameLayout) this.findViewById(R.id.res_player_draw_tool_layout);
        drawPageLayout =(FrameLayout) this.findViewById(R.id.res_player_draw_page_layout);

        // Both drawing fragments come from the layout, not from code; initDrawTools and the tool
        // callbacks assume they were found.
        spToolsFragment = (PBSPToolsFragment)getFragmentManager().findFragmentById(R.id.res_player_draw_tool);
        pageFragment = (PBPageFragment)getFragmentManager().findFragmentById(R.id.res_player_draw_page);
        shareBtn = (Button) this.findViewById(R.id.res_player_draw_share_btn);

        //设置按钮样式
        KMButton.setPressDrawLeftState(backBtn, R.mipmap.bt_leftarrow_blue, R.mipmap.bt_leftarrow_whiteblue);

        // This must run before initData, since the player and download paths are derived from this
        // folder.
        cachesFileFolderPath = FileFolderManager.cachesFolderPath(this);

        initData();
    }

    /**
     * Builds the resource to show from the intent extra. With no extra, nothing is wired and no
     * player is shown, so the back buttons do nothing.
     */
    private void initData() {
        sharedRes = (SharedRes) (getIntent().getParcelableExtra("shareRes"));
        if (sharedRes != null) {
            res = new Resource();
            // This replaces the new Resource from the line above, so res and sharedRes.res refer
            // to one object from here on.
            res = sharedRes.res;
            List<ReviseInShare> revise_res_list = sharedRes.revise_res_list;
            // Without revisions the shared resource is shown as it is. If the viewer sent it and
            // it is checked (1) or needs correction (2), its path is swapped for check_image so
            // the marked-up version is shown.
            if (revise_res_list == null || revise_res_list.isEmpty()) {
                if (DataContainer.accountGid() != null && sharedRes.sendUserGid != null) {
                    if (DataContainer.accountGid().equals(sharedRes.sendUserGid)) {
                        //是自己分享的
                        if (sharedRes.isChecked == 1 || sharedRes.isChecked == 2) {
                            if (sharedRes.check_image != null ) {
                                // A ShareSubmitFile with a submit file takes the checked image
                                // there; any other case writes it to fileRes.
                                if (sharedRes.res.type == EResourceType.ShareSubmitFile && sharedRes.res.shareSubmitFile != null) {
                                    res.shareSubmitFile.path = sharedRes.check_image;
                                } else {
                                    res.fileRes.path = sharedRes.check_image;
                                }
                            }
                        }
                    }
                }
            } else {
                // With revisions the resource is rebuilt as a jpg ShareSubmitFile from the first
                // revision entry. The sender sees that entry's check image when one exists,
                // otherwise its original image; other viewers always see the original image.
                res.type = EResourceType.ShareSubmitFile;

                FileRes fi = new FileRes();
                fi.ext = "jpg";

                // If the account gid or the sender gid is null, fi.path is never assigned.
                if (DataContainer.accountGid() != null && sharedRes.sendUserGid != null) {
                    if (DataContainer.accountGid().equals(sharedRes.sendUserGid)) {
                        if (revise_res_list.get(0).getCheck_image() != null) {
                            fi.path = revise_res_list.get(0).getCheck_image();
                        } else {
                            fi.path = revise_res_list.get(0).getImg_path();
                        }
                    } else {
                        fi.path = revise_res_list.get(0).getImg_path();
                    }
                }
                fi.formatCreateDate = revise_res_list.get(0).getCreate_on();
                fi.name = sharedRes.res.title;
                fi.gid = revise_res_list.get(0).getGid();
                res.shareSubmitFile = fi;
                res.title = sharedRes.res.title;

            }
            //是自己的作品
            if(DataContainer.accountGid() != null && sharedRes.sendUserGid != null){
                // The label is only touched when both gids are known. Otherwise it keeps its
                // layout visibility.
                if (DataContainer.accountGid().equals(sharedRes.sendUserGid)){
                    //0 未检查；1 已检查；2 订正；3 完成订正。分享时会有未检查状态
                    StringBuilder builder= new StringBuilder();
                    int isChecked = sharedRes.isChecked;
                    int score = sharedRes.score;
                    // Examples: isChecked 1 with score 90 shows "已批" followed by scoreToGrade(90).
                    // isChecked 2 shows only "需订正", because the grade is skipped for that state.
                    // isChecked 0 with a nonzero score shows the grade alone. 0 and 0 hides the
                    // label.
                    if (isChecked == 0 && score == 0){
                        tvCorrectState.setVisibility(View.GONE);
                    } else {
                        if (isChecked == 1) {
                            builder.append("已批");
                        } else if (isChecked == 2){
                            builder.append("需订正");
                        } else if (isChecked == 3){
                            builder.append("已订正");
                        }
                        if (score != 0 && isChecked != 2) {
                            builder.append(ScoreAndGrade.scoreToGrade(score));
                        }
                        tvCorrectState.setText(builder);
                        tvCorrectState.setVisibility(View.VISIBLE);
                    }
                } else {
                    //不是自己的作品
                    tvCorrectState.setVisibility(View.GONE);
                }
            }
            // Button wiring, tool setup and playback all happen only here, after res is final.
            if (res != null) {
                titleTextView.setText(res.title);
                initBtnAction();
                initDrawTools();

                playSelectedResource(res);
            }
        }
    }

    //初始化按钮动作
    private void initBtnAction(){

        //连接关闭按钮
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Opens the drawing overlay, its tools and the share button together.
        penBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchDrawPageVisible(true);
            }
        });

        // Captures the content area with the drawing and sends it to the share preview. The share
        // button is hidden first so it is not captured. It reappears at the end of this handler if
        // the view has zero size or the image could not be saved, and otherwise reappears in
        // onActivityResult when the share screen is cancelled.
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View v1 = contentDrawLayout;//获取当前布局
                shareBtn.setVisibility(View.GONE);
                if (v1.getWidth() != 0 && v1.getHeight() != 0) {
                    Bitmap bitmap = Bitmap.createBitmap(v1.getWidth(), v1.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    if (bitmap != null) {
                        Canvas canvas = null;
                        Drawable background = v1.getBackground();
                        // A solid-color background is painted into the ARGB bitmap first so the
                        // capture is not left transparent behind the drawn content.
                        if (background instanceof ColorDrawable) {
                            canvas = new Canvas(bitmap);
                            int color = ((ColorDrawable) background).getColor();
                            canvas.drawColor(color);
                        }
                        v1.setDrawingCacheEnabled(true);// 设置当前的可以生成view缓存
                        v1.buildDrawingCache(true);
                        v1.draw(canvas);
                        v1.setDrawingCacheEnabled(false);// 设置当前的view缓存关闭

                        String imgPath = FileFolderManager.getImageGalleryFile(ResPlayerShareActivity.this, bitmap);
                        //跳转到分享预览页面
                        if (imgPath != null) {
                            Intent resIntent = new Intent();
                            resIntent.putExtra("share_res_category", EResShareCategory.Image.getValue());
                            resIntent.putExtra("img_path", imgPath);
                            resIntent.setClass(ResPlayerShareActivity.this, CResShareActivity.class);
                            // Request code 5 is the value onActivityResult checks for.
                            startActivityForResult(resIntent, 5);
                            return;
                        }
                    }
                }
                shareBtn.setVisibility(View.VISIBLE);
            }
        });


        tvBackShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    //初始化手写工具
    private void initDrawTools() {
        pageFragment.setHidePaintBgView(true);

        // Every tool action is routed through toolsListener to pageFragment or to this activity.
        spToolsFragment.setOnPBSPToolsListener(toolsListener);
    }
    //工具栏按钮回调
    PBSPToolsFragment.OnPBSPToolsListener toolsListener = new PBSPToolsFragment.OnPBSPToolsListener() {
        @Override
        public void onCloseClick() {
            switchDrawPageVisible(false);
        }
        @Override
        public void onClearPaintClick() {
            pageFragment.clearPaint();
        }
        @Override
        public void onClearAttachClick() {
            pageFragment.clearAttach();
        }
        @Override
        public void onPenColorChanged(int color) {
            pageFragment.setPenColor(color);
        }
        @Override
        public void onPenColorAlphaChanged(int alpha) {
            pageFragment.setPenColorAlpha(alpha);
        }
        @Override
        public void onEraserSizeChanged(int eraserSize) {
            pageFragment.setEraserSize(eraserSize);;
        }
        @Override
        public void onPenTypeChanged(int type) {
            pageFragment.setPenType(type);
        }
        @Override
        public void onPenSizeChanged(int size) {
            pageFragment.setPenSize(size);
        }
        @Override
        public void onHandClick() {
            pageFragment.setInHandModel();
        }
        @Override
        public void onTextClick(){
            pageFragment.addText();
        }
        @Override
        public void onAddImage(String path) {
            pageFragment.addImage(path);
        }
        @Override
        public void onSaveToAlbumClick() {
            saveCapturePageToAlbum();
        }
    };

    //根据资源类型，开启播放
    private void playSelectedResource(Resource playRes) {
        boolean downLoadState = false;
        switch (playRes.type) {
            case File:
            case ShareSubmitFile: {
                FileRes fi = playRes.fileForRes();
                //下载文件
                if (!KMString.isNullOrEmpty(fi.path)) {
                    //本地并不存在
                    File file = new File(fi.localSaveFilePath(cachesFileFolderPath));
                    if (!file.exists()) {
                        downLoadState = true;
                    }
                }
                break;
            }
            case ScreenRecord:{
                if (!KMString.isNullOrEmpty(playRes.trackInfo.videoUrl)) {
                    File file = new File(playRes.trackInfo.localSaveFilePath(cachesFileFolderPath));
                    if (!file.exists()) {
                        downLoadState = true;
                    }
                }
                break;
            }
        }

        if (downLoadState) {
            //需要下载资源文件
            downloadResFile(playRes);
        } else {
            //显示资源文件
            showPlayResFragment(playRes);
        }
    }
    //显示资源播放Fragment
    private void showPlayResFragment(Resource playRes) {
        // Player fragments are kept in fields and reused, so showing another resource of the same
        // kind reconfigures the existing instance. File types are tried in order as image, audio
        // and general video, and anything else falls back to the unknown-type fragment. Files and
        // screen recordings are always played from their local cache path.
        if (playRes != null) {
            Fragment fragment = null;
            switch (playRes.type) {
                case File:
                case ShareSubmitFile: {
                    FileRes fi = playRes.fileForRes();
                    if (fi.isImageFile()) {
                        if (imagePlayerFragment == null) {
                            imagePlayerFragment = new ImagePlayerFragment();
                        }
                        imagePlayerFragment.setImgPath(fi.localSaveFilePath(cachesFileFolderPath));
                        fragment = imagePlayerFragment;
                    } else if (fi.isAudioFile()) {
                        if (audioPlayerFragment == null) {
                            audioPlayerFragment = new AudioPlayerFragment();
                        }
                        audioPlayerFragment.playUrl(fi.localSaveFilePath(cachesFileFolderPath));
                        fragment = audioPlayerFragment;
                    }
                    else if (fi.isGeneralVideo()) {
                        int i = 0;
                        if (videoPlayerFragment == null) {
                            videoPlayerFragment = new GSYvideoFragment();
                        }
                        videoPlayerFragment.setVideoPlayer(i,i,fi.localSaveFilePath(cachesFileFolderPath));
                        fragment = videoPlayerFragment;
                    }
                    else {
                        if (unknowPlayerFragment == null) {
                            unknowPlayerFragment = new UnknowPlayerFragment();
                        }
                        fragment = unknowPlayerFragment;
                    }
                    break;
                }
                // Screen recordings play from the cached track file in the same video fragment
                // used for video files.
                case ScreenRecord:{//录屏录音
                    int i = 0;
                    if (videoPlayerFragment == null) {
                        videoPlayerFragment = new GSYvideoFragment();
                    }
                    videoPlayerFragment.setVideoPlayer(i,i,playRes.trackInfo.localSaveFilePath(cachesFileFolderPath));
                    fragment = videoPlayerFragment;
                }
                break;
                case Text:{
                    if (textPlayerFragment == null) {
                        textPlayerFragment = new TextPlayerFragment();
                    }
                    textPlayerFragment.setContentText(playRes.text);
                    fragment = textPlayerFragment;
                }
                break;
                case Link: {
                    if (linkPlayerFragment == null) {
                        linkPlayerFragment = new LinkPlayerFragment();
                    }
                    linkPlayerFragment.setUrl(playRes.url);
                    fragment = linkPlayerFragment;
                }
                break;
                default:
                    if (unknowPlayerFragment == null) {
                        unknowPlayerFragment = new UnknowPlayerFragment();
                    }
                    fragment = unknowPlayerFragment;
                    break;
            }

            //切换到详细播放界面
            getFragmentManager().beginTransaction().replace(R.id.res_player_content_layout, fragment).commit();
        }
    }

    //下载文件
    private void downloadResFile(final Resource playRes) {
        //已经在下载了，停止
        stopDownloadResFile();

        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);

        // playSelectedResource calls this only for File, ShareSubmitFile or ScreenRecord, so one
        // of these branches assigns the task.
        if (playRes.type == EResourceType.File || playRes.type == EResourceType.ShareSubmitFile) {
            FileRes fileRes = playRes.fileForRes();
            fileDownAsyncTask = new KMFileDownloadAsyncTask(fileRes.path, cachesFileFolderPath);
        } else if (playRes.type == EResourceType.ScreenRecord){
            fileDownAsyncTask = new KMFileDownloadAsyncTask(playRes.trackInfo.videoUrl, cachesFileFolderPath);
        }

        //多线程执行
        fileDownAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Progress values go straight to the circular bar. On success the bar is hidden and the
        // player is built from the now-cached local file.
        fileDownAsyncTask.setDownloadTaskListener(new KMFileDownloadAsyncTask.FileDownloadAsyncTaskListener() {
            @Override
            public void onProgressUpdate(Integer percent) {
                progressBar.setProgress(percent);
            }

            @Override
            public void onDownloadSuccess() {
                progressBar.setVisibility(View.GONE);
                showPlayResFragment(playRes);
            }
        });
    }

    //停止异步任务
    private void stopDownloadResFile() {
        // An already-cancelled task is left in the field; otherwise it is cancelled with interrupt
        // and cleared.
        if (fileDownAsyncTask != null
                && !fileDownAsyncTask.isCancelled()) {
            fileDownAsyncTask.cancel(true);
            fileDownAsyncTask = null;
        }
    }

    //切换方案和草稿内容的可见和隐藏
    private void switchDrawPageVisible(boolean isShow) {
        // The overlay, its toolbar and the share button are always shown or hidden as one group.
        if (isShow) {
            drawPageLayout.setVisibility(View.VISIBLE);
            drawToolLayout.setVisibility(View.VISIBLE);
            shareBtn.setVisibility(View.VISIBLE);
        } else {
            drawPageLayout.setVisibility(View.GONE);
            drawToolLayout.setVisibility(View.GONE);
            shareBtn.setVisibility(View.GONE);
        }
    }

    //保存截屏到相册
    private void saveCapturePageToAlbum() {
        // Renders the same content area as the share button, after clearing the attachment
        // selection state. It reports the result of saving to the gallery in a success or error
        // dialog.
        pageFragment.clearSelectAttachState();
        FrameLayout pageLayout = contentDrawLayout;
        Bitmap b = Bitmap.createBitmap(pageLayout.getWidth(), pageLayout.getHeight(), Bitmap.Config.ARGB_8888);
        //利用bitmap生成画布
        Canvas c = new Canvas(b);
        //把view中的内容绘制在画布上
        Drawable background = pageLayout.getBackground();
        if(background instanceof ColorDrawable){
            int color = ((ColorDrawable) background).getColor();
            c.drawColor(color);
        }
        pageLayout.setDrawingCacheEnabled(true);// 设置当前的可以生成view缓存
        pageLayout.buildDrawingCache(true);
        pageLayout.draw(c);
        pageLayout.setDrawingCacheEnabled(false);// 设置当前的view缓存关闭

        if (KMImage.saveImageToGallery(this, b)) {
            KMAlertDialog kmAlertDialog = new KMAlertDialog();
            kmAlertDialog.showSweetSuccessDialog(this, "保存到相册成功!",1000);
        } else{
            KMAlertDialog kmAlertDialog = new KMAlertDialog();
            kmAlertDialog.showSweetErrorDialog(this, "保存到相册失败!",1000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reply from the share preview. On success this screen closes with a hint to refresh the
        // share feed. On cancel the share button hidden before capture is shown again.
        if(requestCode == 5 && resultCode == RESULT_OK){
            finish();
            Toast.makeText(this, "分享成功!刷新一下分享圈即可看到", Toast.LENGTH_LONG).show();
        }
        if (requestCode == 5 && resultCode == RESULT_CANCELED) {
            shareBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any download still running when the screen is destroyed.
        super.onDestroy();

        //离开本界面，如果资源还在下载中，停止下载进程
        stopDownloadResFile();
    }
}
