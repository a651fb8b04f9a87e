/*
 * Shows a video screen. It reads a video URL and a title from the launching intent, hosts a
 * VideoFragment in the layoutFragment container, and downloads the file in the background while a
 * circular progress bar tracks it. onCreate does all setup in a fixed order: find the views,
 * request permissions on API 23 and up, size the centre panel to the screen, attach the fragment,
 * then either start the download or show the fallback panel when no URL was passed. onDestroy
 * cancels a download that is still running.
 */
package com.lorlanor;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.zc.kmkit.file.KMFolderManager;
import com.zc.kmkit.util.KMFileDownloadAsyncTask;
import com.zc.kmkit.util.KMPermission;
import com.zc.szoomclass.R;

import java.util.ArrayList;

public class BroadcastActivity extends Activity {
    TextView tvTitle;
    Button tvBack;
    RelativeLayout layout_center, layout_hide, layoutFragment;
    VideoFragment fragment;
    /**
     * manager and transaction are taken once in onCreate, and the transaction is committed there
     * only once, because a FragmentTransaction cannot be committed twice.
     */
    FragmentManager manager;
    FragmentTransaction transaction;
    String fileUrl;
    String title;

    /**
     * Held so onDestroy can cancel it; it stays null when no video URL was given.
     */
    private KMFileDownloadAsyncTask fileDownAsyncTask;
    private CircularProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brocast);
        tvBack = findViewById(R.id.tv_back);
        tvTitle = findViewById(R.id.tv_title);
        layout_center = findViewById(R.id.layout_center);
        layout_hide = findViewById(R.id.layout_hide);
        layoutFragment = findViewById(R.id.layoutFragment);
        progressBar = findViewById(R.id.res_player_progressbar);

        //权限申请---
        if (Build.VERSION.SDK_INT >= 23) {
            //权限列表
            ArrayList<String> permissions = new ArrayList<>();
            permissions.add("访问数据");
            permissions.add("使用麦克风");
            permissions.add("使用相机");

            ArrayList<String> groups = new ArrayList<>();
            groups.add(Manifest.permission_group.STORAGE);
            groups.add(Manifest.permission_group.MICROPHONE);//授权为Group
            groups.add(Manifest.permission_group.CAMERA);

            KMPermission.getInstance(permissions, groups).requestPermission(this);
        }
        // 获取屏幕的宽高
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // The centre panel becomes 4/5 of the screen width and 7/10 of its height, in integer
        // math: a 1080 x 1920 screen gives 864 x 1344. Zero metrics skip the resize and keep the
        // layout's own size.
        if (screenWidth != 0 && screenHeight != 0) {
            // 设置控件的宽度和高度
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_center.getLayoutParams();
            layoutParams.width = (int) (screenWidth * 4 / 5);
            layoutParams.height = (int) (screenHeight * 7 / 10);
            layout_center.setLayoutParams(layoutParams);
        }
        // 添加居中属性
        layout_center.setGravity(Gravity.CENTER);
        layoutFragment.setGravity(Gravity.CENTER);
        fileUrl = getIntent().getStringExtra("video");
        title = getIntent().getStringExtra("title");
        manager = getFragmentManager();
        transaction = manager.beginTransaction();

        // Reuses a fragment already in the container, for example after the activity is recreated,
        // instead of stacking a second one. isAdded picks between show and add.
        // commitAllowingStateLoss lets the commit go through even after the state has been saved.
        this.fragment = (VideoFragment) manager.findFragmentById(R.id.layoutFragment);
        if (this.fragment == null) {
            this.fragment = new VideoFragment();
        }
        if (this.fragment.isAdded()) {

            transaction.show(this.fragment).commitAllowingStateLoss();
        } else {
            transaction.add(R.id.layoutFragment, this.fragment).commitAllowingStateLoss();
        }


        // With a URL, the fragment gets the path and the centre panel, and the file is fetched
        // into the app's video folder. Without one, the fallback panel is shown and the centre
        // panel is made invisible but still keeps its space in the layout.
        if (fileUrl != null) {
            fragment.setVideoPath(fileUrl);
            fragment.setRelayout(layout_center);
            //开始下载文件
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
            fileDownAsyncTask = new KMFileDownloadAsyncTask(fileUrl, KMFolderManager.videoFolderPath(this));
            // Runs on the shared thread pool, so it does not queue behind other AsyncTasks on the
            // default serial executor.
            fileDownAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	//异步线程池线程
            //下载进度
            fileDownAsyncTask.setDownloadTaskListener(new KMFileDownloadAsyncTask.FileDownloadAsyncTaskListener() {
                @Override
                public void onProgressUpdate(Integer progress) {
                    progressBar.setProgress(progress);
                }

                @Override
                public void onDownloadSuccess() {
                    progressBar.setVisibility(View.GONE);
                }
            });

        } else {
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
        // cancel(true) also interrupts the worker thread, so the download stops when the screen
        // closes.
        if (fileDownAsyncTask != null) {
            fileDownAsyncTask.cancel(true);
        }
        super.onDestroy();
    }
}
