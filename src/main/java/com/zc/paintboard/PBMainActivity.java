/*
 * Hosts a multi-page paint board built from a PBPaintInfo passed in the intent's "paint_info"
 * extra. If isAvailable reports the pages already on disk, they load at once; otherwise the zip is
 * downloaded with a progress bar, unpacked from the temp folder path, and then loaded. One
 * PBPageFragment is created per entry of paintInfo.pageList, in the same order, so a single index
 * selects both a fragment and its page data. Tool actions from the tools fragment go to whichever
 * page fragment is current, and a running download is cancelled when the activity is destroyed.
 */
package com.zc.paintboard;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.zc.kmkit.util.KMFileDownloadAsyncTask;
import com.zc.paintboard.data.PBBgInfo;
import com.zc.paintboard.data.PBPaintInfo;
import com.zc.paintboard.data.PBPaintPage;
import com.zc.paintboard.utils.PBFolderManager;

import java.util.ArrayList;
import java.util.List;

public class PBMainActivity extends Activity {
    private PBPaintInfo paintInfo;

    private PBToolsFragment toolsFragment;
    private CircularProgressBar progressBar;

    private List<PBPageFragment> pageFragmentList;
    private int curPageIndex;
    private PBPageFragment curPageFragment;

    private KMFileDownloadAsyncTask dlTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pb_main);

        // The tools fragment is declared in the layout, so it can only be found after
        // setContentView, and initData needs it to be non-null.
        toolsFragment = (PBToolsFragment) getFragmentManager().findFragmentById(R.id.pb_board_tools);
        progressBar = (CircularProgressBar) findViewById(R.id.pb_main_progress_bar);

        initData();
    }

    private void initData() {
        pageFragmentList = new ArrayList<>();

        // With no extra, paintInfo stays null and neither loading path runs, leaving an empty
        // board where only the tools listener is active.
        paintInfo = (PBPaintInfo)getIntent().getParcelableExtra("paint_info");
        toolsFragment.setOnPBToolsListener(toolsListener);

        if(paintInfo != null) {
            if(paintInfo.isAvailable(this)) {
                loadPaintInfo();
            } else {
                loadPaintZipFile();
            }
        }
    }

    /**
     * 已经存在本地的paintInfo
     */
    private void loadPaintInfo() {
        // The fragments are created without page data; switchPageToIndex hands each one its page
        // later, matching them by list position.
        paintInfo.loadPageInfoFromDiskFile();
        for(PBPaintPage aPage : paintInfo.pageList) {
            PBPageFragment pageFragment = new PBPageFragment();
            pageFragmentList.add(pageFragment);
        }
        // An empty pageList gives an empty fragment list, so switchPageToIndex(0) does nothing.
        switchPageToIndex(0);
    }

    /**
     * 压缩包还没有下载
     */
    private void loadPaintZipFile() {
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        // The zip is downloaded into the temp folder, and onDownloadSuccess later derives the
        // local zip path from the same folder, so both places must use
        // PBFolderManager.tmpFolderPath.
        dlTask = new KMFileDownloadAsyncTask(paintInfo.zipPath, PBFolderManager.tmpFolderPath(this));
        dlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        dlTask.setDownloadTaskListener(new KMFileDownloadAsyncTask.FileDownloadAsyncTaskListener() {
            @Override
            public void onProgressUpdate(Integer number) {
                progressBar.setProgress(number);
            }

            @Override
            public void onDownloadSuccess() {
                progressBar.setVisibility(View.GONE);
                // Unpacking has to finish before loadPaintInfo, because that method reads the page
                // info from the unpacked files on disk.
                paintInfo.unCompressZipFile(paintInfo.localZipFilePath(PBFolderManager.tmpFolderPath(getApplicationContext())));
                loadPaintInfo();
            }
        });
    }

    private void stopDownloadFile() {
        // The task is cancelled only if it exists and is not already cancelled; cancel(true) may
        // also interrupt the worker thread.
        if(dlTask != null && !dlTask.isCancelled()) {
            dlTask.cancel(true);
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the download so it does not keep running after the activity is gone.
        stopDownloadFile();
        super.onDestroy();
    }

    private void switchPageToIndex(int index) {
        // Only the upper bound is checked, so callers must pass a non-negative index.
        if(index < pageFragmentList.size()) {
            final PBPageFragment aPageFragment = pageFragmentList.get(index);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

            // The old fragment is hidden rather than removed, so its views and drawing stay alive
            // and a later switch back only needs show.
            if(curPageFragment != null && curPageFragment.isAdded()) {
                transaction.hide(curPageFragment);
            }
            if(!aPageFragment.isAdded()) {
                transaction.add(R.id.pb_main_page_content, aPageFragment);
            } else {
                transaction.show(aPageFragment);
            }
            // commit is asynchronous, so the new fragment's onCreateView may not have run yet when
            // this returns.
            transaction.commit();

            if(index < paintInfo.pageList.size()) {
                final PBPaintPage aPage = paintInfo.pageList.get(index);
                // Example: switching to index 1 commits the transaction, and 200 ms later page 1's
                // data is handed to fragment 1. If its views still do not exist, loadPageInfo only
                // stores the page, and the fragment's own initData loads it once the views are
                // created.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        aPageFragment.loadPageInfo(aPage);
                    }
                }, 200);
            }

            // curPageFragment is the target of every tool callback below.
            curPageIndex = index;
            curPageFragment = aPageFragment;
        }
    }

    /**
     * Each editing callback checks curPageFragment for null, because tools can be used before any
     * page is shown, for example while the zip is still downloading.
     */
    PBToolsFragment.OnPBToolsListener toolsListener = new PBToolsFragment.OnPBToolsListener() {
        @Override
        public void onCloseClick() {
            // Finishing leads to onDestroy, which also cancels any download still in progress.
            finish();
        }

        @Override
        public void onShareCurPageClick() {

        }

        @Override
        public void onSaveClick() {

        }

        @Override
        public void onSaveToAlbumClick() {

        }

        @Override
        public void onPrevPageClick() {

        }

        @Override
        public void onNextPageClick() {

        }

        @Override
        public void onUndoClick() {

        }

        @Override
        public void onRedoClick() {

        }

        @Override
        public void onClearPaintClick() {
            if(curPageFragment == null) {
                return;
            }
            curPageFragment.clearPaint();
        }

        @Override
        public void onClearAttachClick() {
            if(curPageFragment == null) {
                return;
            }
            curPageFragment.clearAttach();
        }

        @Override
        public void onPenColorChanged(int color) {
            if(curPageFragment == null) {
                return;
            }
            curPageFragment.setPenColor(color);
        }

        @Override
        public void onPenColorAlphaChanged(int alpha) {
            if(curPageFragment == null) {
                return;
            }
            curPageFragment.setPenColorAlpha(alpha);
        }

        @Override
        public void onEraserClick() {
            if(curPageFragment == null) {
                return;
            }
            curPageFragment.setEraserType();
        }

        @Override
        public void onEraserSizeChanged(int size) {
            if(curPageFragment == null) {
                return;
            }
            curPageFragment.setEraserSize(size);
        }

        @Override
        public void onPenTypeChanged(int penType) {
            if(curPageFragment == null) {
                return;
            }
            curPageFragment.setPenType(penType);
        }

        @Override
        public void onPenSizeChanged(int size) {
            if(curPageFragment == null) {
                return;
            }
            curPageFragment.setPenSize(size);
        }

        @Override
        public void onHandClick() {
            if(curPageFragment == null) {
                return;
            }
            curPageFragment.setInHandModel();
        }

        @Override
        public void onTextClick() {
            if(curPageFragment == null) {
                return;
            }
            curPageFragment.addText();
        }

        @Override
        public void onAddImage(String imgPath) {
            if(curPageFragment == null) {
                return;
            }
            curPageFragment.addImage(imgPath);
        }

        @Override
        public void onBgImgChanged(PBBgInfo bgInfo) {

        }
    };
}
