/*
 * Shows one Resource passed in the launching intent under "res" and lets the user draw over it.
 * The resource type picks a player fragment for the content area; File, ShareSubmitFile and
 * ScreenRecord resources are first downloaded into the caches folder unless a file already exists
 * there, with a circular progress bar shown meanwhile. A paint page and its tool fragment form an
 * overlay that the pen button shows. The tool listener forwards every tool action to the page
 * fragment. The whole content-and-drawing layout can be rendered to a bitmap, either to launch the
 * share screen or to save it to the gallery. cachesFileFolderPath is shared by the existence
 * check, the download target and the playback path, so it must be set before any of them runs.
 */
package com.zc.szoomclass.UI.ResPlayer;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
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
import com.zc.szoomclass.DataManager.Manager.FileFolderManager;
import com.zc.szoomclass.Enum.EResShareCategory;
import com.zc.szoomclass.Enum.EResourceType;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Share.CResShareActivity;

import java.io.File;

public class ResPlayerActivity extends Activity {

    // 返回按钮
    private Button backBtn;
    // 标题
    private TextView titleTextView;
    // 画笔按钮
    private Button penBtn;
    // 进度条
    private CircularProgressBar progressBar;
    // 分享按钮
    private Button shareBtn;
    // 内容&画布layout
    private FrameLayout contentDrawLayout;
    // 画笔layout
    private FrameLayout drawToolLayout;
    // 画布layout
    private FrameLayout drawPageLayout;
    // 画笔Fragment
    private PBSPToolsFragment spToolsFragment;
    // 画布Fragment
    private PBPageFragment pageFragment;
    // 图片预览Fragment
    private ImagePlayerFragment imagePlayerFragment;
    // 音频播放Fragment
    private AudioPlayerFragment audioPlayerFragment;
    // 视频播放Fragment
    private GSYvideoFragment videoPlayerFragment;
    // 文本播放Fragment
    private TextPlayerFragment textPlayerFragment;
    // 链接播放Fragment
    private LinkPlayerFragment linkPlayerFragment;
    // 其他格式无法播放Fragment
    private UnknowPlayerFragment unknowPlayerFragment;

    // Res
    private Resource res;
    // 缓存目录
    private String cachesFileFolderPath;
    // 文件下载异步执行器
    private KMFileDownloadAsyncTask fileDownAsyncTask;

    /**
     * Every view and both drawing fragments are looked up before initData, because button wiring,
     * tool setup and playback all use them straight away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_res_player);

        backBtn          = findViewById(R.id.res_player_back_btn);
        titleTextView    = findViewById(R.id.res_player_title);
        penBtn           = findViewById(R.id.res_player_pen_btn);
        progressBar      = findViewById(R.id.res_player_progressbar);

        contentDrawLayout = findViewById(R.id.res_player_content_draw_layout);
        drawToolLayout    = findViewById(R.id.res_player_draw_tool_layout);
        drawPageLayout    = findViewById(R.id.res_player_draw_page_layout);
        // Both drawing fragments are declared in the layout and found by id, not created here;
        // initDrawTools calls into them and expects both to be present.
        spToolsFragment   = (PBSPToolsFragment)getFragmentManager().findFragmentById(R.id.res_player_draw_tool);
        pageFragment      = (PBPageFragment)getFragmentManager().findFragmentById(R.id.res_player_draw_page);
        shareBtn          = findViewById(R.id.res_player_draw_share_btn);

        KMButton.setPressDrawLeftState(backBtn, R.mipmap.bt_leftarrow_blue, R.mipmap.bt_leftarrow_whiteblue);
        // Set before initData, because playSelectedResource builds local file paths from it.
        cachesFileFolderPath = FileFolderManager.cachesFolderPath(this);

        initData();
    }

    //region 初始化
    private void initData() {
        // Without a "res" extra nothing else runs: the title stays empty, no button gets a
        // listener and no player fragment is added.
        res = getIntent().getParcelableExtra("res");
        if (res != null) {
            titleTextView.setText(res.title);
            initBtnAction();
            initDrawTools();
            playSelectedResource(res);
        }
    }

    private void initBtnAction() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        penBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchDrawPageVisible(true);
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 计算bitmap
                View saveDrawLayout = contentDrawLayout;
                // Hidden while the capture and share run; it is shown again below if no share
                // screen is launched, otherwise when onActivityResult gets request code 5.
                shareBtn.setVisibility(View.GONE);
                // A layout that has not been measured yet reports zero size, and
                // Bitmap.createBitmap does not accept zero width or height.
                if (saveDrawLayout.getWidth() != 0 && saveDrawLayout.getHeight() != 0) {
                    Bitmap bitmap = Bitmap.createBitmap(saveDrawLayout.getWidth(), saveDrawLayout.getHeight(), Bitmap.Config.ARGB_8888);
                    if (bitmap != null) {
                        Canvas canvas = null;
                        Drawable backDrawable = saveDrawLayout.getBackground();
                        // Paints the layout's solid background colour first, so that areas the
                        // child views leave transparent keep that colour in the bitmap.
                        if (backDrawable instanceof ColorDrawable) {
                            ColorDrawable colorDrawable = (ColorDrawable) backDrawable;
                            int bgColor = colorDrawable.getColor();
                            canvas = new Canvas(bitmap);
                            canvas.drawColor(bgColor);
                        }
                        // Draws the whole layout, played content and drawing overlay alike, onto
                        // the bitmap's canvas.
                        saveDrawLayout.setDrawingCacheEnabled(true);
                        saveDrawLayout.buildDrawingCache(true);
                        saveDrawLayout.draw(canvas);
                        saveDrawLayout.setDrawingCacheEnabled(false);
                        // A null path means the image could not be stored, so control falls
                        // through and the share button is shown again.
                        String shareFilePath = FileFolderManager.getImageGalleryFile(ResPlayerActivity.this, bitmap);
                        if (shareFilePath != null) {
                            Intent shareIntent = new Intent();
                            shareIntent.putExtra("share_res_category", EResShareCategory.Image.getValue());
                            shareIntent.putExtra("img_path", shareFilePath);
                            shareIntent.setClass(ResPlayerActivity.this, CResShareActivity.class);
                            // Request code 5 is the one onActivityResult checks; the return keeps
                            // the button hidden until that result arrives.
                            startActivityForResult(shareIntent, 5);
                            return;
                        }
                    }
                }
                shareBtn.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initDrawTools() {
        pageFragment.setHidePaintBgView(true);
        // From here on every tool event goes through toolsListener to pageFragment.
        spToolsFragment.setOnPBSPToolsListener(toolsListener);
    }

    /**
     * Each callback maps one tool action onto the matching pageFragment call; close hides the
     * overlay, tool bar and share button together.
     */
    PBSPToolsFragment.OnPBSPToolsListener toolsListener = new PBSPToolsFragment.OnPBSPToolsListener() {

        @Override public void onCloseClick() { switchDrawPageVisible(false); }

        @Override public void onClearPaintClick() { pageFragment.clearPaint(); }

        @Override public void onClearAttachClick() { pageFragment.clearAttach(); }

        @Override public void onPenColorChanged(int color) { pageFragment.setPenColor(color); }

        @Override public void onPenColorAlphaChanged(int alpha) { pageFragment.setPenColorAlpha(alpha); }

        @Override public void onEraserSizeChanged(int size) { pageFragment.setEraserSize(size); }

        @Override public void onPenTypeChanged(int type) { pageFragment.setPenType(type); }

        @Override public void onPenSizeChanged(int size) { pageFragment.setPenSize(size); }

        @Override public void onHandClick() { pageFragment.setInHandModel(); }

        @Override public void onTextClick() { pageFragment.addText(); }

        @Override public void onAddImage(String path) { pageFragment.addImage(path); }

        @Override
        public void onSaveToAlbumClick() {
            // 保存到相册
            saveCapturePageToAlbum();
        }
    };
    //endregion

    //region 资源播放
    private void playSelectedResource(Resource res) {
        // needDownload stays false for every other type, and when the path or URL is empty, so
        // those resources are shown at once.
        boolean needDownload = false;
        switch (res.type) {
            case File:
            case ShareSubmitFile: {
                FileRes fileRes = res.fileForRes();
                if(!KMString.isNullOrEmpty(fileRes.path)){
                    // The local path is derived from the caches folder; if a file already exists
                    // there, it is played without downloading again.
                    File file = new File(fileRes.localSaveFilePath(cachesFileFolderPath));
                    needDownload = !file.exists();
                }
            }break;
            case ScreenRecord: {
                // Screen recordings are checked by their trackInfo video URL instead of a FileRes
                // path.
                if(!KMString.isNullOrEmpty(res.trackInfo.videoUrl)){
                    File file = new File(res.trackInfo.localSaveFilePath(cachesFileFolderPath));
                    needDownload = !file.exists();
                }
            }break;
            default: break;
        }
        if (needDownload) { downloadResFile(res); } else { showPlayResFragment(res); }
    }

    /**
     * Each player fragment is cached in a field and reused, so a later call of the same kind
     * reconfigures the existing instance. For example, a File resource whose FileRes is an image
     * sets imagePlayerFragment's path to the cached local file.
     */
    private void showPlayResFragment(Resource res) {
        if (res != null) {
            Fragment playFragment;
            switch (res.type) {
                case File:
                case ShareSubmitFile: {
                    FileRes fileRes = res.fileForRes();
                    // Checked in order image, audio, general video; the first match wins and
                    // anything else gets the unknown-format fragment.
                    if (fileRes.isImageFile()) {
                        if (imagePlayerFragment == null) { imagePlayerFragment = new ImagePlayerFragment(); }
                        imagePlayerFragment.setImgPath(fileRes.localSaveFilePath(cachesFileFolderPath));
                        playFragment = imagePlayerFragment;
                    } else if (fileRes.isAudioFile()) {
                        if (audioPlayerFragment == null) { audioPlayerFragment = new AudioPlayerFragment(); }
                        audioPlayerFragment.playUrl(fileRes.localSaveFilePath(cachesFileFolderPath));
                        playFragment = audioPlayerFragment;
                    } else if (fileRes.isGeneralVideo()) {
                        if (videoPlayerFragment == null) { videoPlayerFragment = new GSYvideoFragment(); }
                        videoPlayerFragment.setVideoPlayer(0, 0, fileRes.localSaveFilePath(cachesFileFolderPath));
                        playFragment = videoPlayerFragment;
                    } else {
                        if (unknowPlayerFragment == null) { unknowPlayerFragment = new UnknowPlayerFragment(); }
                        playFragment= unknowPlayerFragment;
                    }
                }break;
                // Link and Text resources play from fields on the Resource itself, so
                // playSelectedResource never downloads for them.
                case Link: {
                    if (linkPlayerFragment == null) { linkPlayerFragment = new LinkPlayerFragment(); }
                    linkPlayerFragment.setUrl(res.url);
                    playFragment = linkPlayerFragment;
                }break;
                case ScreenRecord: {
                    if (videoPlayerFragment == null) { videoPlayerFragment = new GSYvideoFragment(); }
                    videoPlayerFragment.setVideoPlayer(0, 0, res.trackInfo.localSaveFilePath(cachesFileFolderPath));
                    playFragment= videoPlayerFragment;
                }break;
                case Text: {
                    if (textPlayerFragment == null) { textPlayerFragment = new TextPlayerFragment(); }
                    textPlayerFragment.setContentText(res.text);
                    playFragment = textPlayerFragment;
                }break;
                default:{
                    if (unknowPlayerFragment == null) { unknowPlayerFragment = new UnknowPlayerFragment(); }
                    playFragment = unknowPlayerFragment;
                }break;
            }
            // replace removes whatever fragment the content layout held, so only one player is
            // attached at a time.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.res_player_content_layout, playFragment);
            ft.commit();
        }
    }

    private void downloadResFile(Resource res) {
        // Cancels any running download first, so only one task reports progress to the shared
        // progress bar.
        stopDownloadResFile();
        // Progress restarts from 0 for each download; onDownloadSuccess hides the bar again.
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        if (res.type == EResourceType.File || res.type == EResourceType.ShareSubmitFile) {
            // Downloads into cachesFileFolderPath, the same folder that showPlayResFragment later
            // reads through localSaveFilePath.
            fileDownAsyncTask = new KMFileDownloadAsyncTask(res.fileForRes().path, cachesFileFolderPath);
        }else if (res.type == EResourceType.ScreenRecord) {
            fileDownAsyncTask = new KMFileDownloadAsyncTask(res.trackInfo.videoUrl, cachesFileFolderPath);
        }
        fileDownAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        fileDownAsyncTask.setDownloadTaskListener(new KMFileDownloadAsyncTask.FileDownloadAsyncTaskListener() {
            @Override
            public void onProgressUpdate(Integer values) {
                progressBar.setProgress(values);
            }

            @Override
            public void onDownloadSuccess() {
                progressBar.setVisibility(View.GONE);
                // Uses the res parameter captured by this listener, the resource the download was
                // started for.
                showPlayResFragment(res);
            }
        });
    }

    private void stopDownloadResFile(){
        // cancel(true) lets the task's thread be interrupted; the field is cleared so the next
        // download creates a fresh task.
        if (fileDownAsyncTask != null && !fileDownAsyncTask.isCancelled()) {
            fileDownAsyncTask.cancel(true);
            fileDownAsyncTask = null;
        }
    }
    //endregion

    //region Tool
    private void switchDrawPageVisible(boolean isShow) {
        // The page, the tool bar and the share button always change visibility together, so
        // sharing is offered only while the overlay is open.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for the share request makes the button visible again, because the share click
        // hid it before launching.
        if (requestCode == 5) {
            shareBtn.setVisibility(View.VISIBLE);
        }
        // A successful share shows a confirmation toast and closes the player.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            Toast.makeText(this, "分享成功了！请到分享圈即可看到", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void saveCapturePageToAlbum() {
        // 先清除所有选中状态
        pageFragment.clearSelectAttachState();
        // 保存到相册
        View saveDrawLayout = contentDrawLayout;
        // Uses the same capture steps as sharing: a bitmap the size of the layout, the solid
        // background colour, then the layout drawn on top.
        Bitmap bm = Bitmap.createBitmap(saveDrawLayout.getWidth(), saveDrawLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bigCanvas = new Canvas(bm);
        Drawable backDrawable = saveDrawLayout.getBackground();
        if (backDrawable instanceof ColorDrawable) {
            ColorDrawable colorDrawable=(ColorDrawable) backDrawable;
            int bgColor=colorDrawable.getColor();
            bigCanvas.drawColor(bgColor);
        }
        saveDrawLayout.setDrawingCacheEnabled(true);
        saveDrawLayout.buildDrawingCache(true);
        saveDrawLayout.draw(bigCanvas);
        saveDrawLayout.setDrawingCacheEnabled(false);
        // The gallery save result picks between the success and the failure dialog, both called
        // with 1000 as their last argument.
        if (KMImage.saveImageToGallery(this, bm)) {
            new KMAlertDialog().showSweetSuccessDialog(this, "保存到相册成功!", 1000);
        } else {
            new KMAlertDialog().showSweetErrorDialog(this, "保存到相册失败!", 1000);
        }
    }
    //endregion

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels any download still running when the activity is destroyed, so its listener no
        // longer updates this activity's views.
        stopDownloadResFile();
    }
}
