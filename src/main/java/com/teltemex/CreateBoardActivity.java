/*
 * Hosts a multi-page drawing board whose toolbar fragment drives every drawing, paging, sharing
 * and saving action through a listener bound to the current page fragment. Pages live in two lists
 * kept in step: page fragments holding the live views, and PBPaintPage2 records inside a PagesRoot
 * model. Saving rebuilds each page record from its views, writes each page's drawing as a PNG and
 * the model as JSON, captures the first page as a thumbnail, zips the board folder and posts the
 * zip, thumbnail and title to the server. Single pages can also be captured to the gallery or to a
 * temporary JPEG that is handed to the share screen.
 */
package com.teltemex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ZCApplication;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.loopj.android.http.RequestParams;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.zc.kmkit.KMAlertDialog;
import com.zc.kmkit.KMImage;
import com.zc.kmkit.file.KMFileUtil;
import com.zc.kmkit.file.KMFolderManager;
import com.zc.kmkit.util.KMDisplayUtil;
import com.zc.kmkit.util.KMString;
import com.zc.paintboard.PBPageFragment;
import com.zc.paintboard.PBToolsFragment;
import com.zc.paintboard.attach.PBAttachImageView;
import com.zc.paintboard.attach.PBAttachTextView;
import com.zc.paintboard.data.EPBAttachType;
import com.zc.paintboard.data.EPBBgType;
import com.zc.paintboard.data.PBBgInfo;
import com.zc.paintboard.data.PBPaintAttach2;
import com.zc.paintboard.data.PBPaintPage2;
import com.zc.paintboard.data.PagesRoot;
import com.zc.sweetdialog.SweetAlertDialog;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.DataManager.Manager.FileFolderManager;
import com.zc.szoomclass.Enum.EResShareCategory;
import com.zc.szoomclass.Network.HTTPMethod.ZCHttpResponseHandler;
import com.zc.szoomclass.Network.HTTPMethod.ZCRestClient;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Share.CResShareActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Every page-related operation goes through curPageFragment, so it must already point at a
 * fragment from pageFragmentList before toolbar callbacks arrive; initData ensures this by
 * creating and showing page 0 during onCreate.
 */
public class CreateBoardActivity extends Activity {
    private FrameLayout pb_draw_board_page_content;
    private CircularProgressBar progressBar;

    /**
     * Serialized model of the board; pages.get(i) describes the same page as
     * pageFragmentList.get(i), because addNewPage is the only place either list grows.
     */
    private PagesRoot pagesRootObject;
    /**
     * Page fragments in page order; fragments are hidden rather than removed when switching, so
     * every page keeps its views for saving.
     */
    private List<PBPageFragment> pageFragmentList;
    /**
     * Index into both page lists of the page on screen, changed only by switchPageToIndex together
     * with curPageFragment.
     */
    private int curPageIndex;
    private PBPageFragment curPageFragment;
    private PBToolsFragment toolsFragment;

    /**
     * Read from the launching intent and copied into the toolbar, which decides how to use it.
     */
    private boolean canSaved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pb_draw_board);

        toolsFragment = (PBToolsFragment) getFragmentManager().findFragmentById(R.id.pb_draw_board_tools);

        progressBar = (CircularProgressBar) findViewById(R.id.pb_draw_board_progress_bar);
        pb_draw_board_page_content = (FrameLayout) findViewById(R.id.pb_draw_board_page_content);

        // Fixes the drawing area at 1024 x 698 dp, the same numbers copyImage uses as its pixel
        // bounds when shrinking attached images.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pb_draw_board_page_content.getLayoutParams();
        params.width = KMDisplayUtil.dp2px(this, 1024f);
        params.height = KMDisplayUtil.dp2px(this, 698f);
        pb_draw_board_page_content.setLayoutParams(params);

        toolsFragment.setCanSharedPage(true);
        initData();
    }

    private void initData() {
        pageFragmentList = new ArrayList<>();

        // A launching intent without the "can_saved" extra leaves saving enabled.
        canSaved = this.getIntent().getBooleanExtra("can_saved",true);
        toolsFragment.canSaved = canSaved;

        // The listener is attached before the first page exists; its callbacks check
        // curPageFragment for null to cover that window.
        toolsFragment.setOnPBToolsListener(this.toolsListener);

        pagesRootObject = new PagesRoot();
        // Creates page 0 in both lists, then shows it so curPageFragment is set before the user
        // can interact.
        addNewPage();
        switchPageToIndex(0);
    }

    /**
     * Shows the page at pageIndex in one fade transaction, hiding the previous page, then
     * refreshes the page counter and previous button.
     */
    private void switchPageToIndex(int pageIndex) {
        // An index at or past the end is ignored, leaving the current page unchanged; callers that
        // move forward must first add the page.
        if (pageIndex < pageFragmentList.size()) {
            PBPageFragment pageFragment = pageFragmentList.get(pageIndex);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

            // Hiding keeps the old fragment and its drawing alive; removing it would drop the
            // views that saveCurrentData reads later.
            if (curPageFragment != null && curPageFragment.isAdded()) {
                transaction.hide(curPageFragment);
            }
            // A fragment is added to the container the first time it is shown and only shown
            // afterwards, so it is never added twice.
            if (pageFragment.isAdded() == false) {
                transaction.add(R.id.pb_draw_board_page_content, pageFragment);
            } else
                transaction.show(pageFragment);

            transaction.commit();
            // The current page is recorded right after commit, even though the transaction itself
            // is applied later by the fragment manager.
            curPageIndex = pageIndex;
            curPageFragment = pageFragment;
            updateToolsState();
        }
    }

    /**
     * Only the previous button depends on position; moving forward is always possible because
     * onNextPageClick creates a page at the end.
     */
    private void updateToolsState() {
        toolsFragment.setPageNumText(curPageIndex, pageFragmentList.size());

        if (curPageIndex > 0) {
            toolsFragment.setPrevPageBtnEnable(true);
        } else {
            toolsFragment.setPrevPageBtnEnable(false);
        }
    }

    /**
     * Captures the current page as a JPEG and opens the share screen with its path as an image
     * resource; if capture yields no path, an error dialog is shown for 1000 ms.
     */
    private void shareCapturePageImage() {
        // Selection state on attachments is cleared first so the capture is taken after that state
        // is reset.
        curPageFragment.clearSelectAttachState();
        String imgPath = captureCurPageView();

        if (imgPath != null) {
            Intent intent = new Intent();
            intent.putExtra("share_res_category", EResShareCategory.Image.getValue());
            intent.putExtra("img_path", imgPath);
            intent.setClass(CreateBoardActivity.this, CResShareActivity.class);
            startActivity(intent);
        } else {
            KMAlertDialog dialog = new KMAlertDialog();
            dialog.showSweetErrorDialog(this, "获取截图失败", 1000);
        }
    }

    /**
     * Writes the view of the page at pageIndex to a new randomly named PNG in the zc folder and
     * returns its path, or null for an out-of-range index or a write error; saveCurrentData uses
     * it for page 0 as the upload thumbnail.
     */
    private String capturePagePaintView(int pageIndex) {
        if (pageIndex >= pageFragmentList.size())
            return null;

        PBPageFragment pageFragment = pageFragmentList.get(pageIndex);
        View paintView = pageFragment.getView();
        paintView.setDrawingCacheEnabled(true);
        paintView.buildDrawingCache();
        // The drawing cache is copied into a new bitmap so the image stays valid after the cache
        // is disabled in the finally block.
        Bitmap bitmap = Bitmap.createBitmap(paintView.getDrawingCache());

        if (bitmap != null) {
            UUID uuid = UUID.randomUUID();
            // A random UUID name means repeated calls never overwrite an earlier capture.
            String imgPath = KMFolderManager.zcFolderPath(this) + File.separator + uuid + ".png";
            File imgFile = new File(imgPath);

            try {
                FileOutputStream outputStream = new FileOutputStream(imgFile);
                // PNG is lossless, so the quality value 80 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, outputStream);
                outputStream.flush();
                outputStream.close();
            } catch (Exception e) {
                return null;
            } finally {
                // Runs on both the success and the failure return, so the view never stays in
                // drawing-cache mode.
                paintView.setDrawingCacheEnabled(false);
            }
            return imgPath;
        }
        return null;
    }

    /**
     * Like capturePagePaintView but for the current page, written as JPEG to one fixed name in the
     * tmp folder; returns null when there is no current page or the write fails.
     */
    private String captureCurPageView() {
        if (curPageFragment == null)
            return null;

        View paintView = curPageFragment.getView();
        paintView.setDrawingCacheEnabled(true);
        paintView.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(paintView.getDrawingCache());

        if (bitmap != null) {
            // Each share reuses capture_image.jpg, so a new capture replaces the previous one.
            String imgPath = FileFolderManager.tmpFolderPath(this) + File.separator + "capture_image.jpg";
            File imgFile = new File(imgPath);

            // The old file is deleted before the new stream is opened.
            if (imgFile.exists())
                imgFile.delete();

            try {
                FileOutputStream outputStream = new FileOutputStream(imgFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                outputStream.flush();
                outputStream.close();
            } catch (Exception e) {
                return null;
            } finally {
                paintView.setDrawingCacheEnabled(false);
            }
            return imgPath;
        }
        return null;
    }


    /**
     * Appends a fragment and a matching model page in the same call, which keeps index i aligned
     * in both lists; new pages start with the White background type.
     */
    private void addNewPage() {
        PBPageFragment pageFragment = new PBPageFragment();
        pageFragmentList.add(pageFragment);

        PBPaintPage2 paintPage = new PBPaintPage2();
        paintPage.bgImgType = EPBBgType.White.getValue();
        pagesRootObject.pages.add(paintPage);
    }

    /**
     * Captures the current page view and saves it through KMImage.saveImageToGallery, showing a
     * success or error dialog for 1000 ms depending on its boolean result.
     */
    private void saveCapturePageToAlbum() {
        curPageFragment.clearSelectAttachState();
        View paintView = curPageFragment.getView();
        paintView.setDrawingCacheEnabled(true);
        paintView.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(paintView.getDrawingCache());

        // Caching is turned off right after the copy, since the copied bitmap no longer depends on
        // it.
        paintView.setDrawingCacheEnabled(false);

        if (KMImage.saveImageToGallery(CreateBoardActivity.this, bitmap)) {
            KMAlertDialog dialog = new KMAlertDialog();
            dialog.showSweetSuccessDialog(CreateBoardActivity.this, "保存到相册成功!", 1000);
        } else {
            KMAlertDialog dialog = new KMAlertDialog();
            dialog.showSweetErrorDialog(CreateBoardActivity.this, "保存到相册失败!", 1000);
        }
    }

    /**
     * Builds the board files for every page, writes the JSON info file, makes the page-0
     * thumbnail, zips the board folder into the zc folder and hands the zip to uploadData; it runs
     * synchronously from the title dialog's confirm button.
     */
    private void saveCurrentData(String title) {
        // init base info
        String saveFolderPath = KMFolderManager.boardFolderPath(true, this);

        // Each pass rewrites the model page from its fragment, so repeated saves rebuild
        // attachments instead of appending duplicates.
        for (int i = 0; i < pagesRootObject.pages.size(); i++) {
            PBPaintPage2 paintPage = pagesRootObject.pages.get(i);
            paintPage.pageIndex = i;
            // pageIndex is renumbered from the loop position and the old attachment records are
            // cleared before being rebuilt from the current views.
            paintPage.attachList.clear();

            // Foreach Attach View for each page and save
            List<View> attachList = new ArrayList<>();

            // A page whose attachment container was never created contributes no attachments but
            // still gets its drawing saved below.
            if (pageFragmentList.get(i).attachContainerView != null) {
                // Iterates a copy of the container's view list, so the loop does not walk the
                // container's own list directly.
                attachList.addAll(pageFragmentList.get(i).attachContainerView.attachViewList);

                for (View attachView : attachList) {
                    if (attachView instanceof PBAttachImageView) {
                        // Do Save Attach Image
                        PBAttachImageView attachImageView = (PBAttachImageView) attachView;
                        PBPaintAttach2 paintAttach = new PBPaintAttach2();

                        // copy image to save folder
                        String toImgPath = saveFolderPath + File.separator + attachImageView.imageName;
                        // The source image is rescaled by copyImage into the save folder under its
                        // imageName; the saved record refers to the image only by that name.
                        copyImage(attachImageView.imgPath, toImgPath);

                        paintAttach.imgName = attachImageView.imageName;


                        // other
                        Matrix matrix = attachImageView.getMatrix();
                        // Android Matrix values are ordered scaleX, skewX, transX, skewY, scaleY,
                        // transY and three perspective terms, so values[3] is the Y skew and
                        // values[1] the X skew.
                        float values[] = new float[9];
                        matrix.getValues(values);

                        paintAttach.b = values[3];
                        paintAttach.c = values[1];

                        // a and d come from the view's scale properties rather than the matrix,
                        // and rotation is stored separately in degrees.
                        paintAttach.a = attachImageView.getScaleX();
                        paintAttach.rotate = attachImageView.getRotation();
                        paintAttach.d = attachImageView.getScaleY();
                        // Center is left plus half the width in integer pixels, for example left
                        // 100 and width 201 gives 100 + 100 = 200, before px2dp.
                        paintAttach.centerPX = attachImageView.getLeft() + attachImageView.getWidth() / 2;
                        paintAttach.centerPX = KMDisplayUtil.px2dp(ZCApplication.getContext(), paintAttach.centerPX);
                        paintAttach.centerPY = attachImageView.getTop() + attachImageView.getHeight() / 2;
                        paintAttach.centerPY = KMDisplayUtil.px2dp(ZCApplication.getContext(), paintAttach.centerPY);

                        // Translation is stored separately from the center, so a reader places the
                        // view at its laid-out center and then applies tx and ty.
                        paintAttach.tx = attachImageView.getTranslationX();
                        paintAttach.tx = KMDisplayUtil.px2dp(ZCApplication.getContext(), paintAttach.tx);

                        paintAttach.ty = attachImageView.getTranslationY();
                        paintAttach.ty = KMDisplayUtil.px2dp(ZCApplication.getContext(), paintAttach.ty);
                        paintAttach.attachType = EPBAttachType.Image.getValue();
                        // Width and height are stored after px2dp, like the center and translation
                        // values.
                        paintAttach.width = attachImageView.getWidth();
                        paintAttach.width = KMDisplayUtil.px2dp(ZCApplication.getContext(), paintAttach.width);
                        paintAttach.height = attachImageView.getHeight();
                        paintAttach.height = KMDisplayUtil.px2dp(ZCApplication.getContext(), paintAttach.height);
                        // Image attachments keep their lock flag; text attachments below are
                        // always saved unlocked.
                        paintAttach.isLocked = attachImageView.isLocked;

                        paintPage.attachList.add(paintAttach);


                    } else if (attachView instanceof PBAttachTextView) {
                        // Do Save Attach Text
                        PBAttachTextView attachTextView = (PBAttachTextView) attachView;
                        PBPaintAttach2 paintAttach = new PBPaintAttach2();

                        // Text attachments use float half-sizes for their center, unlike the image
                        // branch's integer division.
                        paintAttach.width = attachTextView.getWidth();
                        paintAttach.width = KMDisplayUtil.px2dp(ZCApplication.getContext(), paintAttach.width);
                        paintAttach.height = attachTextView.getHeight();
                        paintAttach.height = KMDisplayUtil.px2dp(ZCApplication.getContext(), paintAttach.height);

                        paintAttach.attachType = EPBAttachType.Text.getValue();
                        // Colors are ARGB ints written with Integer.toHexString, so opaque red
                        // 0xFFFF0000 becomes "ffff0000", and leading zeros are dropped, so 0
                        // becomes "0".
                        paintAttach.hexBgColor = Integer.toHexString(attachTextView.editText.getSolidColor());
                        paintAttach.text = attachTextView.editText.getText().toString();
                        paintAttach.hexTextColor = Integer.toHexString(attachTextView.editText.getPaint().getColor());

                        // A null typeface is recorded as neither bold nor italic instead of
                        // dereferencing it.
                        if(attachTextView.editText.getTypeface() != null){
                            paintAttach.isBold = attachTextView.editText.getTypeface().isBold();
                            paintAttach.isItalic = attachTextView.editText.getTypeface().isItalic();
                        }else{
                            paintAttach.isBold = false;
                            paintAttach.isItalic = false;
                        }

                        paintAttach.isUnderline = attachTextView.editText.getPaint().isUnderlineText();
                        // Font size is getTextSize, which Android reports in pixels, and unlike
                        // the other measurements it is not passed through px2dp.
                        paintAttach.textFontSize = attachTextView.editText.getTextSize();
                        paintAttach.centerPY = attachTextView.getTop() + attachTextView.getHeight() / 2f;
                        paintAttach.centerPY = KMDisplayUtil.px2dp(ZCApplication.getContext(), paintAttach.centerPY);
                        paintAttach.centerPX = attachTextView.getLeft() + attachTextView.getWidth() / 2f;
                        paintAttach.centerPX = KMDisplayUtil.px2dp(ZCApplication.getContext(), paintAttach.centerPX);

                        paintAttach.tx = KMDisplayUtil.px2dp(ZCApplication.getContext(), attachTextView.getTranslationX());
                        paintAttach.ty = KMDisplayUtil.px2dp(ZCApplication.getContext(), attachTextView.getTranslationY());
                        paintAttach.isLocked = false;

                        paintPage.attachList.add(paintAttach);
                    }
                }
            }

            // save draw info of current page
            View paintView = pageFragmentList.get(i).paintView;
            // Only the fragment's paintView is captured here, so the saved page drawing holds the
            // strokes without the attachment views recorded above.
            paintView.setDrawingCacheEnabled(true);
            paintView.buildDrawingCache();
            Bitmap bitmap = Bitmap.createBitmap(paintView.getDrawingCache());
            paintView.setDrawingCacheEnabled(false);

            // A fresh UUID per page per save gives every page image a distinct file name in the
            // save folder.
            UUID uuid = UUID.randomUUID();
            File drawPageFile = new File(saveFolderPath + File.separator + uuid + ".png");

            if (drawPageFile.exists())
                drawPageFile.delete();

            FileOutputStream outputStream = null;

            try {
                outputStream = new FileOutputStream(drawPageFile);
                // Quality 100 is ignored for PNG; a failed open only logs, leaving drawImgName
                // below pointing at a file that was not written.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (outputStream != null){
                        outputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Links the model page to its drawing file by name, matching the file just written.
            pagesRootObject.pages.get(i).drawImgName = uuid + ".png";

        }        // end foreach of pages

        // create info file and save

        pagesRootObject.device = "Android";
        // These fields are set on each save and serialized with the pages into the JSON info file.
        pagesRootObject.version = "1";
        // The info file lives in the boardFolderPath(false) folder, the same folder that is zipped
        // below.
        String infoPath = KMFolderManager.boardFolderPath(false, this) + File.separator + "info";
        File infoFile = new File(infoPath);

        try {
            // A failure here only logs; the FileOutputStream below creates or truncates the file
            // anyway.
            infoFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Gson serializes the whole PagesRoot, including every attachment record rebuilt in the
        // loop.
        String jsonStr = new Gson().toJson(pagesRootObject);

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(infoFile);
            outputStream.write(jsonStr.getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Thumbnail is always taken from page 0, whatever page is showing; a null result simply
        // means no thumbnail is uploaded.
        String thumbnailPath = capturePagePaintView(0);
        // zip the file
        UUID uuid = UUID.randomUUID();
        // The archive gets a random name so each save produces a separate zip in the zc folder,
        // whose path is rebuilt below from the same uuid.
        KMFileUtil.compressToZip(KMFolderManager.boardFolderPath(false, this),
                KMFolderManager.zcFolderPath(this),
                uuid + ".zip");
        // upload

        String zipFilePath = KMFolderManager.zcFolderPath(this) + File.separator + uuid + ".zip";
        // Upload uses the title typed in the naming dialog.
        uploadData(zipFilePath, title, thumbnailPath);
    }

    /**
     * Posts title, account and school ids, and the thumbnail and zip when they exist on disk, to
     * PaintBoard/Add with a progress dialog open until the response arrives.
     */
    private void uploadData(String filePath, String title, String imgPath) {
        final SweetAlertDialog dialog = KMAlertDialog.showProgressSweetDialog(CreateBoardActivity.this, "请稍等，正在上传画板...");

        RequestParams params = new RequestParams();

        params.add("user_gid", DataContainer.accountGid());
        params.add("school_gid", DataContainer.schoolGid());
        params.add("title", title);

        // A null thumbnail path falls back to an empty path so the existence checks here and in
        // onSuccess can run without a null File.
        final File fileImage = new File(imgPath != null ? imgPath : "");

        try {
            if (fileImage.exists())
                params.put("thumbnail", fileImage);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        final File file = new File(filePath);

        try {
            if (file.exists())
                params.put("zipfile", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // Both callbacks dismiss the progress dialog and show a long toast; only success deletes
        // the local zip and thumbnail, so after a failure the files remain in the zc folder.
        ZCRestClient.zcPost("PaintBoard/Add", params, new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement jsonElement, Gson gson) {
                dialog.dismiss();
                Toast.makeText(CreateBoardActivity.this, "文件上传成功!", Toast.LENGTH_LONG).show();
                if (file.exists())
                    file.delete();
                if (fileImage.exists())
                    fileImage.delete();
            }

            @Override
            public void onFailed(int statusCode, int errorCode, String msg) {
                dialog.dismiss();
                Toast.makeText(CreateBoardActivity.this, "文件上传失败!", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Decodes fromPath, shrinks it to fit within 1024 x 698 pixels keeping its aspect ratio, and
     * writes it to toPath as PNG; an undecodable source writes nothing.
     */
    public void copyImage(String fromPath, String toPath) {
        Bitmap bitmap = BitmapFactory.decodeFile(fromPath);

        if (bitmap == null)
            return;

        float wScale = 1f;
        float hScale = 1f;

        // Example: a 2048 x 698 image gives wScale 0.5 and hScale 1.0, and the smaller 0.5 is
        // chosen, producing 1024 x 349.
        wScale = 1024f / bitmap.getWidth();
        hScale = 698f / bitmap.getHeight();

        float finalScale = 1f;
        // Scaling only applies when a side exceeds the bounds, so a 512 x 349 image, with both
        // ratios above 1, keeps scale 1 and is never enlarged.
        if (wScale < 1f || hScale < 1f) {
            if (wScale > hScale)
                finalScale = hScale;
            else
                finalScale = wScale;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(finalScale, finalScale);
        // The filtered createBitmap returns a scaled copy that replaces the decoded bitmap for
        // compression.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        File imgFile = new File(toPath);
        if (imgFile.exists())
            imgFile.delete();

        FileOutputStream outputStream = null;

        try {
            outputStream = new FileOutputStream(imgFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks for a board title in a dialog; confirming starts the whole save-and-upload path,
     * cancelling only closes the dialog.
     */
    private void AddTitleForBoard() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);

        final View view = LayoutInflater.from(this).inflate(R.layout.layout_add_title, null);

        builder.setView(view);
        builder.setTitle("命名标题");
        builder.setIcon(R.mipmap.bt_setting_gray);

        builder.setPositiveButton("确定上传", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                EditText editText = (EditText) view.findViewById(R.id.editText);
                String title = editText.getText().toString();
                // Titles rejected by KMString.isNullOrEmpty skip saving and uploading entirely,
                // with no message to the user.
                if (!KMString.isNullOrEmpty(title))
                    saveCurrentData(title);
            }
        });

        builder.setNegativeButton("取消上传", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }


    /**
     * Maps toolbar events onto the current page fragment; most handlers return early when no page
     * is current.
     */
    PBToolsFragment.OnPBToolsListener toolsListener = new PBToolsFragment.OnPBToolsListener() {
        @Override
        public void onCloseClick() {
            finish();
        }

        @Override
        public void onSaveClick() {
            AddTitleForBoard();
        }

        @Override
        public void onUndoClick() {
            if (curPageFragment == null)
                return;

            // The undo button state is set from the stroke list size read before undo() runs, so
            // it reflects the list as it was at the click.
            if (curPageFragment.paintView.curSketchData.strokeRecordList != null) {
                if (curPageFragment.paintView.curSketchData.strokeRecordList.size() > 0) {
                    toolsFragment.changeUndoBtn(true);
                } else {
                    toolsFragment.changeUndoBtn(false);
                }
            }

            curPageFragment.paintView.undo();
        }

        @Override
        public void onRedoClick() {
            if (curPageFragment == null)
                return;

            // As with undo, the redo button state comes from the redo list size read before redo()
            // is called.
            if (curPageFragment.paintView.curSketchData.strokeRedoList != null) {
                if (curPageFragment.paintView.curSketchData.strokeRedoList.size() > 0) {
                    toolsFragment.changeRedoBtn(true);
                } else {
                    toolsFragment.changeRedoBtn(false);
                }
            }
            curPageFragment.paintView.redo();
        }

        @Override
        public void onClearPaintClick() {
            if (curPageFragment == null)
                return;

            curPageFragment.clearPaint();
        }

        @Override
        public void onClearAttachClick() {
            if (curPageFragment == null)
                return;

            curPageFragment.clearAttach();
        }

        @Override
        public void onPenColorChanged(int color) {
            if (curPageFragment == null)
                return;

            curPageFragment.setPenColor(color);
        }

        @Override
        public void onPenColorAlphaChanged(int alpha) {
            if (curPageFragment == null)
                return;

            curPageFragment.setPenColorAlpha(alpha);
        }

        @Override
        public void onEraserClick() {
            if (curPageFragment == null)
                return;

            curPageFragment.setEraserType();
        }

        @Override
        public void onEraserSizeChanged(int size) {
            if (curPageFragment == null)
                return;

            curPageFragment.setEraserSize(size);
        }

        @Override
        public void onPenTypeChanged(int type) {
            if (curPageFragment == null)
                return;

            curPageFragment.setPenType(type);
        }

        @Override
        public void onPenSizeChanged(int size) {
            if (curPageFragment == null)
                return;

            curPageFragment.setPenSize(size);
        }

        @Override
        public void onHandClick() {
            if (curPageFragment == null)
                return;

            curPageFragment.setInHandModel();

        }

        @Override
        public void onTextClick() {
            if (curPageFragment == null)
                return;

            curPageFragment.addText();
        }

        @Override
        public void onAddImage(String imgPath) {
            if (curPageFragment == null)
                return;

            curPageFragment.addImage(imgPath);
        }

        // Album saving and sharing capture whichever page is current at the time of the click.
        @Override
        public void onSaveToAlbumClick() {
            if (curPageFragment == null)
                return;

            saveCapturePageToAlbum();
        }

        @Override
        public void onShareCurPageClick() {
            if (curPageFragment == null)
                return;

            shareCapturePageImage();
        }

        @Override
        public void onBgImgChanged(PBBgInfo pbBgInfo) {
            if (curPageFragment == null)
                return;

            // The fragment receives the background info even when null, but the model is only
            // updated for a non-null value.
            curPageFragment.setBgImage(pbBgInfo);

            // Keeps the saved page's background type in step with the page on screen, indexed by
            // curPageIndex.
            if (pbBgInfo != null) {
                PBPaintPage2 paintPage = pagesRootObject.pages.get(curPageIndex);
                paintPage.bgImgType = pbBgInfo.bgType.getValue();
            }
        }

        @Override
        public void onPrevPageClick() {
            // On page 0 the previous index is -1 and the click does nothing.
            int prevPageIndex = curPageIndex - 1;
            if (prevPageIndex >= 0 && prevPageIndex < pageFragmentList.size()){
                switchPageToIndex(prevPageIndex);
            }
        }

        @Override
        public void onNextPageClick() {
            int nextPageIndex = curPageIndex + 1;
            // Moving past the last page creates it first; with three pages and page 2 showing,
            // index 3 equals the size, so a fourth page is added and shown, while from page 0 the
            // click only switches to page 1.
            if (nextPageIndex == pageFragmentList.size()) {
                addNewPage();
            }

            switchPageToIndex(nextPageIndex);
        }
    };
}
