/*
 * Lists reading books in a four-column grid below a grade, subject and book-type selection header,
 * loading them from the server one page at a time. Selection clicks, pull-down and load-more each
 * reset or advance startIndex and isReflesh, then call loadBookData. That method builds request
 * parameters from the current selection and book type and sends a GET. Its callbacks ignore any
 * response that is not from the latest request; on success they replace the list when isReflesh is
 * set and append otherwise. Tapping a book opens PageViewActivity with that item's model.
 */
package com.talnodex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.talnodex.Adapter.ReadListAdapter;
import com.talnodex.modelInfo.ReadModel;
import com.talnodex.view.GSSelectionView2;
import com.zc.kmkit.KMAlertDialog;
import com.zc.kmkit.KMButton;
import com.zc.kmkit.loadingdialog.KMShowLoadingDialog;
import com.zc.szoomclass.DataManager.DataModel.Grade;
import com.zc.szoomclass.DataManager.DataModel.Subject;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.DataManager.Manager.GSSelectedManager;
import com.zc.szoomclass.Network.HTTPMethod.ZCHttpResponseHandler;
import com.zc.szoomclass.Network.HTTPMethod.ZCRestClient;
import com.zc.szoomclass.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import space.sye.z.library.RefreshRecyclerView;
import space.sye.z.library.adapter.RefreshRecyclerViewAdapter;
import space.sye.z.library.listener.OnBothRefreshListener;
import space.sye.z.library.manager.RecyclerMode;
import space.sye.z.library.manager.RecyclerViewManager;

public class ReadingMainActivity extends Activity {
    private RefreshRecyclerView recyclerView = null;
    private ReadListAdapter readListAdapter = null;
    Grade selectGrade;//当前页面选择的年级

    Subject selectSubject;//当前页面选择的科目
    private List<ReadModel> readList;
    /**
     * True while the next response should replace the list rather than extend it. Only onSuccess
     * sets it to false, and load-more runs only when it is false, so paging waits until a first
     * page has arrived.
     */
    private boolean isReflesh = true;
    /**
     * Offset of the first item to request. Load-more advances it by 10, the same as countNum, and
     * every refresh or selection change sets it back to 0.
     */
    private int startIndex = 0;
    private final int countNum = 10;
    /**
     * Counts the requests loadBookData sends. Only the latest one's response is used.
     */
    private int requestCount = 0;
    /**
     * Vertical scroll from the top, summed from onScrolled; the selection handlers scroll back by
     * this amount to return to the top.
     */
    private int scrollDX = 0;
    private String selectedBookType = "公共图书";//初始选中的图书类别
    /**
     * Overwritten in loadBookData from selectedBookType before each request.
     */
    private String methodType="ZoomBook/ListForPublish";//初始地址

    private Button backBtn;
    private GSSelectionView2 gsSelectionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading_main);
        recyclerView = findViewById(R.id.read_recyclerView);
        backBtn = findViewById(R.id.back_btn);
        // Starts from the grade chosen elsewhere in the app and held by GSSelectedManager.
        selectGrade = GSSelectedManager.getInstance().selectedGrade;
        // A placeholder subject named "全部" stands for every subject of the grade; loadBookData
        // recognizes it by name.
        Subject subject = new Subject();
        subject.gid = "00000000-0000-0000-0000-000000000000";
        subject.name = "全部";
        selectSubject = subject;
        // Must run before initRecyclerView, which adds gsSelectionView as the list's header.
        initSelectionView();
        KMButton.setPressDrawLeftState(backBtn, R.mipmap.bt_leftarrow_blue, R.mipmap.bt_leftarrow_whiteblue);
        initRecyclerView();
        // First load, using the field defaults: startIndex 0 and isReflesh true.
        loadBookData();
    }

    private void initSelectionView() {
        gsSelectionView = new GSSelectionView2(this, null, DataContainer.gradeSubjects());
        GSSelectionView2.OnGSCClickListener onGradeClickOK = new GSSelectionView2.OnGSCClickListener() {
            @Override
            public void onGradeClick(Grade selectGrade, GSSelectionView2 gsSelectionVw) {
                // Scrolling up by the tracked offset returns the grid to its top before the
                // reload, and that scroll brings scrollDX back toward 0.
                recyclerView.real().scrollBy(0, -scrollDX);
                ReadingMainActivity.this.selectGrade = selectGrade;
                // The panel has carried the subject over to the new grade, or fallen back to
                // "全部"; the list follows it.
                ReadingMainActivity.this.selectSubject = gsSelectionVw.getSelectedSubject();
                // Any selection change restarts paging at the first page and marks the next
                // response to replace the list.
                startIndex = 0;
                isReflesh = true;
                loadBookData();
            }

            @Override
            public void onSubjectClick(Subject selectSubject, GSSelectionView2 gsSelectionVw) {
                recyclerView.real().scrollBy(0, -scrollDX);
                startIndex = 0;
                isReflesh = true;
                ReadingMainActivity.this.selectSubject = selectSubject;
                loadBookData();
            }

            //点击图书类别
            @Override
            public void onBookTypeClick(String bookType, GSSelectionView2 gsSelectionVw) {
                recyclerView.real().scrollBy(0, -scrollDX);
                startIndex = 0;
                isReflesh = true;
                selectedBookType = bookType;
                // Unlike grade or subject changes, the old items are cleared at once (and the
                // adapter told) rather than when the response arrives.
                readList.clear();
                readListAdapter.notifyDataSetChanged();
                loadBookData();

            }
        };
        gsSelectionView.setOnGSCClickListener(onGradeClickOK);
        // Shows the starting grade and the placeholder subject in the header.
        gsSelectionView.updateSelectGradeSubject(selectGrade, selectSubject);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    private void initRecyclerView() {
        // Shared with the adapter; the callbacks below change this list and then notify the
        // adapter.
        readList = new ArrayList<>();
        readListAdapter = new ReadListAdapter(readList);
        // RecyclerMode.BOTH turns on both pull-down refresh and load-more, and the selection view
        // sits above the grid as a header row.
        RecyclerViewManager
                .with(readListAdapter, new GridLayoutManager(this, 4))
                .setMode(RecyclerMode.BOTH)
                .addHeaderView(gsSelectionView)
                .setOnBothRefreshListener(new OnBothRefreshListener() {
                    @Override
                    public void onPullDown() {
                        startIndex = 0;
                        isReflesh = true;
                        loadBookData();
                    }

                    @Override
                    public void onLoadMore() {
                        // Ignored while a refresh is still pending, because isReflesh only turns
                        // false in onSuccess.
                        if (isReflesh == false) {
                            // Example: after the first page (startIndex 0), load-more asks for
                            // items from index 10, then 20.
                            startIndex = startIndex + 10;
                            isReflesh = false;
                            loadBookData();
                        }
                    }
                })
                .setOnItemClickListener(new RefreshRecyclerViewAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
                        Intent intent = new Intent(ReadingMainActivity.this, PageViewActivity.class);
                        // The model at this position goes to PageViewActivity under the
                        // "readModel" extra; the cast needs ReadModel to be Serializable at run
                        // time.
                        intent.putExtra("readModel", (Serializable) readList.get(position));
                        startActivity(intent);
                    }
                })
                .into(recyclerView, this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is positive when the content scrolls toward its end, so the sum is the
                // distance from the top.
                scrollDX += dy;
            }
        });
    }

    private void loadBookData() {
        // Shown on every load and removed in the latest request's success or failure callback.
        KMShowLoadingDialog.showLoadingDialog(this, "正在加载图书...");

        RequestParams params = new RequestParams();
        // start_index and count together pick one page; for example, start 20 with count 10 asks
        // for the third page.
        params.put("start_index", startIndex);
        params.put("count", countNum);
        // The public catalogue is queried by school, grade and subjects; any other book type asks
        // for the user's own books by account, grade and subjects.
        if ("公共图书".equals(selectedBookType)) {

            methodType = "ZoomBook/ListForPublish";
            params.add("school_gid", DataContainer.schoolGid());
            if (selectGrade != null) {
                params.put("grade_ids", selectGrade.id);
            }
            if (selectSubject != null && !"全部".equals(selectSubject.name)) {
                params.add("subject_gids", selectSubject.gid);
            } else if (selectSubject != null && "全部".equals(selectSubject.name)) {
                // For the "全部" placeholder, every subject of the grade is sent as one comma-joined
                // gid list. Gids A, B and C give "A,B,C". A null gid still gets its comma, so A,
                // null, C gives "A,,C". An empty subject list leaves the builder empty.
                List<Subject> temp_list = selectGrade.subjectList;
                StringBuilder sbr = new StringBuilder();//存放该年级各科目的gid，逗号分隔
                if (!temp_list.isEmpty()) {
                    int i = 0;
                    for (Subject sub : temp_list) {
                        if (sub.gid!=null){
                            sbr.append(sub.gid);
                        }
                        if (i < temp_list.size() - 1) {
                            sbr.append(",");
                        }
                        i++;
                    }

                }
                params.put("subject_gids", sbr);
            }
        } else {
            methodType = "ZoomBook/ListForMine";
            params.add("user_gid", DataContainer.getInstance().sAccount.gid);
            // This endpoint takes grade_id, where the public branch sends grade_ids.
            params.put("grade_id", selectGrade.id);
            if (selectSubject != null && !"全部".equals(selectSubject.name)) {
                params.add("subject_gids", selectSubject.gid);
            } else if (selectSubject != null && "全部".equals(selectSubject.name)) {
                // Builds the same comma-joined subject list as the public branch.
                List<Subject> temp_list = selectGrade.subjectList;
                StringBuilder sbr = new StringBuilder();//存放该年级各科目的gid，逗号分隔
                if (!temp_list.isEmpty()) {
                    int i = 0;
                    for (Subject sub : temp_list) {
                        if (sub.gid!=null){
                            sbr.append(sub.gid);
                        }
                        if (i < temp_list.size() - 1) {
                            sbr.append(",");
                        }
                        i++;
                    }

                }
                params.put("subject_gids", sbr);
            }
        }


        // Each call takes a new number, which the callbacks compare with requestCount. If request
        // 5 is sent while request 4 is still pending, the reply to request 4 is dropped.
        final int request = ++requestCount;
        ZCRestClient.zcGet(methodType, params, new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement response, Gson gson) {
                // A stale response returns before it touches the dialog, the list or the refresh
                // indicator; the newest request's callback handles all of these.
                if (request != requestCount) {
                    return;
                }
                KMShowLoadingDialog.removeLoadingDialog();
                Type listType = new TypeToken<List<ReadModel>>() {
                }.getType();
                // The response is parsed as a JSON array of ReadModel objects.
                List<ReadModel> items = gson.fromJson(response, listType);
                // On refresh this page replaces the list and load-more is unlocked; otherwise the
                // page is appended to what is already shown.
                if (isReflesh) {
                    readList.clear();
                    isReflesh = false;
                }
                readList.addAll(items);
                // Ends the pull-down or load-more indicator before the adapter redraws the grid.
                recyclerView.onRefreshCompleted();
                readListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int status, int iReason, String reason) {
                if (request != requestCount) {
                    return;
                }
                // A failed load-more steps startIndex back, so the next one asks for the same
                // page. After a failed refresh, load-more stays blocked until a pull-down
                // succeeds.
                if (!isReflesh) {
                    startIndex = startIndex - 10;
                }
                recyclerView.onRefreshCompleted();
                KMShowLoadingDialog.removeLoadingDialog();
                // Shown only for the latest request, after the indicator and the loading dialog
                // have been removed.
                KMAlertDialog alert = new KMAlertDialog();
                alert.showSweetErrorDialog(ReadingMainActivity.this,"加载失败","请刷新后重试",1000L);
            }
        });
    }
}
