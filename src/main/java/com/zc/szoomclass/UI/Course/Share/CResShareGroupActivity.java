/*
 * Shows the current course's groups in a grid and shares one resource to the group the user
 * confirms. onCreate sizes the window, binds the views and then calls initData, which reads the
 * resource description from the launching intent and wires the list and the back button. Tapping a
 * group stores it in selectGroup and opens a confirmation dialog. Confirming calls
 * sendShareResRequest, which picks the content that matches the category and posts it with the
 * group's gid. Success returns RESULT_OK to the caller and closes the window shortly after, while
 * failure only reports the error and leaves the list open for another try.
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
import com.truizlop.sectionedrecyclerview.SectionedSpanSizeLookup;
import com.zc.kmkit.KMAlertDialog;
import com.zc.kmkit.KMButton;
import com.zc.sweetdialog.SweetAlertDialog;
import com.zc.szoomclass.Adapter.ShareGroupListAdapter;
import com.zc.szoomclass.DataManager.DataModel.Group;
import com.zc.szoomclass.DataManager.Manager.CRoomDataManager;
import com.zc.szoomclass.Enum.EResShareCategory;
import com.zc.szoomclass.Enum.EResShareType;
import com.zc.szoomclass.Network.HTTPMethod.ShareResHttpManager;
import com.zc.szoomclass.Network.HTTPMethod.ZCHttpResponseHandler;
import com.zc.szoomclass.R;

public class CResShareGroupActivity extends Activity {

    private Button backBtn;

    private TextView titleTextView;
    private RecyclerView recyclerView;

    private ShareGroupListAdapter groupListAdapter;

    /**
     * Filled once from intent extras in initData. Each share sends only one of imgPath, text,
     * audioPath, videoPath and recordScreenPath, picked by shareResCategory.
     */
    private String resName;
    private EResShareCategory shareResCategory;
    private String imgPath;
    private String text;
    private String audioPath;
    private String videoPath;
    private String recordScreenPath;

    /**
     * Set by the group click listener before the dialog appears, so sendShareResRequest can read
     * its gid when the user confirms. It stays null until the first tap.
     */
    private Group selectGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_res_share_group);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        WindowManager.LayoutParams params=getWindow().getAttributes();
        // The window takes half the screen width and 90% of its height in pixels, truncated by the
        // int cast. For example, a 1920 by 1080 display gives a 960 by 972 window.
        params.width= (int) (size.x * 0.5);
        params.height= (int) (size.y * 0.9);
        getWindow().setAttributes(params);

        backBtn = (Button) findViewById(R.id.c_res_share_group_back_btn);

        titleTextView = (TextView) findViewById(R.id.c_res_share_group_title);
        recyclerView = (RecyclerView) findViewById(R.id.c_res_share_group_recycler);

        KMButton.setPressDrawLeftState(backBtn, R.mipmap.bt_leftarrow_blue, R.mipmap.bt_leftarrow_whiteblue);

        // initData runs last because it writes to titleTextView and sets up recyclerView and
        // backBtn, which must already be found by then.
        initData();
    }

    private void initData()
    {
        resName = getIntent().getStringExtra("res_name");
        // A missing extra falls back to 0 before it is turned into an EResShareCategory.
        shareResCategory = EResShareCategory.valueOf(getIntent().getIntExtra("share_res_category", 0));
        imgPath = getIntent().getStringExtra("img_path");
        text = getIntent().getStringExtra("text");
        audioPath = getIntent().getStringExtra("audio_path");
        videoPath = getIntent().getStringExtra("video_path");
        recordScreenPath = getIntent().getStringExtra("screen_record_path");

        titleTextView.setText("分享到小组");

        initRecyclerView();

        initBtnAction();
    }

    private void initRecyclerView()
    {
        // The grid shows the group list held by the shared CRoomDataManager, together with its
        // current course.
        groupListAdapter = new ShareGroupListAdapter(this, CRoomDataManager.getInstance().groupActivityList, CRoomDataManager.getInstance().getCurCourse());
        groupListAdapter.setOnGroupClickListener(new ShareGroupListAdapter.OnGroupClickListener() {
            @Override
            public void onItemClick(View v, final Group group) {
                selectGroup = group;

                String tips = "分享到 " + group.name;
                final SweetAlertDialog alertDialog = new SweetAlertDialog(CResShareGroupActivity.this, SweetAlertDialog.WARNING_TYPE);
                alertDialog.setTitleText("确定分享?");
                alertDialog.setContentText(tips);
                alertDialog.setConfirmText("分享");
                alertDialog.setCancelText("取消");
                alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // The progress dialog for the request opens before this confirmation
                        // dialog is dismissed.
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

        GridLayoutManager layoutManager = new GridLayoutManager(this,4);
        // The sectioned span lookup lets section header rows fill the whole width of the 4-column
        // grid, while each group takes one cell.
        SectionedSpanSizeLookup manager = new SectionedSpanSizeLookup(groupListAdapter,layoutManager);
        layoutManager.setSpanSizeLookup(manager);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(groupListAdapter);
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
        final SweetAlertDialog dialog = KMAlertDialog.showProgressSweetDialog(CResShareGroupActivity.this, "正在分享...");

        // content stays null if the category matches none of the cases below, and that null is
        // then passed on to the request.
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
        // The Group share type is paired with the selected group's gid as the target.
        ShareResHttpManager.shareRes(shareResCategory, content, resName, EResShareType.Group, selectGroup.gid,
                new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement resultObject, Gson gson) {
                KMAlertDialog.updateAndDismissSweetDialog(dialog, "分享成功", null, 2, 500);
                // new Handler() binds to the looper of the calling thread, so this relies on
                // onSuccess running on a looper thread such as the main thread. Finishing is
                // deferred by the same 500 ms that is passed to the dialog update.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        CResShareGroupActivity.this.setResult(RESULT_OK);
                        finish();
                    }
                }, 500);
            }

            @Override
            public void onFailed(int errorCode, int statusCode, String errorMsg) {
                // No result is set and the activity stays open, so the user can pick a group
                // again.
                KMAlertDialog.updateAndDismissSweetDialog(dialog, "分享失败", "请检查网络后重试", 1, 1000);
            }
        });
    }

}
