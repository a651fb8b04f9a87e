/*
 * Previews a recorded video and uploads it with its metadata. onCreate sizes the preview box from
 * the screen, reads the merged video path, thumbnail path and creation time from the intent and
 * the user and school ids from ScreenConfig, and adds a VideoViewFragment that plays the video and
 * reports its duration through MyListener. Saving first checks that every one of these values is
 * present, then starts UploadTask, which posts the video, thumbnail and fields as one multipart
 * form. The save button's label acts as upload state: the back handler reads it to decide between
 * the recording screen and the index screen. After a successful upload the app's working folder is
 * emptied and the index screen opens two seconds later.
 */
package com.zc.screenrecord;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zc.kmkit.file.KMFileUtil;
import com.zc.kmkit.file.KMFolderManager;
import com.zc.kmkit.keyboard.KMKeyboardUtil;
import com.zc.kmkit.util.CustomDialog;
import com.zc.kmkit.util.KMPermission;
import com.zc.screenrecord.data.ScreenConfig;
import com.zc.screenrecord.data.ScreenRecordResponceModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadVideoActivity extends Activity {

    Button tvBack;
    Button tvSave;

    String title;
    String fileUrl;
    /**
     * Stays null until the fragment reports the duration through MyListener; uploadVideo refuses
     * to start while it is null.
     */
    String duration;
    String userId;
    String schoolId;
    String lastBitmapPath;
    String create_on;
    EditText etTitle;
    RelativeLayout rsLayout;
    RelativeLayout rslayoutRoot;
    RelativeLayout rootLayout;
    FragmentManager manager;
    FragmentTransaction transaction;
    VideoViewFragment fragment;
    /**
     * Created on the main thread in onCreate, so runnables posted to it run on the UI thread.
     */
    Handler handler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);

        tvBack = (Button) findViewById(R.id.tv_back);
        tvSave = (Button) findViewById(R.id.tv_save);
        etTitle = (EditText) findViewById(R.id.et_title);
        tvSave.setTextColor(getResources().getColor(R.color.color_blue));
        rslayoutRoot = (RelativeLayout) findViewById(R.id.rslayoutRoot);
        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        rsLayout = (RelativeLayout) findViewById(R.id.rsLayout);

        // The test is greater than or equal to 23, so permissions are requested on API 23 and
        // above.
        if(Build.VERSION.SDK_INT >= 23){
            //请求权限
            ArrayList<String> titleList = new ArrayList<>();
            titleList.add("访问数据");
            titleList.add("使用麦克风");
            titleList.add("使用相机");

            ArrayList<String> permissionList = new ArrayList<>();
            permissionList.add(Manifest.permission_group.STORAGE);
            permissionList.add(Manifest.permission_group.PHONE);
            permissionList.add(Manifest.permission_group.CAMERA);
            KMPermission permission = KMPermission.getInstance(titleList,permissionList);
            permission.requestPermission(UploadVideoActivity.this);
        }

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rsLayout.getLayoutParams();
        // Integer arithmetic truncates: on a 1080×1920 screen the box becomes 1080*4/5 = 864 wide
        // and 1920*7/10 = 1344 high.
        params.width = width*4/5;
        params.height = height*7/10;
        rsLayout.setLayoutParams(params);
        rslayoutRoot.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams tparams = (RelativeLayout.LayoutParams) etTitle.getLayoutParams();
        // The title field is given the same width as the preview box so the two line up.
        tparams.width = width*4/5;
        etTitle.setLayoutParams(tparams);
        //获取文件路径等信息
        Intent intent = getIntent();
        fileUrl = intent.getStringExtra("mergeFilepath");
        userId = ScreenConfig.getInstance().userId;
        schoolId = ScreenConfig.getInstance().schoolId;
        lastBitmapPath = intent.getStringExtra("lastBitmap");
        create_on = intent.getStringExtra("create_on");

        manager = getFragmentManager();
        transaction = manager.beginTransaction();
        // On a new activity instance the field starts null, so a fresh fragment is created and
        // isAdded is false, which sends control to the add branch.
        if (fragment == null) {
            fragment = new VideoViewFragment();
        }
        if (fragment.isAdded()) {
            transaction.show(fragment).commitAllowingStateLoss();
        } else {
            // commitAllowingStateLoss commits even after the activity state has been saved instead
            // of throwing, at the cost of the transaction being lost if that state is restored.
            transaction.add(R.id.layoutFragment, fragment).commitAllowingStateLoss();
        }
        if (fileUrl != null) {
            fragment.setVideoPath(fileUrl);
            //设置视频控件的大小
            fragment.setRelayout(rsLayout);
        }
        //获取fragment里面的视频信息
        fragment.setListener(new MyListener() {
            @Override
            public void setDuration(int i) {
                duration = Integer.toString(i);
            }
        });
        //初始化handler
        handler = new Handler();
        //后退或关闭按钮监听
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save button's label doubles as state: "保存" means nothing has been uploaded,
                // so back returns to recording; "已保存" means an upload has begun, so back goes to
                // the index. Any other label does nothing.
                String toWhere = tvSave.getText().toString();
                Intent intent;
                if ("保存".equals(toWhere)) {

                    intent = new Intent(UploadVideoActivity.this, RecordingActivity2.class);
                    // Finishing before starting the next screen keeps this preview out of the back
                    // stack.
                    finish();
                    startActivity(intent);
                } else if ("已保存".equals(toWhere)){

                    intent = new Intent(UploadVideoActivity.this, ScreenRecordIndexActivity.class);
                    finish();
                    startActivity(intent);
                }
            }

        });
        //保存按钮监听
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //上传视频到服务器
                uploadVideo();
            }

        });
        //隐藏软键盘

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the background closes the soft keyboard that the title field
                // may have opened.
                KMKeyboardUtil.hideKeyboard(rootLayout);
            }
        });
    }

    public interface MyListener {
        void setDuration(int duration);
    }

    public void uploadVideo() {
        // String.valueOf never returns null, so the empty-string test is the check that actually
        // catches a missing title.
        title = String.valueOf(etTitle.getText());
        // Checks run in this order and only the first missing value is reported; the task starts
        // only when every one passes.
        if (title == null || "".equals(title)) {
            Toast.makeText(this, "视频的主题还没填写呢", Toast.LENGTH_LONG).show();
        } else if (fileUrl == null) {
            Toast.makeText(this, "没能获取到录制的视频路径", Toast.LENGTH_LONG).show();
        } else if (userId == null || schoolId == null) {
            Toast.makeText(this, "没能获取您的用户信息", Toast.LENGTH_LONG).show();
        } else if (duration == null) {
            Toast.makeText(this, "没能获取视频时长", Toast.LENGTH_LONG).show();
        } else if (create_on == null) {
            Toast.makeText(this, "没能获取视频创建时间", Toast.LENGTH_LONG).show();
        } else if (lastBitmapPath == null) {
            Toast.makeText(this, "没能获取缩略图", Toast.LENGTH_LONG).show();
        } else {
            // A new task is made on each tap; onPreExecute then makes the button unclickable, so
            // taps during an upload are ignored.
            new UploadTask().execute();
        }
    }

    //自定义上传视频Task
    public class UploadTask extends AsyncTask<Void, Integer, String> {

        /**
         * Written on the background thread and logged again in onPostExecute; it stays null when
         * an exception is caught.
         */
        public String result = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The label switches to "已保存" before the request is sent, and the back button is
            // hidden until a failure brings it back.
            tvSave.setText("已保存");
            tvSave.setClickable(false);
            tvBack.setVisibility(View.GONE);
        }


        /**
         * Returns "success" for errcode 0 and "error" for any other code or a missing body. Returns
         * null if the call throws IOException or the body cannot be parsed.
         */
        @Override
        protected String doInBackground(Void... voids) {
            //要上传的视频文件
            File file = new File(fileUrl);
            String filename = file.getName();
            Log.e("AA", filename);
            OkHttpClient client = new OkHttpClient();

            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

            //添加文件
            if (file.exists()) {
                final MediaType MEDIA_TYPE_FLV = MediaType
                        .parse("flv-application/octet-stream; charset=utf-8");
                RequestBody l_fileBody = RequestBody.create(MEDIA_TYPE_FLV, file);
                builder.addFormDataPart("video", file.getName(), l_fileBody);
            }

            //添加缩略图
            File lastBitmap = new File(lastBitmapPath);
            // The same applies to the thumbnail: a missing file means no "thumbnail" part in the
            // form.
            if (lastBitmap.exists()) {
                final MediaType MEDIA_TYPE_JPEG = MediaType
                        .parse("image/jpeg");
                RequestBody l_bitmapBody = RequestBody.create(MEDIA_TYPE_JPEG, lastBitmap);
                builder.addFormDataPart("thumbnail", lastBitmap.getName(), l_bitmapBody);
            }

            //添加用户id
            builder.addFormDataPart("user_gid", userId);

            //添加学校（机构）id
            builder.addFormDataPart("school_gid", schoolId);

            //添加录制时长
            builder.addFormDataPart("duration", duration);

            //添加视频创建时间
            builder.addFormDataPart("create_on", create_on);

            //添加视频标题
            builder.addFormDataPart("title", title);
            //下面一句包含了request的参数属性“method”，本次请求为post，”header“为设置请求头。
            Request request = new Request.Builder().url(ScreenConfig.getInstance().baseUrl + "/ScreenRecord/Add")
                    .header("Content-Type", "multipart/form-data")
                    .post(builder.build())
                    .build();
            Call call = client.newCall(request);
            try {
                Response response = call.execute();
                String responseStr = response.body().string();
                Log.d("上传文件", responseStr);
                //下面用Gson来获取字段
                Gson gson = new Gson();
                // Gson maps the reply onto ScreenRecordResponceModel, and only its errcode field
                // is checked.
                ScreenRecordResponceModel responceModel = gson.fromJson(responseStr, ScreenRecordResponceModel.class);
                if (responceModel != null && responceModel.errcode == 0) {
                    result = "success";
                    Log.e("上传文件成功", response.toString());
                } else {
                    result = "error";
                    Log.e("上传文件失败", response.toString());
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // On success a dialog is shown, and the cleanup and navigation wait on the handler so
            // the message stays visible first.
            if (s != null && "success".equals(s)) {
                CustomDialog.Builder builder = new CustomDialog.Builder(UploadVideoActivity.this);
                builder.setTitle("提示");
                builder.setMessage("您已经成功上传视频啦");
                final Dialog dialog = builder.create();
                dialog.show();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        //上传成功删除文件夹内的所有文件
                        KMFileUtil.deleteFolderFile(KMFolderManager.kmFolderPath(getApplicationContext()),false);
                        Intent intent = new Intent(UploadVideoActivity.this, ScreenRecordIndexActivity.class);
                        finish();
                        startActivity(intent);
                    }
                };
                //进入下一页
                handler.postDelayed(runnable, 2000);
                Log.e("result", result);

            } else if (s == null || "error".equals(s)) {
                // Failure restores the button to clickable "保存", so the user can retry, and
                // because of that label the back button, now reading "关闭", returns to recording.
                tvSave.setClickable(true);
                tvSave.setText("保存");
                tvBack.setVisibility(View.VISIBLE);
                tvBack.setText("关闭");
                CustomDialog.Builder builder = new CustomDialog.Builder(UploadVideoActivity.this);
                builder.setTitle("提示");
                builder.setMessage("上传视频失败了");
                final Dialog dialog = builder.create();
                dialog.show();
                Runnable runnable1 = new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                };
                //等待两秒
                handler.postDelayed(runnable1, 2000);
                // String.valueOf is used because result can be null here, and android.util.Log
                // rejects a null message.
                Log.e("result", String.valueOf(result));
            }
        }
    }

}
