/*
 * Shows one vote: it loads the vote's options from the server, then the current user's earlier
 * answers, and then either locks the option view on those answers or shows the commit button. Each
 * step in onCreate, initData, getVoteDetail, setChoiceOptionList and getVoteAnswers starts the
 * next, the network steps from their success callbacks. On commit, the activity pulls the view's
 * selection through SelectListener and posts it as a comma-joined id string with the vote,
 * resource and user ids. selectedAnswerIdList is shared state: first the activity's own list
 * filled from past answers, later the view's live selection list.
 */
package com.zc.szoomclass.UI.Vote;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.zc.kmkit.KMAlertDialog;
import com.zc.kmkit.util.CustomDialog;
import com.zc.szoomclass.DataManager.DataModel.OptionAnswers;
import com.zc.szoomclass.DataManager.DataModel.Vote;
import com.zc.szoomclass.DataManager.DataModel.VoteInfo;
import com.zc.szoomclass.DataManager.Manager.ZCSharedPreferences;
import com.zc.szoomclass.Network.HTTPMethod.ZCHttpResponseHandler;
import com.zc.szoomclass.Network.HTTPMethod.ZCRestClient;
import com.zc.szoomclass.R;

import java.util.ArrayList;
import java.util.List;

public class VoteDetailActivity extends Activity {

    public RelativeLayout voteRootView;

    /**
     * Read from the "VOTE" extra; when it is absent nothing is loaded and the title stays unset.
     */
    private VoteInfo voteInfo;
    public TextView titleTv;

    public TextView ruleTv;
    public VoteChoiceOptionView voteChoiceOptionView;
    public Button voteCommitBtn;
    public Handler handler;//提交成功后的弹框时间用

    /**
     * Parsed from the Vote/Detail response; null until that request succeeds.
     */
    private Vote voteModel;

    //选中的答案id列表
    public List<String> selectedAnswerIdList;
    public String userId;

    /**
     * Replaced by each successful getVoteAnswers.
     */
    public List<OptionAnswers> optionAnswers;

    /**
     * Sent as publish_gid both when looking up answers and when submitting.
     */
    public String resourceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_vote_detail);

        this.voteInfo = (VoteInfo)getIntent().getParcelableExtra("VOTE");
        //资源id
        this.resourceId = getIntent().getStringExtra("RESID");
        initData();
    }

    public void initData() {

        this.voteRootView = (RelativeLayout) findViewById(R.id.voteRootView);

        this.titleTv = (TextView) findViewById(R.id.title_tv);

        this.ruleTv = (TextView) findViewById(R.id.rule_tv);

        this.voteCommitBtn = (Button) findViewById(R.id.voteCommitBtn);

        this.voteChoiceOptionView = (VoteChoiceOptionView) findViewById(R.id.voteChoiceView);
        // Stays hidden until the DataVoteListener below reports that the rows are built.
        this.voteChoiceOptionView.setVisibility(View.GONE);

        selectedAnswerIdList = new ArrayList<>();

        if (voteInfo != null) {
            this.titleTv.setText(this.voteInfo.name);

            getVoteDetail();
        }

        voteChoiceOptionView.setListener(new VoteChoiceOptionView.DataVoteListener() {
            @Override
            public void didVoteOptionView() {
                // voteModel is already set here, because getVoteDetail assigns it before calling
                // setChoiceOptionList, which fires this callback.
                ruleTv.setText("每人最多可投" + voteModel.maxNum + "个");

                voteChoiceOptionView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void getVoteDetail() {
        RequestParams params = new RequestParams();
        params.add("gid", voteInfo.gid);

        ZCRestClient.zcGet("Vote/Detail", params, new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement response, Gson gson) {

                voteModel = gson.fromJson(response, Vote.class);
                // Answers are fetched only after the rows exist, so setDisableSelect has buttons
                // to repaint.
                voteChoiceOptionView.setChoiceOptionList(voteModel);

                //获取投票数据
                getVoteAnswers();
            }

            @Override
            public void onFailed(int statusCode, int errorType, String errorMessage) {

                String resultStr;
                // errorType 0 picks the first message and any other value picks the network-retry
                // one; 1000 is passed as the dialog's display time.
                if (errorType == 0) {
                    resultStr = "数据获取到";
                }
                else {
                    resultStr = "数据获取失败,请检查网络后重试";
                }

                new KMAlertDialog().showSweetErrorDialog(VoteDetailActivity.this, resultStr, 1000);

            }
        });
    }

    public void OnClick(View view) {
        switch (view.getId())
        {
            case R.id.voteCommitBtn:
                //提交选择的列表中的选项id,给个转存

                voteChoiceOptionView.setSelectListener(new VoteChoiceOptionView.SelectListener() {
                    @Override
                    public void transportOptionList(List<String> selectOptionList) {
                        //提交时的列表
                        selectedAnswerIdList = selectOptionList;
                    }
                });
                // setSelectListener calls back at once, so at this check selectedAnswerIdList is
                // the view's own selection list; an empty selection shows a prompt instead of
                // submitting.
                if (!selectedAnswerIdList.isEmpty()) {
                    Commit();
                }
                else {
                    ShowDialog("您还没有选择一个投票项呢。");
                }
                break;
            case R.id.voteTopBarBackBtn:

                this.finish();
                break;

        }
    }

    public void Commit() {

        RequestParams params = new RequestParams();
        params.add("vote_gid", this.voteModel.gid);
        params.add("publish_gid",resourceId);
        this.userId = getUserId_2();
        // Without a stored user id nothing is sent and no message is shown.
        if (userId != null) {
            params.add("user_gid", userId);
            int index = 0;

            StringBuilder ids = new StringBuilder();

            // Joins the ids with commas and no trailing comma: index runs from 1 to size, so only
            // the last id is appended bare, and ["a","b","c"] becomes "a,b,c".
            for (String optionId : selectedAnswerIdList) {
                index++;
                //处理为以,号分隔的多个值
                if (index < selectedAnswerIdList.size()) {
                    String str = optionId + ",";
                    ids.append(str);
                }
                else {
                    ids.append(optionId);
                }
            }
            params.add("option_gids",ids.toString());

            ZCRestClient.zcPost("Vote/SubmitAnswer", params, new ZCHttpResponseHandler() {
                @Override
                public void onSuccess(JsonElement response, Gson gson) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(VoteDetailActivity.this);
                    builder.setTitle("提示");
                    builder.setIcon(R.mipmap.ico_flower30x30);
                    builder.setMessage("您的投票已经提交啦!");

                    //创建Dialog的对象
                    final Dialog dialog1 = builder.create();
                    //显示Dialog
                    dialog1.show();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            dialog1.dismiss();
                        }
                    };
                    // A new Handler is created on each success and closes the success dialog after
                    // 3000 ms.
                    handler = new Handler();
                    handler.postDelayed(runnable,3000);

                    Log.e("success", "投票已发送");
                    // Hides the commit button and blocks further clicks while the chosen options
                    // stay highlighted.
                    voteCommitBtn.setVisibility(View.GONE);

                    //不可点击
                    voteChoiceOptionView.isClick(true);
                }

                @Override
                public void onFailed(int statusCode, int errorType, String errorMessage) {
                    String resultStr;
                    if (errorType == 0) {
                        resultStr = "您的投票已经提交";
                    }
                    else {
                        resultStr = "投票提交失败,请检查网络后重试";
                    }
                    Log.e("commit",resultStr);

                    new KMAlertDialog().showSweetErrorDialog(VoteDetailActivity.this, resultStr, 1000);
                }
            });
            }
    }

    /**
     * Reads the id from the shared preferences under "UserDefault_UserId" and returns null, with a
     * log line, when it is absent.
     */
    public String getUserId_2() {
        SharedPreferences preferences = ZCSharedPreferences.getInstance().preferences;
        String userId = preferences.getString("UserDefault_UserId", null);
        if (userId != null) {
            return userId;
        }
        else {
            Log.e("USER","没获取到当前用户数据");
        }
        return null;
    }

    public void ShowDialog(String content) {
        CustomDialog.Builder builder=new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setIcon(R.mipmap.ico_flower30x30);
        builder.setMessage(content);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        //创建Dialog的对象
        Dialog dialog = builder.create();
        //显示Dialog
        dialog.show();
    }

    public void getVoteAnswers() {

        RequestParams params = new RequestParams();
        params.add("user_gid", getUserId_2());
        params.add("publish_gid", this.resourceId);

        ZCRestClient.zcGet("Vote/AnsForStu", params, new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement response, Gson gson) {

                Gson gson2 = new Gson();

                optionAnswers = gson2.fromJson(response,
                        new TypeToken<List<OptionAnswers>>(){}.getType());

                // Cleared before refilling, so repeated loads do not pile up ids.
                selectedAnswerIdList.clear();

                for (OptionAnswers optionAnswer : optionAnswers) {
                    String optionIdsStr = optionAnswer.ansoption_gids;
                    // Each record holds comma-separated ids, so "a,b" adds "a" and "b"; ids from
                    // all records are merged in order.
                    String[] optionIds = optionIdsStr.split(",");

                    for (String optionId : optionIds) {
                        selectedAnswerIdList.add(optionId);
                    }

                }

                if (!selectedAnswerIdList.isEmpty()) {
                    //提交按钮不可见
                    voteCommitBtn.setVisibility(View.GONE);

                    // The view copies these ids and ignores clicks from then on, so an earlier
                    // answer is shown but cannot be changed.
                    voteChoiceOptionView.setDisableSelect(true, selectedAnswerIdList);
                }
                else {
                    //提交按钮可见
                    voteCommitBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailed(int statusCode, int errorType, String errorMessage) {

                // On failure only a log line is written; the commit button's visibility is left as
                // it was.
                Log.e("error", "获取是否投票的数据失败!");
            }
        });
    }

}
