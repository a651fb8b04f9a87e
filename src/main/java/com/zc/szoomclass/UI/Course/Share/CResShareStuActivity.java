/*
 * Shows the current class's students in a seven-column grid and shares one resource to the student
 * the user confirms. onCreate sizes the window and binds the views, and initData reads the
 * resource extras and wires the list and the back button. A tap stores the student and opens a
 * confirmation, and sendShareResRequest then posts the chosen content to that student. On success
 * it sets RESULT_OK and finishes after a short delay; on failure it stays open.
 */
package com.zc.szoomclass.UI.Course.Share;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.zc.kmkit.KMAlertDialog;
import com.zc.kmkit.KMButton;
import com.zc.sweetdialog.SweetAlertDialog;
import com.zc.szoomclass.Adapter.ShareStuListAdapter;
import com.zc.szoomclass.DataManager.DataModel.Member;
import com.zc.szoomclass.DataManager.Manager.CRoomDataManager;
import com.zc.szoomclass.Enum.EResShareCategory;
import com.zc.szoomclass.Enum.EResShareType;
import com.zc.szoomclass.Network.HTTPMethod.ShareResHttpManager;
import com.zc.szoomclass.Network.HTTPMethod.ZCHttpResponseHandler;
import com.zc.szoomclass.R;

public class CResShareStuActivity extends Activity {

    private Button backBtn;

    private TextView titleTextView;
    private RecyclerView recyclerView;

    private ShareStuListAdapter stuListAdapter;

    private String resName;
    private EResShareCategory shareResCategory;
    private String imgPath;
    private String text;
    private String audioPath;
    private String videoPath;
    /**
     * Intent extras read in initData. sendShareResRequest sends just one of these, chosen by
     * shareResCategory.
     */
    private String recordScreenPath;

    /**
     * Assigned on each tap before the confirmation dialog opens. The only way to reach
     * sendShareResRequest, which reads its gid, goes through that tap.
     */
    private Member selectStu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_res_share_stu);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        WindowManager.LayoutParams params=getWindow().getAttributes();
        // The window is half the screen width by 90% of its height. A 1280 by 800 screen yields a
        // 640 by 720 window.
        params.width= (int) (size.x * 0.5);
        params.height= (int) (size.y * 0.9);
        getWindow().setAttributes(params);

        backBtn = (Button) findViewById(R.id.c_res_share_stu_back_btn);

        titleTextView = (TextView) findViewById(R.id.c_res_share_stu_title);
        recyclerView = (RecyclerView) findViewById(R.id.c_res_share_stu_recycler);

        KMButton.setPressDrawLeftState(backBtn, R.mipmap.bt_leftarrow_blue, R.mipmap.bt_leftarrow_whiteblue);

        initData();
    }

    private void initData()
    {
        resName = getIntent().getStringExtra("res_name");
        // The category defaults to 0 when the extra is absent.
        shareResCategory = EResShareCategory.valueOf(getIntent().getIntExtra("share_res_category", 0));
        imgPath = getIntent().getStringExtra("img_path");
        text = getIntent().getStringExtra("text");
        audioPath = getIntent().getStringExtra("audio_path");
        videoPath = getIntent().getStringExtra("video_path");
        recordScreenPath = getIntent().getStringExtra("screen_record_path");

        titleTextView.setText("分享给同学");

        initRecyclerView();

        initBtnAction();
    }

    private void initRecyclerView()
    {
        // Students come from the class held by the shared CRoomDataManager, and that list is
        // handed straight to the adapter.
        stuListAdapter = new ShareStuListAdapter(CRoomDataManager.getInstance().curZCClass.studentList);
        stuListAdapter.setOnShareStuClickListener(new ShareStuListAdapter.OnShareStuClickListener() {
            @Override
            public void onItemClick(View v, int position, Member student) {
                selectStu = student;

                String tips = "分享给 " + student.realName;
                final SweetAlertDialog alertDialog = new SweetAlertDialog(CResShareStuActivity.this, SweetAlertDialog.WARNING_TYPE);
                alertDialog.setTitleText("确定分享?");
                alertDialog.setContentText(tips);
                alertDialog.setConfirmText("分享");
                alertDialog.setCancelText("取消");
                alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // The request and its progress dialog start before the confirmation is
                        // dismissed.
                        sendShareResRequest();

                        alertDialog.dismiss();
                    }
                });
                alertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });

        // A plain seven-column grid with no span lookup, so each student fills one cell.
        recyclerView.setLayoutManager(new GridLayoutManager(this,7));
        recyclerView.setAdapter(stuListAdapter);
    }

    private void initBtnAction()
    {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void sendShareResRequest()
    {
        final SweetAlertDialog dialog = KMAlertDialog.showProgressSweetDialog(CResShareStuActivity.this, "正在分享...");

        // content stays null for a category that is not handled below.
        String content = null;
        switch (shareResCategory) {
            case Image:
                content = imgPath;
                break;
            case Audio:
                content = audioPath;
                break;
            case MicroVideo:
                content = videoPath;
                break;
            case TextMemo:
                content = text;
                break;
            case RecordScreen:
                content = recordScreenPath;
                break;
        }
        // The SingleUser share type is sent with the tapped student's gid as the target.
        ShareResHttpManager.shareRes(shareResCategory, content, resName, EResShareType.SingleUser, selectStu.gid, new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement resultObject, Gson gson) {
                KMAlertDialog.updateAndDismissSweetDialog(dialog, "分享成功", null, 2, 500);
                // The Handler binds to the calling thread's looper, so onSuccess must run on a
                // looper thread. The 500 ms delay matches the value given to the dialog update
                // before the screen finishes.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        CResShareStuActivity.this.setResult(RESULT_OK);
                        finish();
                    }
                }, 500);
            }

            @Override
            public void onFailed(int errorCode, int statusCode, String errorMsg) {
                // Only the dialog changes on failure; no result is set and the student list
                // remains usable.
                KMAlertDialog.updateAndDismissSweetDialog(dialog, "分享失败", "请检查网络后重试", 1, 1000);
            }
        });
    }

}
