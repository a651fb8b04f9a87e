/*
 * Lists the test papers published for the student in a two-column grid with pull-down refresh and
 * load-more, filtered by the grade and subject picked in a header selection view. The filter
 * starts from GSSelectedManager's shared selection. Each grade or subject change scrolls back to
 * the top and reloads from index zero, while load-more continues from the current list size. Pages
 * of 20 from TestPaper/ListForStu fill tpPublishList, which the adapter reads directly. Scrolling
 * past the header's height pins a compact GSToolBar under the top line, and tapping that bar
 * scrolls back to the top.
 */
package com.zc.szoomclass.UI.Exercise.Root;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.zc.kmkit.KMAlertDialog;
import com.zc.kmkit.KMButton;
import com.zc.kmkit.KMLoadingView;
import com.zc.szoomclass.Adapter.TPPubListAdapter;
import com.zc.szoomclass.DataManager.DataModel.Grade;
import com.zc.szoomclass.DataManager.DataModel.Subject;
import com.zc.szoomclass.DataManager.DataModel.TPPublish;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.DataManager.Manager.GSSelectedManager;
import com.zc.szoomclass.Network.HTTPMethod.ZCHttpResponseHandler;
import com.zc.szoomclass.Network.HTTPMethod.ZCRestClient;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Exercise.ExamPaperActivity;
import com.zc.szoomclass.UI.KCourse.GSSelectionView;
import com.zc.szoomclass.UI.KCourse.GSToolBar;

import java.util.ArrayList;
import java.util.List;

import space.sye.z.library.RefreshRecyclerView;
import space.sye.z.library.adapter.RefreshRecyclerViewAdapter;
import space.sye.z.library.listener.OnBothRefreshListener;
import space.sye.z.library.manager.RecyclerMode;
import space.sye.z.library.manager.RecyclerViewManager;

public class ExerciseRootActivity extends Activity {
    //UI
    private RelativeLayout rootView;
    private Button backBtn;
    private GSSelectionView gsSelectionView;
    private GSToolBar gsBar;
    private RefreshRecyclerView recyclerView;

    //var
    Grade selectGrade;
    Subject selectSubject;

    private KMLoadingView loadingView;

    /**
     * The adapter is built on this same instance, so it is cleared and refilled in place and never
     * reassigned.
     */
    private List<TPPublish> tpPublishList;
    private TPPubListAdapter tpPubListAdapter;
    /**
     * Running sum of vertical scroll deltas (dy, despite the name), used as the distance from the
     * top. Scrolling by its negation returns the grid to the start.
     */
    private int scrollDX;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_exercise_root);

        rootView = (RelativeLayout)findViewById(R.id.ex_root_layout);
        backBtn = (Button)findViewById(R.id.ex_root_back_btn);
        recyclerView = (RefreshRecyclerView)findViewById(R.id.ex_root_recyclerView);

        KMButton.setPressDrawLeftState(backBtn, R.mipmap.bt_leftarrow_blue, R.mipmap.bt_leftarrow_whiteblue);

        initData();
    }

    /**
     * Order matters: the filter fields are read first so the header shows them and the first load
     * uses them, and the selection view must exist before initCourseRecyclerView adds it as the
     * header.
     */
    public void initData(){
        tpPublishList = new ArrayList<>();

        this.selectGrade = GSSelectedManager.getInstance().selectedGrade;
        this.selectSubject = GSSelectedManager.getInstance().selectedSubject;

        this.loadingView = new KMLoadingView(this, null);

        this.initSelectionView();
        this.initCourseRecyclerView();

        this.addBtnAction();

        // The first page is a clearing load, so the full-screen loading view is shown.
        loadTPPublishData(0,true);
    }

    //筛选年级科目
    private void initSelectionView() {
        // The header offers every grade/subject combination supplied by DataContainer.
        this.gsSelectionView = new GSSelectionView(this, null, DataContainer.gradeSubjects());
        this.gsSelectionView.setOnGSCClickListener(gsListener);
        this.gsSelectionView.updateSelectGradeSubject(selectGrade, selectSubject);
    }

    private void initCourseRecyclerView() {
        this.tpPubListAdapter = new TPPubListAdapter(tpPublishList);

        // BOTH mode enables pull-down refresh and load-more, and the selection view is attached as
        // a header.
        RecyclerViewManager.with(tpPubListAdapter, new GridLayoutManager(this, 2)).setMode(RecyclerMode.BOTH)
            .addHeaderView(gsSelectionView)
            .setOnBothRefreshListener(new OnBothRefreshListener() {
                @Override
                public void onPullDown() {
                    loadTPPublishData(0, true);
                }
                @Override
                public void onLoadMore() {
                    // The offset equals the count already loaded. For example, after two full
                    // pages of 20 the next request asks for start_index 40.
                    loadTPPublishData(tpPublishList.size(), false);
                }
            })
            .setOnItemClickListener(new RefreshRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
                    // The size check ignores positions with no backing item instead of indexing
                    // past the list.
                    if (position < tpPublishList.size()) {
                        //显示
                        Intent intent = new Intent();
                        // The selected paper is handed to ExamPaperActivity as a Parcelable under
                        // tp_publish.
                        intent.putExtra("tp_publish", (Parcelable) tpPublishList.get(position));
                        intent.setClass(ExerciseRootActivity.this, ExamPaperActivity.class);
                        ExerciseRootActivity.this.startActivity(intent);
                    }
                }
            })
            .into(recyclerView,this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example: with a header 300 px tall, scrolling down 320 px makes scrollDX 320 and
                // adds the bar. Scrolling back up 40 px brings it to 280 and removes the bar.
                scrollDX += dy;
                if (scrollDX > gsSelectionView.getMeasuredHeight()) {
                    // This runs on every scroll event, and adding a view that already has a parent
                    // throws, so the bar is only added when it is detached.
                    if (gsBar==null || gsBar.getParent()==null)
                        addGSBar();
                }
                else {
                    removeGSBar();
                }
            }
        });
    }

    //-------------------------------事件action------------------------------------
    public void addBtnAction() {
        this.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExerciseRootActivity.this.finish();
            }
        });
    }

    //------------------------------网络请求----------------------------------
    //获取试卷数据
    private void loadTPPublishData(int startIdx, boolean isClear){
        // Only full reloads show the blocking loading view, and load-more requests do not.
        if (isClear) {
            this.loadingView.showInViewGroup(rootView,"正在获取试卷...");
        }

        RequestParams params = new RequestParams();
        params.add("user_gid", DataContainer.accountGid());
        params.put("start_index",startIdx);
        params.put("count", 20);
        if (this.selectGrade!=null)
            params.put("gradeid",this.selectGrade.id);
        if (this.selectSubject!=null)
            params.add("subject_gid", this.selectSubject.gid);

        // Snapshot the filter at request time so the callback can compare it with the filter that
        // is current when the response arrives.
        final Grade requestGrade = this.selectGrade;
        final Subject requestSubject = this.selectSubject;
        ZCRestClient.zcGet("TestPaper/ListForStu", params, new ZCHttpResponseHandler(){

            @Override
            public void onSuccess(JsonElement response, Gson gson){
                // A response for a filter that is no longer selected is dropped.
                if (requestGrade != selectGrade || requestSubject != selectSubject) {
                    return;
                }
                List<TPPublish> tpPublishes = gson.fromJson(response, new TypeToken<List<TPPublish>>(){}.getType());

                for (TPPublish tp : tpPublishes) {
                    tp.handleProperty();
                }

                // Clearing happens only on full reloads and only after the new page has parsed, so
                // the old items stay until they are replaced. Load-more appends instead.
                if (isClear) {
                    ExerciseRootActivity.this.loadingView.hideInViewGroup(rootView);
                    tpPublishList.clear();
                }
                tpPublishList.addAll(tpPublishes);

                // Called on both the success and failure paths so the refresh state ends either
                // way.
                ExerciseRootActivity.this.recyclerView.onRefreshCompleted();
                tpPubListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int errCode, int statusCode, String message) {
                // Mirrors the success path: the loading view was only shown for clearing loads.
                if (isClear) {
                    ExerciseRootActivity.this.loadingView.hideInViewGroup(rootView);
                }

                ExerciseRootActivity.this.recyclerView.onRefreshCompleted();

                KMAlertDialog tipDialog = new KMAlertDialog();
                tipDialog.showSweetErrorDialog(ExerciseRootActivity.this, "加载失败", "请刷新后重试", 1000L);
            }
        });
    }

    //----------------------GSSelectionView回调方法-----------------------
    GSSelectionView.OnGSCClickListener gsListener = new GSSelectionView.OnGSCClickListener() {
        @Override
        public void onGradeClick(Grade grade, GSSelectionView gscView) {
            // Scrolls up by the accumulated distance so the grid is back at the top before the new
            // first page arrives.
            recyclerView.real().scrollBy(0, -scrollDX);
            ExerciseRootActivity.this.selectGrade = grade;
            loadTPPublishData(0,true);
        }

        @Override
        public void onSubjectClick(Subject subject, GSSelectionView gscView) {
            recyclerView.real().scrollBy(0, -scrollDX);
            ExerciseRootActivity.this.selectSubject = subject;
            loadTPPublishData(0,true);
        }
    };

    //------------------------GSBar回调方法---------------------------
    private void addGSBar() {
        // The bar is built once and reused, and later calls only refresh its title and re-attach
        // it.
        if (gsBar==null) {
            gsBar = new GSToolBar(this,null);
            gsBar.setOnGSCTooBarClickListener(gsBarListener);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0,0,0,0);
            // The bar is placed just below the top line inside the root RelativeLayout.
            params.addRule(RelativeLayout.BELOW, R.id.ex_root_top_line);
            gsBar.setLayoutParams(params);
        }
        // The title is refreshed on every attach so it reflects a filter chosen since the bar was
        // last shown.
        gsBar.updateBarTitle(selectGrade, selectSubject);
        rootView.addView(gsBar);
    }

    private void removeGSBar(){
        if (gsBar!=null && gsBar.getParent()!=null)
            rootView.removeView(gsBar);
    }

    GSToolBar.OnGSCTooBarClickListener gsBarListener = new GSToolBar.OnGSCTooBarClickListener() {
        @Override
        public void onGSCBarClick() {
            // Scrolling back to the top makes onScrolled drop scrollDX below the header height,
            // which removes this bar.
            recyclerView.real().scrollBy(0, -scrollDX);
        }
    };

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
