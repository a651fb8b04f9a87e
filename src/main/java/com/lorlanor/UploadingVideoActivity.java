/*
 * Shows a recorded screen video for preview, collects a title, and uploads the video with its
 * thumbnail and metadata. onCreate sizes the preview area, reads the video path, thumbnail path
 * and creation time from the launching Intent, and attaches a VideoFragment that reports the video
 * length back through MyListener. Pressing save runs uploadVideo as a check, opens the share
 * screen with request code 1111, and onActivityResult then starts UploadTask. The save button's
 * label doubles as upload state: the back button reads it and UploadTask writes it to decide what
 * happens next.
 */
package com.lorlanor;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.zc.kmkit.keyboard.KMKeyboardUtil;
import com.zc.kmkit.util.CustomDialog;
import com.zc.screenrecord.data.ScreenRecordResponceModel;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.Enum.EResShareCategory;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Share.CResShareActivity;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 视频预览界面，带视频上传功能
 */

public class UploadingVideoActivity extends Activity {
    /**
     * Path of the recorded video from the mergeFilepath extra; it is handed to the fragment and
     * sent as the video part.
     */
    String fileUrl;
    String lastBitmapPath;
    String create_on;
    /**
     * Video length in milliseconds as text, filled only once the fragment's player is prepared;
     * until then uploadVideo refuses to go on.
     */
    String duration;
    String title;
    FragmentTransaction transaction;
    Button tvBack,tvSave;
    FragmentManager manager;
    VideoFragment fragment;
    RelativeLayout rsLayout,rootLayout;
    RelativeLayout rslayoutRoot;
    EditText etTitle;
    Handler handler;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        tvBack= (Button) findViewById(R.id.tv_back);
        tvSave= (Button) findViewById(R.id.tv_save);
        etTitle= (EditText) findViewById(R.id.et_title);//标题
        tvSave.setTextColor(getResources().getColor(R.color.color_blue));
        rslayoutRoot= (RelativeLayout) findViewById(R.id.rslayoutRoot);
        rootLayout= (RelativeLayout) findViewById(R.id.rootLayout);//最根节点布局


        //根据手机屏幕，计算视频布局大小
        rsLayout= (RelativeLayout) findViewById(R.id.rsLayout);
        int width=getResources().getDisplayMetrics().widthPixels;
        int heigh=getResources().getDisplayMetrics().heightPixels;
        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) rsLayout.getLayoutParams();
        // Integer math, multiplied before divided: on a 1080x1920 screen the preview box becomes
        // 864 wide and 1344 high, and the title field is given the same width.
        layoutParams.width = width*4/5;
        layoutParams.height = heigh*7/10;
        rsLayout.setLayoutParams(layoutParams);
        rslayoutRoot.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams p= (RelativeLayout.LayoutParams) etTitle.getLayoutParams();
        p.width=layoutParams.width;
        etTitle.setLayoutParams(p);


        //获取选择的视频文件路径
        fileUrl=getIntent().getStringExtra("mergeFilepath");
        lastBitmapPath=getIntent().getStringExtra("lastBitmap");

        //获取录制时间
        create_on=getIntent().getStringExtra("create_on");

        manager=getFragmentManager();
        transaction=manager.beginTransaction();


        // After recreation the fragment is already attached to this container, so it is reused and
        // shown instead of being added a second time.
        fragment=(VideoFragment) manager.findFragmentById(R.id.layoutFragment);
        if (fragment==null){
            fragment=new VideoFragment();
        }
        if (fragment.isAdded()){
            transaction.show(fragment).commitAllowingStateLoss();
        }else {
            transaction.add(R.id.layoutFragment,fragment).commitAllowingStateLoss();
        }


        // The commit above is only scheduled, so the path and container set here are in place
        // before the fragment's onCreateView and onPrepared read them.
        if (fileUrl!=null){
            fragment.setVideoPath(fileUrl);
            fragment.setRelayout(rsLayout);
        }

        fragment.setListener(new MyListener() {
            @Override
            public void setDuration(int time) {
               // Receives the player's length in milliseconds; kept as a string because it is sent
               // as a form field.
               duration= Integer.toString(time);
            }
        });

        handler=new Handler();

        //点击返回，未上传时返回录制界面
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save label tells whether an upload has begun: before that, back opens a new
                // recording screen; after it, back just closes this one.
                if ("保存".equals(tvSave.getText().toString())){
                    Intent intent = new Intent(UploadingVideoActivity.this, RecordingActivity2.class);
                    finish();
                    startActivity(intent);

                }else if ("已保存".equals(tvSave.getText().toString())){
                    finish();
                }

            }
        });

        //点击保存按钮，先进入分享界面，返回后将视频文件上传
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KMKeyboardUtil.hideKeyboard(rootLayout);
                // Only checks that title, path, length, creation time and thumbnail are present;
                // the actual upload waits until the share screen returns.
                Boolean isSuccess = uploadVideo();
                if (isSuccess){
                    Intent intent = new Intent();
                    intent.putExtra("share_res_category", EResShareCategory.RecordScreen.getValue());
                    intent.putExtra("screen_record_path", fileUrl);
                    intent.setClass(UploadingVideoActivity.this, CResShareActivity.class);
                    startActivityForResult(intent, 1111);
                }
            }
        });

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KMKeyboardUtil.hideKeyboard(rootLayout);
            }
        });

    }

    /**
     * 检查上传视频所需的信息是否齐全
     */
    public Boolean uploadVideo(){
        title= String.valueOf(etTitle.getText());
        // Each missing value shows its own toast, and the check stops at the first gap, starting
        // with an empty title.
        if (title==null||"".equals(title)){
            Toast.makeText(this,"视频的主题还没填写呢",Toast.LENGTH_LONG).show();
            return false;
        }

        if (fileUrl==null){
            Toast.makeText(this,"没能获取到录制的视频路径",Toast.LENGTH_LONG).show();
            return false;
        }

        if (duration==null){
            Toast.makeText(this,"没能获取视频时长",Toast.LENGTH_LONG).show();
            return false;
        }

        if (create_on==null){
            Toast.makeText(this,"没能获取视频创建时间",Toast.LENGTH_LONG).show();
            return false;
        }

        if (lastBitmapPath==null){
            Toast.makeText(this,"没能获取缩略图",Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }


    /**
     * Sends the multipart upload on a background thread and drives the save and back buttons
     * around it; its result is "success", "error", or null when the request or the JSON parsing
     * throws.
     */
    public class UploadTask extends AsyncTask<Void,Integer,String>{
        public String result=null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the request: back is hidden and save is locked with
            // the saved label, so the upload cannot be started twice.
            tvBack.setVisibility(View.GONE);
            tvSave.setClickable(false);
            tvSave.setText("已保存");
        }

        @Override
        protected String doInBackground(Void... params) {

            File video=new File(fileUrl);
            Log.e("AA", video.getName());
            OkHttpClient client=new OkHttpClient();
            MultipartBody.Builder builder=new MultipartBody.Builder().setType(MultipartBody.FORM);
            // Video and thumbnail parts are added only when their files exist; the text fields
            // below are always sent.
            if (video.exists()){
                //创建RequestBody，把上传的文件放入
               RequestBody fileBody=RequestBody.create(MediaType.parse("flv-application/octet-stream; charset=utf-8"),video);
                //添加到builder中去
                builder.addFormDataPart("video",video.getName(),fileBody);
            }

            //上传视频缩略图
            File fileImage=new File(lastBitmapPath);
            if (fileImage.exists()){
                //创建RequestBody，把上传的文件放入
                RequestBody imageBody=RequestBody.create(MediaType.parse("image/jpeg"),fileImage);
                //添加到builder中去
                builder.addFormDataPart("thumbnail",fileImage.getName(),imageBody);
            }

            //添加视频相关属性参数
           builder.addFormDataPart("user_gid", DataContainer.getInstance().sAccount.gid);
           builder.addFormDataPart("school_gid",DataContainer.getInstance().sAccount.school.gid);
           builder.addFormDataPart("duration",duration);
           builder.addFormDataPart("create_on",create_on);
           builder.addFormDataPart("title",title);

            RequestBody requestBody=builder.build();
            //Headers
            Request request=new Request.Builder()
                    .url("https://api.screenshare.example/ScreenRecord/Add")
                    .header("Content-Type","multipart/form-data")
                    .post(requestBody)
                    .build();

            Call call=client.newCall(request);
            try {
                // A blocking call, which is allowed here because doInBackground runs off the main
                // thread.
                Response response=call.execute();
                String responStr=response.body().string();
                Log.d("上传文件",responStr);
                Gson gson=new Gson();
                ScreenRecordResponceModel responce=gson.fromJson(responStr,ScreenRecordResponceModel.class);
                 // Success needs both a parsed body and errcode 0; any other reply, including an
                 // empty body that Gson turns into null, counts as an error.
                 if (responce!=null&&responce.errcode==0) {
                     Log.e("上传文件成功", response.toString());
                     result = "success";
                 }else {
                     Log.e("上传文件失败", response.toString());
                     result = "error";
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
            // On success back returns labelled to close; since save keeps the saved label,
            // pressing back now just finishes.
            if (s!=null&&"success".equals(s)){
                tvSave.setText("已保存");
                tvSave.setClickable(false);
                tvBack.setVisibility(View.VISIBLE);
                tvBack.setText("关闭");
            }else if (s!=null&&"error".equals(s)||s==null){
                // Restoring the save label reopens the retry path and makes back return to
                // recording again; the notice closes itself after 2000 ms.
                tvSave.setClickable(true);
                tvSave.setText("保存");
                final CustomDialog.Builder builder=new CustomDialog.Builder(UploadingVideoActivity.this);
                builder.setTitle("提示");
                builder.setMessage("上传视频失败了");
                final Dialog dialog=builder.create();
                dialog.show();
                Runnable r=new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                };
                handler.postDelayed(r,2000);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The upload starts whatever result code the share screen returns, so leaving the share
        // screen without sharing still uploads.
        if (requestCode == 1111) {
            UploadTask UploadTask=new UploadTask();
            UploadTask.execute();
        }
    }

    //用作于回调获取视频总时长的接口
    public interface MyListener{
        /**
         * Called with the length in milliseconds once the player is prepared.
         */
        void setDuration(int time);
    }
}
