/*
 * Shows one recorded video in a centred panel with a title and a back button. The URL from the
 * "video" extra is given to a video fragment and also downloaded into the app's video folder, with
 * a circular bar showing progress until the download succeeds. Without a URL, the panel is hidden
 * and a placeholder layout is shown instead.
 */
package com.zc.screenrecord;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.zc.kmkit.file.KMFolderManager;
import com.zc.kmkit.util.KMFileDownloadAsyncTask;

public class SRIndexListDetailActivity extends Activity {

    Button tvBack;
    TextView tvTitle;
    RelativeLayout layout_center, layout_hide, layoutFragment;
    String fileUrl;
    String title;
    VideoViewFragment fragment;
    FragmentManager manager;
    FragmentTransaction transaction;
    private KMFileDownloadAsyncTask fileDownAsyncTask;
    private CircularProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_detail);

        tvBack = findViewById(R.id.tv_back);
        tvTitle = findViewById(R.id.tv_title);
        layout_center = findViewById(R.id.layout_center);
        layout_hide = findViewById(R.id.layout_hide);
        layoutFragment = findViewById(R.id.layoutFragment);
        progressBar = findViewById(R.id.res_player_progressbar);

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Sizes the panel to 4/5 of the screen width and 7/10 of its height; on a 1080 × 1920
        // screen that is 864 × 1344.
        if (screenWidth != 0 && screenHeight != 0) { //设置容器大小
            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) layout_center.getLayoutParams();
            lParams.width = screenWidth * 4 / 5;
            lParams.height = screenHeight * 7 / 10;
            layout_center.setLayoutParams(lParams);
        }
        layout_center.setGravity(Gravity.CENTER);
        layoutFragment.setGravity(Gravity.CENTER);
        fileUrl = getIntent().getStringExtra("video");
        title = getIntent().getStringExtra("title");
        manager = getFragmentManager();
        transaction = manager.beginTransaction();
        // The field is still null on a new instance, so a new fragment is always created here and
        // the add branch runs.
        if (fragment == null) {
            fragment = new VideoViewFragment();
        }
        if (fragment.isAdded()) {
            transaction.show(fragment).commitAllowingStateLoss();
        } else {
            transaction.add(R.id.layoutFragment, fragment).commitAllowingStateLoss();
        }
        // The fragment gets the same URL as its path along with the panel, while the download runs
        // on the shared thread pool.
        if (fileUrl != null) {
            fragment.setVideoPath(fileUrl);
            fragment.setRelayout(layout_center);
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
            fileDownAsyncTask = new KMFileDownloadAsyncTask(fileUrl, KMFolderManager.videoFolderPath(this));
            fileDownAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            fileDownAsyncTask.setDownloadTaskListener(new KMFileDownloadAsyncTask.FileDownloadAsyncTaskListener() {
                @Override
                public void onProgressUpdate(Integer update) {
                    // Progress values from the download task are passed straight to the bar.
                    progressBar.setProgress(update);
                }

                @Override
                public void onDownloadSuccess() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else { // 视频不存在
            // With no video URL, the placeholder layout is shown and the panel is hidden.
            layout_hide.setVisibility(View.VISIBLE);
            layout_center.setVisibility(View.INVISIBLE);
        }

        if (title != null) {
            tvTitle.setText(title);
        }
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fileDownAsyncTask != null) {
            // Cancelling with interruption stops any download still running when the screen
            // closes.
            fileDownAsyncTask.cancel(true);
        }
    }

}
