/*
 * Shows one video full screen. onCreate asks for storage, microphone and camera permissions
 * through KMPermission on API 23 and up. It then reads the "videoPath" extra from the launching
 * intent and, when the extra is present, hands it to a FullScreenVideoFragment placed in the frame
 * layout. The back button finishes the activity and also calls the fragment's onDestroy directly,
 * which stops its progress timer and any running playback.
 */
package com.zc.gsyvideoplayer;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.zc.kmkit.util.KMPermission;

import java.util.ArrayList;

/**
 * 全屏播放视频
 */
public class FullScreenActivity extends Activity {

    public FrameLayout framelayout;
    public String videoPath;
    private Button back_btn;
    FullScreenVideoFragment fullScreenVideoFragment;
    ArrayList<String> permission;
    ArrayList<String> permissionName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_full_screen);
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
            // Display names go first and permission strings second; the two lists are paired by
            // index.
            KMPermission kmPermission = KMPermission.getInstance(permissionName, permission);
            kmPermission.requestPermission(this);
        }
        framelayout = (FrameLayout) findViewById(R.id.framelayout);
        back_btn = (Button) findViewById(R.id.back_btn);
        String videoPath = getIntent().getStringExtra("videoPath");
        // Without the extra, no fragment is added and fullScreenVideoFragment stays null, which
        // the back handler checks before use.
        if (videoPath != null) {
            fullScreenVideoFragment = new FullScreenVideoFragment();
            // The fragment's view does not exist yet, so setVideoUrl only stores the path;
            // onCreateView later loads the cover and starts playback with it.
            fullScreenVideoFragment.setVideoUrl(videoPath);
            getFragmentManager().beginTransaction().replace(R.id.framelayout, fullScreenVideoFragment).commit();
        }

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                if (fullScreenVideoFragment != null) {
                    fullScreenVideoFragment.onDestroy();
                }
            }
        });
    }
}
