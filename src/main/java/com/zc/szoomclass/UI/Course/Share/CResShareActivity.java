/*
 * Shows a dialog-sized screen for sharing one recorded item (a handwriting image, a note text,
 * audio, a micro video or a screen recording) with a class, teachers, students or groups. The
 * launching intent supplies a category code plus whichever paths or text apply. initData reads
 * these, previews the image only for the Image category, and fills in a title and an editable
 * name. Class and teacher shares ask for confirmation and post directly through
 * sendShareResRequest. Student and group shares forward the same extras to a picker activity, and
 * a RESULT_OK from that picker closes this screen too.
 */
package com.zc.szoomclass.UI.Course.Share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.zc.kmkit.KMAlertDialog;
import com.zc.kmkit.KMButton;
import com.zc.sweetdialog.SweetAlertDialog;
import com.zc.szoomclass.DataManager.Manager.CRoomDataManager;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.Enum.EResShareCategory;
import com.zc.szoomclass.Enum.EResShareType;
import com.zc.szoomclass.Network.HTTPMethod.ShareResHttpManager;
import com.zc.szoomclass.Network.HTTPMethod.ZCHttpResponseHandler;
import com.zc.szoomclass.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CResShareActivity extends Activity {
    private Button closeBtn;
    private TextView titleTextView;
    private EditText nameEditText;
    private ImageView imageView;
    private LinearLayout shareToClassBtn;   //分享到班级
    private LinearLayout shareToTeaBtn; //分享到老师
    private LinearLayout shareToGroupBtn;   //分享到群组
    private LinearLayout shareToStuBtn; //分享到学生
    private EResShareCategory shareResCategory; //要分享的资源类型
    private String imgPath; //笔迹图片路径
    private String audioPath; //语音路径
    private String videoPath; //微视频路径
    private String text; //文本内容
    private String screenRecordPath; //录屏路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_res_share);
        // The window is sized to half the display width and 90% of its height. For example, a
        // 1920×1200 display gives a 960×1080 window.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int)(size.x * 0.5);
        params.height = (int)(size.y * 0.9);
        getWindow().setAttributes(params);
        closeBtn = findViewById(R.id.c_res_share_back_btn);
        titleTextView = findViewById(R.id.c_res_share_title);
        nameEditText = findViewById(R.id.c_res_share_name);
        imageView = findViewById(R.id.c_res_share_image_view);
        shareToClassBtn = findViewById(R.id.c_res_share_class);
        shareToTeaBtn = findViewById(R.id.c_res_share_tea);
        shareToGroupBtn = findViewById(R.id.c_res_share_group);
        shareToStuBtn = findViewById(R.id.c_res_share_stu);
        KMButton.setPressDrawLeftState(closeBtn, R.mipmap.bt_leftarrow_blue, R.mipmap.bt_leftarrow_whiteblue);
        initData();
    }

    private void initData() {
        // A missing category extra falls back to code 0, which is converted through the enum's own
        // valueOf(int).
        shareResCategory = EResShareCategory.valueOf(getIntent().getIntExtra("share_res_category", 0));
        // Extras that are absent stay null; the student and group buttons forward only the
        // non-null ones.
        imgPath = getIntent().getStringExtra("img_path");
        text = getIntent().getStringExtra("text");
        audioPath = getIntent().getStringExtra("audio_path");
        videoPath = getIntent().getStringExtra("video_path");
        screenRecordPath = getIntent().getStringExtra("screen_record_path");
        if (shareResCategory == EResShareCategory.Image) {
            imageView.setVisibility(View.VISIBLE);
            // If the file is missing, the stack trace is printed and the image view stays visible
            // but empty. BitmapFactory returns null for data it cannot decode, which also leaves
            // the view blank.
            try {
                FileInputStream fis = new FileInputStream(imgPath);
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(fis);
                    imageView.setImageBitmap(bitmap);
                } finally {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            imageView.setVisibility(View.GONE);
        }
        initTitleAndName();
        initBtnAction();
    }

    //设置标题和文件名字
    private void initTitleAndName() {
        String type = null;
        // The label chosen here is used in both the title and the default name. Any category not
        // listed gets the "未知格式" label.
        switch (shareResCategory) {
            case Image: {
                type = "笔迹";
            }
            break;
            case TextMemo: {
                type = "笔记";
            }
            break;
            case Audio: {
                type = "语音";
            }
            break;
            case MicroVideo: {
                type = "微视频";
            }
            break;
            case RecordScreen :{
                type = "录屏";
            }
            break;
            default: {
                type = "未知格式";
            }
            break;
        }
        titleTextView.setText("分享-" + type);
        // The default name is the account's real name, " - ", then the label, for example "<name>
        // - 语音" for Audio. The user can edit it before sharing.
        nameEditText.setText(DataContainer.getInstance().sAccount.realName + " - " + type);
    }

    //设置各个按键的动作
    private void initBtnAction() {
        //返回
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //分享到班级
        shareToClassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation text shows the current grade name and class name, and the share
                // goes to the current class gid.
                String name = CRoomDataManager.getInstance().curClassGrade.name + " " + CRoomDataManager.getInstance().curZCClass.name;
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(CResShareActivity.this, SweetAlertDialog.WARNING_TYPE);
                sweetAlertDialog.setTitleText("确定分享?");
                sweetAlertDialog.setContentText("分享到 " + name);
                sweetAlertDialog.setConfirmText("分享");
                sweetAlertDialog.setCancelText("取消");
                sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sendShareResRequest(EResShareType.Class, CRoomDataManager.getInstance().curZCClass.gid);
                        // The confirm dialog closes right after the request starts; progress and
                        // the result are shown by the separate dialog that sendShareResRequest
                        // opens.
                        sweetAlertDialog.dismiss();
                    }
                });
                sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                });
                sweetAlertDialog.show();
            }
        });

        //分享给老师
        shareToTeaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(CResShareActivity.this, SweetAlertDialog.WARNING_TYPE);
                sweetAlertDialog.setTitleText("确定分享给老师?");
                sweetAlertDialog.setConfirmText("分享");
                sweetAlertDialog.setCancelText("取消");
                sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // No recipient id is sent for a teacher share, only the Teacher type.
                        sendShareResRequest(EResShareType.Teacher, null);
                        sweetAlertDialog.dismiss();
                    }
                });
                sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                });
                sweetAlertDialog.show();
            }
        });

        //分享给学生
        shareToStuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The edited name is passed on, not the default one, along with only the extras
                // this screen actually received, so the student picker works from the same inputs.
                intent.putExtra("res_name", nameEditText.getText().toString());
                intent.putExtra("share_res_category", shareResCategory.getValue());
                if (imgPath != null) {
                    intent.putExtra("img_path", imgPath);
                }
                if (audioPath != null) {
                    intent.putExtra("audio_path", audioPath);
                }
                if (text != null) {
                    intent.putExtra("text", text);
                }
                if (videoPath != null) {
                    intent.putExtra("video_path", videoPath);
                }
                if (screenRecordPath != null) {
                    intent.putExtra("screen_record_path", screenRecordPath);
                }
                intent.setClass(CResShareActivity.this, CResShareStuActivity.class);
                // Request code 2 is for students and 1 is for groups. onActivityResult looks only
                // at the result code, so both are treated the same.
                startActivityForResult(intent, 2);
            }
        });

        //分享给群组
        shareToGroupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("res_name", nameEditText.getText().toString());
                intent.putExtra("share_res_category", shareResCategory.getValue());
                if (imgPath != null) {
                    intent.putExtra("img_path", imgPath);
                }
                if (audioPath != null) {
                    intent.putExtra("audio_path", audioPath);
                }
                if (text != null) {
                    intent.putExtra("text", text);
                }
                if (videoPath != null) {
                    intent.putExtra("video_path", videoPath);
                }
                if (screenRecordPath != null) {
                    intent.putExtra("screen_record_path", screenRecordPath);
                }
                intent.setClass(CResShareActivity.this, CResShareGroupActivity.class);
                // Same extras as the student share, sent to the group picker instead.
                startActivityForResult(intent, 1);
            }
        });
    }

    //发起分享资源请求
    private void sendShareResRequest(EResShareType shareResType, String sendTo) {
        // The progress dialog opens first and is later updated by the response handler. For
        // TextMemo, the filePath argument carries the note text itself rather than a path, and an
        // unlisted category leaves it null.
        final SweetAlertDialog dialog = KMAlertDialog.showProgressSweetDialog(this, "正在分享...");
        String fileName = nameEditText.getText().toString();
        String filePath = null;
        switch (shareResCategory) {
            case Image: {
                filePath = imgPath;
            }
            break;
            case TextMemo: {
                filePath = text;
            }
            break;
            case Audio: {
                filePath = audioPath;
            }
            break;
            case MicroVideo: {
                filePath = videoPath;
            }
            break;
            case RecordScreen :{
                filePath = screenRecordPath;
            }
            break;
            default: {

            }
            break;
        }
        // The edited name goes out as the file name, together with the category, the share type
        // and the recipient id.
        ShareResHttpManager.shareRes(shareResCategory, filePath, fileName, shareResType, sendTo, new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement jsonElement, Gson gson) {
                // On success the dialog shows a success state and is dismissed; after the same 500
                // delay the screen returns RESULT_OK so its caller knows the share went through.
                KMAlertDialog.updateAndDismissSweetDialog(dialog, "分享成功", null, SweetAlertDialog.SUCCESS_TYPE, 500);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK);
                        finish();
                    }
                }, 500);
            }

            @Override
            public void onFailed(int statusCode, int errorType, String errorId) {
                // On failure the screen stays open, so the user can pick a target and try again.
                KMAlertDialog.updateAndDismissSweetDialog(dialog, "分享失败", "请检查网络后重试", SweetAlertDialog.ERROR_TYPE, 1000);
            }
        });
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker that finished its share closes this screen as well. finish() is called without
        // setResult here, so this screen's own caller receives RESULT_CANCELED.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

}
