/*
 * Shows a multi-page drawing board for one painting passed in the launching intent as a
 * PBPaintInfo, downloading and unpacking its zip first when isAvailable reports it is not usable
 * locally. Pages are held as a list of PBPageFragment objects; switchPageToIndex is the single
 * place that changes curPageIndex and curPageFragment, showing one fragment at a time and loading
 * its page data. Button events from the tools fragment arrive through toolsListener and are
 * forwarded to the current page fragment. The current page can also be captured as a bitmap and
 * either saved to the gallery or handed to the share screen, whose success result closes this
 * activity.
 */
package com.teltemex;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.zc.kmkit.KMAlertDialog;
import com.zc.kmkit.KMImage;
import com.zc.kmkit.util.KMFileDownloadAsyncTask;
import com.zc.paintboard.PBPageFragment;
import com.zc.paintboard.PBToolsFragment;
import com.zc.paintboard.data.PBBgInfo;
import com.zc.paintboard.data.PBPaintInfo;
import com.zc.paintboard.data.PBPaintPage;
import com.zc.paintboard.utils.PBFolderManager;
import com.zc.szoomclass.DataManager.Manager.FileFolderManager;
import com.zc.szoomclass.Enum.EResShareCategory;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Share.CResShareActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class PBDrawBoardActivity extends Activity {

    private PBPaintInfo paintInfo;
    /**
     * Read from the intent with a default of true and copied onto the tools fragment in initData.
     */
    private boolean canSaved;
    /**
     * One fragment per page in page order; the first entries match paintInfo.pageList by index,
     * and any later entries are blank pages appended by addNewPage.
     */
    private List<PBPageFragment> pageFragmentList;
    /**
     * Zero-based index into pageFragmentList, changed only by switchPageToIndex.
     */
    private int curPageIndex;
    private PBPageFragment curPageFragment;
    private PBToolsFragment toolsFragment;
    private CircularProgressBar progressBar;
    /**
     * Kept so onDestroy can cancel a download that is still running.
     */
    private KMFileDownloadAsyncTask dlTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pb_draw_board);

        toolsFragment = (PBToolsFragment)getFragmentManager().findFragmentById(R.id.pb_draw_board_tools);
        progressBar = (CircularProgressBar)findViewById(R.id.pb_draw_board_progress_bar);
        toolsFragment.setCanSharedPage(true);
        initData();
    }

    private void initData(){
        pageFragmentList = new ArrayList<>();
        // With no paint info no page is created, so curPageFragment stays null and every tool
        // callback that checks it returns at once.
        paintInfo = (PBPaintInfo)getIntent().getParcelableExtra("paint_info");
        canSaved = getIntent().getBooleanExtra("can_saved", true);

        toolsFragment.canSaved = canSaved;
        toolsFragment.setOnPBToolsListener(toolsListener);

        if(paintInfo != null){
            // Local data is loaded directly; otherwise the zip is downloaded and loading continues
            // in the download callback.
            if(paintInfo.isAvailable(this)){
                loadPaintInfo();
            }
            else{
                loadPaintZipFile();
            }
        }
    }

    private void loadPaintInfo(){
        // Page info is loaded from disk first because the number of fragments created below
        // follows pageList.
        paintInfo.loadPageInfoFromDiskFile();
        for(PBPaintPage page : paintInfo.pageList){
            // Fragments are only created here; switchPageToIndex adds each one to the layout on
            // its first visit.
            PBPageFragment fragment = new PBPageFragment();
            pageFragmentList.add(fragment);
        }

        // With an empty pageList this does nothing, since index 0 fails the size check in
        // switchPageToIndex.
        switchPageToIndex(0);
    }

    private void loadPaintZipFile(){
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        // The zip at paintInfo.zipPath is downloaded into the temporary folder, then unpacked from
        // that same folder on success.
        dlTask = new KMFileDownloadAsyncTask(paintInfo.zipPath, PBFolderManager.tmpFolderPath(this));
        dlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        dlTask.setDownloadTaskListener(new KMFileDownloadAsyncTask.FileDownloadAsyncTaskListener() {
            @Override
            public void onProgressUpdate(Integer progress) {
                progressBar.setProgress(progress);
            }

            @Override
            public void onDownloadSuccess() {
                progressBar.setVisibility(View.GONE);
                paintInfo.unCompressZipFile(paintInfo.localZipFilePath(PBFolderManager.tmpFolderPath(getApplicationContext())));
                // After unpacking, the painting loads through the same path as one already on
                // disk.
                loadPaintInfo();
            }
        });
    }

    private void stopDownloadFile(){
        // The isCancelled check keeps a second call from cancelling again or resetting the
        // progress bar twice.
        if(dlTask != null && !dlTask.isCancelled()){
            dlTask.cancel(true);
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);
        }
    }

    PBToolsFragment.OnPBToolsListener toolsListener = new PBToolsFragment.OnPBToolsListener(){

        @Override
        public void onCloseClick() {
            finish();
        }

        @Override
        public void onSaveClick() {

        }

        @Override
        public void onUndoClick() {
            if(curPageFragment == null){return;}
            // The button state is set from the stroke list size before undo() runs; for example
            // with one stroke the size is 1, so the button is enabled and then that stroke is
            // undone.
            if(curPageFragment.paintView.curSketchData.strokeRecordList != null){
                if(curPageFragment.paintView.curSketchData.strokeRecordList.size() > 0){
                    toolsFragment.changeUndoBtn(true);
                }
                else{
                    toolsFragment.changeUndoBtn(false);
                }
            }
            curPageFragment.paintView.undo();
        }

        @Override
        public void onRedoClick() {
            if(curPageFragment == null){return;}
            // As with undo, the redo button state follows the redo list size as it was before
            // redo() runs.
            if(curPageFragment.paintView.curSketchData.strokeRedoList != null){
                if(curPageFragment.paintView.curSketchData.strokeRedoList.size() > 0){
                    toolsFragment.changeRedoBtn(true);
                }
                else {
                    toolsFragment.changeRedoBtn(false);
                }
            }
            curPageFragment.paintView.redo();
        }

        @Override
        public void onClearPaintClick() {
            if(curPageFragment == null){return;}
            curPageFragment.clearPaint();
        }

        @Override
        public void onClearAttachClick() {
            if(curPageFragment == null){return;}
            curPageFragment.clearAttach();
        }

        @Override
        public void onPenColorChanged(int color) {
            if(curPageFragment == null){return;}
            curPageFragment.setPenColor(color);
        }

        @Override
        public void onPenColorAlphaChanged(int alpha) {
            if(curPageFragment == null){return;}
            curPageFragment.setPenColorAlpha(alpha);
        }

        @Override
        public void onEraserClick() {
            if(curPageFragment == null){return;}
            curPageFragment.setEraserType();
        }

        @Override
        public void onEraserSizeChanged(int size) {
            if(curPageFragment == null){return;}
            curPageFragment.setEraserSize(size);
        }

        @Override
        public void onPenTypeChanged(int type) {
            if(curPageFragment == null){return;}
            curPageFragment.setPenType(type);
        }

        @Override
        public void onPenSizeChanged(int size) {
            if(curPageFragment == null){return;}
            curPageFragment.setPenSize(size);
        }

        @Override
        public void onHandClick() {
            if(curPageFragment == null){return;}
            curPageFragment.setInHandModel();
        }

        @Override
        public void onTextClick() {
            if(curPageFragment == null){return;}
            curPageFragment.addText();
        }

        @Override
        public void onAddImage(String imageUrl) {
            if(curPageFragment == null){return;}
            curPageFragment.addImage(imageUrl);
        }

        @Override
        public void onSaveToAlbumClick() {
            if(curPageFragment == null){return;}
            saveCapturePageToAlbum();
        }

        @Override
        public void onShareCurPageClick() {
            if(curPageFragment == null){return;}
            shareCapturePageImage();
        }

        @Override
        public void onBgImgChanged(PBBgInfo bgInfo) {
            if(curPageFragment == null){return;}
            curPageFragment.setBgImage(bgInfo);
        }

        @Override
        public void onPrevPageClick() {
            int nextPageIndex = curPageIndex - 1;
            // Going back from page 0 gives -1 and is ignored.
            if(nextPageIndex < 0 || nextPageIndex >= pageFragmentList.size()){
                return;
            }
            switchPageToIndex(nextPageIndex);
        }

        @Override
        public void onNextPageClick() {
            int nextPageIndex = curPageIndex + 1;
            // On the last of three pages (index 2) the next index is 3, equal to the size, so a
            // blank page is appended before switching; the next index therefore never passes the
            // list end.
            if(nextPageIndex == pageFragmentList.size()){
                addNewPage();
            }
            switchPageToIndex(nextPageIndex);
        }
    };

    private void addNewPage(){
        // The new fragment has no matching PBPaintPage, so switchPageToIndex shows it without
        // loading any page data.
        PBPageFragment fragment = new PBPageFragment();
        pageFragmentList.add(fragment);
    }

    private void switchPageToIndex(int newPageIndex){
        // Indexes at or past the list end are ignored and leave the current page unchanged.
        if(newPageIndex < pageFragmentList.size()){
            final PBPageFragment aPageFragment = pageFragmentList.get(newPageIndex);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // The old page is hidden, not removed, so its fragment and drawing stay alive for a
            // later return.
            if(curPageFragment != null && curPageFragment.isAdded()){
                transaction.hide(curPageFragment);
            }
            // A fragment is added on its first visit and only shown again on later visits.
            if(!aPageFragment.isAdded()){
                transaction.add(R.id.pb_draw_board_page_content, aPageFragment);
            }
            else{
                transaction.show(aPageFragment);
            }
            transaction.commit();

            // Only pages that came from paintInfo have stored data; appended blank pages have an
            // index at or past pageList.size() and skip loading.
            if(newPageIndex < paintInfo.pageList.size()){
                final PBPaintPage aPage = paintInfo.pageList.get(newPageIndex);
                // commit() is asynchronous, so the load is posted 200 ms later instead of running
                // while the fragment may not yet be attached.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        aPageFragment.loadPageInfo(aPage);
                    }
                }, 200);
            }
            curPageIndex = newPageIndex;
            curPageFragment = aPageFragment;
            updateToolsState();
        }
    }

    private void updateToolsState(){
        // Passes the zero-based index and the page count; the previous button is enabled only when
        // past the first page.
        toolsFragment.setPageNumText(curPageIndex, pageFragmentList.size());
        if(curPageIndex > 0){
            toolsFragment.setPrevPageBtnEnable(true);
        }
        else{
            toolsFragment.setPrevPageBtnEnable(false);
        }
    }

    private void shareCapturePageImage(){
        // The fragment's selection state is cleared before the capture is taken.
        curPageFragment.clearSelectAttachState();
        String path = captureCurPageView();
        if(path != null){
            Intent shareIntent = new Intent();
            shareIntent.putExtra("share_res_category", EResShareCategory.Image.getValue());
            shareIntent.putExtra("img_path", path);
            shareIntent.setClass(this, CResShareActivity.class);
            // Request code 5 is matched in onActivityResult, where a successful share finishes
            // this activity.
            startActivityForResult(shareIntent, 5);
        }
        else{
            new KMAlertDialog().showSweetErrorDialog(this, "获取截图失败", 1000);
        }
    }

    /**
     * Returns the path of a PNG of the current page, or null when there is no page or writing the
     * file fails.
     */
    private String captureCurPageView(){
        if(curPageFragment == null){
            return null;
        }
        View view = curPageFragment.getView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        // A copy of the drawing cache is made so the bitmap stays usable after the cache is turned
        // off below.
        Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache());
        if(bmp != null){
            // The file name is fixed, so each capture replaces the previous one.
            String path = FileFolderManager.tmpFolderPath(this) + File.separator + "capture_image.png";
            File file = new File(path);
            if(file.exists()){
                file.delete();
            }
            FileOutputStream fos = null;
            try{
                fos = new FileOutputStream(file);
                // PNG is lossless, so the quality value 80 has no effect on the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 80, fos);
                fos.flush();
                fos.close();
            }
            catch (Exception e){
                e.printStackTrace();
                return null;
            }
            finally {
                // Runs on both success and failure, so the drawing cache is turned off either way.
                view.setDrawingCacheEnabled(false);
            }
            return path;
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 5){
            if(resultCode == RESULT_OK){
                finish();
            }
        }
    }

    private void saveCapturePageToAlbum(){
        curPageFragment.clearSelectAttachState();
        View view = curPageFragment.getView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        // The cache is copied before being turned off on the next line, so bmp holds the captured
        // pixels.
        Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        if(KMImage.saveImageToGallery(this, bmp) == true){
            new KMAlertDialog().showSweetSuccessDialog(this, "保存到相册成功!", 1000);
        }
        else {
            new KMAlertDialog().showSweetErrorDialog(this, "保存到相册失败!", 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a download still in progress when the activity goes away.
        stopDownloadFile();
    }
}
