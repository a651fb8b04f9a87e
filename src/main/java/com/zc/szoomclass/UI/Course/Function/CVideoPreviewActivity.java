/*
 * Plays a video in a GSYvideoFragment and lets the user send it to the share screen as a
 * MicroVideo. The source is a filepath extra, or, on API levels above 28, a uri extra whose
 * content FileFolderManager turns into a gallery file path. The uri branch runs second, so when
 * both extras are present it replaces both the first player setup and the path to share.
 */
package com.zc.szoomclass.UI.Course.Function;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zc.gsyvideoplayer.GSYvideoFragment;
import com.zc.kmkit.util.KMString;
import com.zc.szoomclass.DataManager.Manager.FileFolderManager;
import com.zc.szoomclass.Enum.EResShareCategory;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Share.CResShareActivity;

public class CVideoPreviewActivity extends Activity {

    private Button backBtn;
    private Button shareBtn;
    private String filePath;
    private Uri uri = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cvideo_preview);
        backBtn = findViewById(R.id.cvideo_preview_back_btn);
        shareBtn = findViewById(R.id.cvideo_preview_share_btn);
        GSYvideoFragment fragment = new GSYvideoFragment();
        // The player fragment is created and committed before the path is known; setVideoPlayer is
        // called on it later in this same method.
        getFragmentManager().beginTransaction().replace(R.id.cvideo_preview_videolayout, fragment).commit();

        filePath = getIntent().getStringExtra("filepath");
        if(!KMString.isNullOrEmpty(filePath)) {
            fragment.setVideoPlayer(0, 0, filePath);
        }
        uri = getIntent().getParcelableExtra("uri");
        if(uri != null && Build.VERSION.SDK_INT>28) {
            filePath = FileFolderManager.getVideoGalleryFile(this, uri);
            fragment.setVideoPlayer(0, 0, filePath);
        }
        init();
    }

    private void init(){
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent carries whatever filePath holds at click time, which is the converted
                // gallery path when the uri branch ran.
                Intent intent = new Intent();
                intent.putExtra("share_res_category",EResShareCategory.MicroVideo.getValue());
                intent.putExtra("video_path",filePath);
                intent.setClass(CVideoPreviewActivity.this, CResShareActivity.class);
                startActivity(intent);
            }
        });
    }
}
