/*
 * Shows one user's answer history for an exam paper. The paper comes in as a Parcelable extra, and
 * the answer records are fetched over HTTP 300 ms after creation. The first record returned is
 * then shown as a total score, total time and a six-column grid of per-exercise results. The title
 * button opens a popup list of every record, and picking one redraws the screen for that record. A
 * grid cell's analysis button opens EPAnsExInfoActivity for that exercise.
 */
package com.zc.szoomclass.UI.Exercise.Statistic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.zc.kmkit.KMButton;
import com.zc.kmkit.KMLoadingView;
import com.zc.kmkit.util.KMDate;
import com.zc.kmkit.util.KMDisplayUtil;
import com.zc.szoomclass.Adapter.EPAnsResultExListAdapter;
import com.zc.szoomclass.DataManager.DataModel.EAnswer;
import com.zc.szoomclass.DataManager.DataModel.EPaperAnswer;
import com.zc.szoomclass.DataManager.DataModel.ExamPaper;
import com.zc.szoomclass.DataManager.DataModel.Exercise;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.Network.HTTPMethod.ZCHttpResponseHandler;
import com.zc.szoomclass.Network.HTTPMethod.ZCRestClient;
import com.zc.szoomclass.R;

import java.util.ArrayList;
import java.util.List;

public class EPAnsResultActivity extends Activity {

    private RelativeLayout rootView;
    private Button backBtn;
    private Button titleBtn;
    private TextView scoreTextView;
    private PopupWindow epAnsListPopWindow;
    private EPAnsResultListView epAnsListView;
    private RecyclerView recyclerView;
    private EPAnsResultExListAdapter eAnsListAdapter;
    private KMLoadingView loadingView;

    private ExamPaper ePaper;
    /**
     * Every fetched answer record; the same list instance is handed to the popup list view when it
     * is built.
     */
    private List<EPaperAnswer> epAnsList;
    /**
     * Per-exercise answers of the record on screen. The grid adapter holds this same instance, so
     * it is cleared and refilled in place rather than replaced.
     */
    private List<EAnswer> curEAnsList;
    private EPaperAnswer curEPaperAns;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ep_ans_result);

        rootView = findViewById(R.id.ep_ans_result_root);
        backBtn = findViewById(R.id.ep_ans_result_back_btn);
        titleBtn = findViewById(R.id.ep_ans_result_bar_title_btn);
        scoreTextView = findViewById(R.id.ep_ans_result_score);
        recyclerView = findViewById(R.id.ep_ans_result_ex_recycler);

        KMButton.setPressDrawLeftState(backBtn, R.mipmap.bt_leftarrow_blue, R.mipmap.bt_leftarrow_whiteblue);
        KMButton.setPressTextColorState(titleBtn, R.color.colorBlueGreen, R.color.LightGray);

        // Runs after every view is found, because the adapter setup and click wiring below use
        // those views.
        initData();
    }

    private void initData() {
        ePaper = getIntent().getParcelableExtra("exam_paper");
        epAnsList = new ArrayList<>();
        curEAnsList = new ArrayList<>();
        loadingView = new KMLoadingView(this,null);

        initExAnsRecyclerView();

        addBtnAction();

        // The fetch is posted to run 300 ms later on this Handler's thread (the main thread here),
        // rather than inside onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadEPaperAnsResultList();
            }
        }, 300);
    }

    private void addBtnAction() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popEPaperAnsListView(v);
            }
        });
    }

    private void initExAnsRecyclerView() {
        eAnsListAdapter = new EPAnsResultExListAdapter(this,ePaper,curEAnsList);
        eAnsListAdapter.setOnEPAnsResultExListItemClickListener(new EPAnsResultExListAdapter.OnEPAnsResultExListItemClickListener() {
            @Override
            public void onAnalysisBtnClick(View v, int position, Exercise exercise) {
                // Finds the answer for the clicked exercise by gid; if none matches, curEAns stays
                // null and null is passed as the "e_ans" extra.
                EAnswer curEAns = null;
                for (EAnswer eAnswer : curEAnsList) {
                    if (eAnswer.exerciseGid.equals(exercise.gid)) {
                        curEAns = eAnswer;
                        break;
                    }
                }

                Intent intent = new Intent();
                intent.putExtra("exercise", exercise);
                intent.putExtra("e_ans", curEAns);
                intent.putExtra("e_index", position);
                intent.setClass(EPAnsResultActivity.this, EPAnsExInfoActivity.class);
                startActivity(intent);
            }
        });

        recyclerView.setLayoutManager(new GridLayoutManager(this, 6));
        recyclerView.setAdapter(eAnsListAdapter);
    }

    /**
     * Queries the answer history for this paper and the logged-in account while a loading overlay
     * covers the root view. On failure it only removes the overlay, so the screen stays empty.
     */
    private void loadEPaperAnsResultList() {
        RequestParams params = new RequestParams();
        params.add("testpaper_gid",ePaper.gid);
        params.add("user_gid", DataContainer.accountGid());

        loadingView.showInViewGroup(rootView,"正在获取答题历史...");

        ZCRestClient.zcGet("Testpaper/GetAnswerHistory", params, new ZCHttpResponseHandler(){
            @Override
            public void onSuccess(JsonElement result, Gson gson) {
                loadingView.hideInViewGroup(rootView);

                List<EPaperAnswer> list = gson.fromJson(result,new TypeToken<List<EPaperAnswer>>(){}.getType());
                for (EPaperAnswer epAns : list) {
                    // Each parsed record runs handleProperty before anything reads it.
                    epAns.handleProperty();
                }
                // An empty history adds nothing and leaves the score, title and grid untouched.
                if (list.size() > 0) {
                    epAnsList.addAll(list);

                    for (EPaperAnswer ans : list) {
                        for (EAnswer eAns : ans.eAnsList) {
                            eAns.filterChoiceAndBlankAns();
                        }
                    }

                    // The first record in the server's order is the one shown initially.
                    updateEPaperAnsResultState(list.get(0));
                }
            }

            @Override
            public void onFailed(int statusCode, int errorCode, String errorMsg) {
                loadingView.hideInViewGroup(rootView);
            }
        });
    }

    /**
     * Shared by the initial load and the popup: it swaps the answers the grid reads, then
     * retitles, rescores and redraws.
     */
    private void updateEPaperAnsResultState(EPaperAnswer ans) {
        curEPaperAns = ans;

        curEAnsList.clear();
        curEAnsList.addAll(curEPaperAns.eAnsList);

        titleBtn.setText(ans.createDate + " 答题详情");

        updateTotalScore(curEPaperAns);

        eAnsListAdapter.notifyDataSetChanged();
    }

    /**
     * Adds the full marks of each answered exercise to total and the earned marks to curTotal.
     * Only answers whose exerciseGid matches an exercise in ePaper.exerciseList count. The text
     * shows the earned score, not the total.
     */
    private void updateTotalScore(EPaperAnswer ans) {
        float total = 0;
        float curTotal = 0;
        for (EAnswer eAns : ans.eAnsList) {
            Exercise curEx = null;
            // An answer whose exerciseGid matches no exercise in ePaper.exerciseList is skipped.
            for (Exercise ex : ePaper.exerciseList) {
                if (ex.gid.equals(eAns.exerciseGid)) {
                    curEx = ex;
                    break;
                }
            }
            if (curEx == null) {
                continue;
            }
            total += curEx.score;
            curTotal += eAns.ansScoreWithExercise(curEx);
        }
        String totalStr;
        String curTotalStr;
        // The earned score is shown only when the summed full marks exceed 1, otherwise "无". For
        // example, curTotal 86.0 prints "86分", while 86.5 prints "86.5分".
        if (total > 1) {
            if (curTotal == (int)curTotal) {
                curTotalStr = String.format("%.0f分", curTotal);
            }
            else {
                curTotalStr = String.format("%.1f分", curTotal);
            }
            totalStr = curTotalStr;
        }
        else {
            totalStr = "无";
        }
        scoreTextView.setText("答卷总评: " + totalStr + "   总用时: " + KMDate.formatSecondsToDHMS(ans.spendTime));
    }

    /**
     * The list view and the popup window are built once and reused on later taps. The popup is
     * 400dp wide, 450dp tall and focusable.
     */
    private void popEPaperAnsListView(View anchorView) {
        if (epAnsListView == null) {
            epAnsListView = new EPAnsResultListView(this,epAnsList, null);
            epAnsListView.setOnEPaperAnsClickListener(new EPAnsResultListView.OnEPaperAnsClickListener() {
                @Override
                public void onItemClick(View v, int position, EPaperAnswer ans) {
                    // Picking a record redraws the main screen for it, then closes the popup.
                    updateEPaperAnsResultState(ans);
                    epAnsListPopWindow.dismiss();
                }
            });
        }
        if (epAnsListPopWindow == null) {
            epAnsListPopWindow = new PopupWindow(epAnsListView, KMDisplayUtil.dp2px(this,400),KMDisplayUtil.dp2px(this,450),true);
            epAnsListPopWindow.setTouchable(true);
        }
        epAnsListPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.draw_tool_pop_bg));
        // The x offset centres the 400dp popup under the anchor. For example, a 200dp-wide button
        // gives (200 − 400) / 2 = −100dp, and the popup sits 10dp below it.
        epAnsListPopWindow.showAsDropDown(anchorView,(anchorView.getMeasuredWidth() - KMDisplayUtil.dp2px(this,400)) / 2, KMDisplayUtil.dp2px(this,10));
    }
}
