/*
 * A window at 70% of screen width and full height for choosing a course, then one of its nodes
 * and, optionally, a point under that node. After a short delay it requests the course list for
 * the grade and subject stored in GSSelectedManager. Tapping a course requests its units and
 * flattens their nodes into the expandable list. Expanding a group selects that node, and tapping
 * a child selects a point. Done writes the course, node and point back to GSSelectedManager and
 * returns RESULT_FIRST_USER. Close returns RESULT_CANCELED. Both requests share one loading view,
 * and on failure they show a short-lived error dialog.
 */
package com.zc.szoomclass.UI.KCourse;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.zc.kmkit.KMButton;
import com.zc.kmkit.KMLoadingView;
import com.zc.kmkit.KMRecyclerDivider;
import com.zc.kmkit.util.KMDisplayUtil;
import com.zc.szoomclass.Adapter.KCListAdapter;
import com.zc.szoomclass.Adapter.KCNodeListAdapter;
import com.zc.szoomclass.DataManager.DataModel.Grade;
import com.zc.szoomclass.DataManager.DataModel.KCNode;
import com.zc.szoomclass.DataManager.DataModel.KCPoint;
import com.zc.szoomclass.DataManager.DataModel.KCUnit;
import com.zc.szoomclass.DataManager.DataModel.KCourse;
import com.zc.szoomclass.DataManager.DataModel.Subject;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.DataManager.Manager.GSSelectedManager;
import com.zc.szoomclass.Network.HTTPMethod.ZCHttpResponseHandler;
import com.zc.szoomclass.Network.HTTPMethod.ZCRestClient;
import com.zc.szoomclass.R;

import java.util.ArrayList;
import java.util.List;

public class KCourseActivity extends Activity
{
    private RelativeLayout  rootView;
    private Button          closeBtn, doneBtn;
    private RecyclerView    kcRecyclerView;
    /**
     * Each group is a KCNode, and its children are that node's pointList entries.
     */
    private ExpandableListView

                            kcNodeExpandView;
    private KCListAdapter   kcListAdapter;
    private KCNodeListAdapter
                            kcNodeListAdapter;
    private KMLoadingView   loadingView;

    /**
     * These same list objects are held by the adapters, so they are changed in place and followed
     * by notifyDataSetChanged, never replaced.
     */
    private List<KCourse>   kcList;
    private List<KCNode>    kcNodeList;

    private KCourse selectedKCourse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_kcourse);

        //动态设置Activity宽高
        Display display = getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Example: on a 1920x1080 screen the window becomes 1344 px wide and 1080 px high.
        layoutParams.width = (int)(screenSize.x * 0.7);
        layoutParams.height = screenSize.y * 1;
        getWindow().setAttributes(layoutParams);

        rootView = (RelativeLayout)findViewById(R.id.kc_rootview);
        closeBtn = (Button)findViewById(R.id.kc_close_btn);
        doneBtn = (Button)findViewById(R.id.kc_done_btn);
        kcRecyclerView = (RecyclerView)findViewById(R.id.kc_recyclerview);
        kcNodeExpandView = (ExpandableListView)findViewById(R.id.kc_node_expandview);

        //设置按钮相应点击颜色
        KMButton.setPressTextColorState(closeBtn, R.color.colorBrightBlue, R.color.colorLightWhiteBlue);
        KMButton.setPressTextColorState(doneBtn, R.color.colorBrightBlue, R.color.colorLightWhiteBlue);

        init();
    }

    public void init() {

        // Created once here, then attached to rootView only while a request is running.
        loadingView = new KMLoadingView(this, null);
        kcList = new ArrayList<KCourse>();
        kcNodeList = new ArrayList<KCNode>();

        initKCourseRecyclerView();
        initKCNodeExpandView();

        //加载数据
        Handler handler = new Handler();
        // The first course request starts 300 ms after init instead of directly in onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadKCourseList();
            }
        }, 300);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On cancel, GSSelectedManager is left untouched.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 保存已有课程、课程unit、课程unit节点 选择数据
                 */

                //课程unit或课程unit节点 被选择
                KCNode selectKCNode = null;
                KCPoint selectKCPoint = null;
                int groupPos = kcNodeListAdapter.getSelectGroupPosition();
                // A position of -1 means nothing is selected; the bounds checks ignore positions
                // that fall outside the current list.
                if(groupPos > -1 && groupPos < kcNodeList.size()) {

                    KCNode parentNode = kcNodeList.get(groupPos);
                    // A selected group on its own counts as the chosen node; a point is added only
                    // if a child is also selected.
                    selectKCNode = parentNode;

                    int childPos = kcNodeListAdapter.getSelectChildPosition();
                    if(childPos > -1 && childPos < parentNode.pointList.size()) {
                        selectKCPoint = parentNode.pointList.get(childPos);
                    }

                }

                // All three are written even when null, so earlier choices are overwritten.
                GSSelectedManager.getInstance().selectedKCourse = selectedKCourse;
                GSSelectedManager.getInstance().selectedKCNode = selectKCNode;
                GSSelectedManager.getInstance().selectedKCPoint = selectKCPoint;

                // Tells the caller that a selection was saved.
                setResult(RESULT_FIRST_USER);
                finish();
            }
        });
    }

    private void initKCourseRecyclerView() {
        kcRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Tells RecyclerView that changes to the items do not change its own size.
        kcRecyclerView.setHasFixedSize(true);

        //添加分隔线
        KMRecyclerDivider itemDecoration = new KMRecyclerDivider(1);
        itemDecoration.setSize(1);
        itemDecoration.setColor(getResources().getColor(R.color.colorBarLineGray));
        // The divider inset is given in dp and converted to pixels here.
        itemDecoration.setPadLeft(KMDisplayUtil.dp2px(this, 10));
        kcRecyclerView.addItemDecoration(itemDecoration);

        kcListAdapter = new KCListAdapter(kcList);
        kcRecyclerView.setAdapter(kcListAdapter);
        kcListAdapter.setOnItemClickListener(new KCListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int viewIndex, KCourse data) {
                selectedKCourse = data;

                //记录当前选择的课程索引
                kcListAdapter.setSelectItemPosition(viewIndex);

                //查询数据
                loadKCNodeList();
            }
        });
    }

    private void initKCNodeExpandView() {
        kcNodeExpandView.setDivider(null);

        kcNodeListAdapter = new KCNodeListAdapter(kcNodeList, this);
        kcNodeExpandView.setAdapter(kcNodeListAdapter);
        kcNodeExpandView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                int selectPos = kcNodeListAdapter.getSelectGroupPosition();
                // Keeps at most one group open. For example, if group 2 is open and group 5 is
                // expanded, group 2 collapses and 5 becomes the selection.
                if(selectPos > -1 && selectPos != groupPosition) {
                    kcNodeExpandView.collapseGroup(kcNodeListAdapter.getSelectGroupPosition());
                }
                kcNodeListAdapter.setSelectGroupPosition(groupPosition);
            }
        });
        kcNodeExpandView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // The adapter gets the view as well, to mark the chosen point.
                kcNodeListAdapter.setSelectChildPosition(childPosition, v);

                // Returning true marks the child click as handled.
                return true;
            }
        });
    }

    private void updateKCourseViewData(List<KCourse> kcourseList) {
        kcList.clear();
        // A null response is treated as an empty list.
        if(kcourseList != null)
            kcList.addAll(kcourseList);

        //默认清除选择
        kcListAdapter.clearSelectItemPosition();

        kcListAdapter.notifyDataSetChanged();

        //默认清除节点列表
        updateAndFilterKNodeListFromUnits(null);
    }

    private void updateAndFilterKNodeListFromUnits(List<KCUnit> unitList) {
        //因为KCNode存放在二维表中，所以需要filter数据
        kcNodeList.clear();
        if(unitList != null) {
            for (KCUnit unit : unitList) {
                kcNodeList.addAll(unit.nodeList);
            }
        }

        // The group is collapsed before its position is cleared, because the collapse needs that
        // position.
        if(kcNodeListAdapter.getSelectGroupPosition() > -1) {
            kcNodeExpandView.collapseGroup(kcNodeListAdapter.getSelectGroupPosition());
        }

        kcNodeListAdapter.clearSelectGroupPosition();
        kcNodeListAdapter.clearSelectChildPosition();

        kcNodeListAdapter.notifyDataSetChanged();
    }

    private void loadKCourseList() {
        loadingView.showInViewGroup(rootView, "正在获取课程...");

        Grade selectedGrade = GSSelectedManager.getInstance().selectedGrade;
        Subject selectedSubject = GSSelectedManager.getInstance().selectedSubject;

        StringBuilder gidBuilder = new StringBuilder();
        // With no subject, or with the "全部" entry, every subject gid of the grade is joined. For
        // example, gids a, b, c give "a,b,c": the comma is skipped after the last index.
        if(selectedSubject == null ||
                selectedSubject.gid.equals("00000000-0000-0000-0000-000000000000")) {

            //未选具体科目时，用逗号拼接该年级全部科目gid
            int index = 0;
            for(Subject s : selectedGrade.subjectList) {
                gidBuilder.append(s.gid);
                if(index < (selectedGrade.subjectList.size() - 1))
                    gidBuilder.append(",");
                index += 1;
            }
        }
        else {
            gidBuilder.append(selectedSubject.gid);
        }

        RequestParams params = new RequestParams();
        params.add("school_gid", DataContainer.schoolGid());
        params.put("gradeids", selectedGrade.id);
        params.add("subjectgids", gidBuilder.toString());

        ZCRestClient.zcPost("kcourse/listbystu", params,
                        new ZCHttpResponseHandler() {
                            @Override
                            public void onSuccess(JsonElement json, Gson gson) {

                                loadingView.hideInViewGroup(rootView);

                                // The JSON array is parsed into courses; updateKCourseViewData
                                // handles a null result.
                                List<KCourse> kcList = gson.fromJson(json,
                                        new TypeToken<List<KCourse>>(){}.getType());

                                updateKCourseViewData(kcList);
                            }

                            @Override
                            public void onFailed(int statusCode, int subCode, String description) {
                                loadingView.hideInViewGroup(rootView);
                                // On failure the previous list stays on screen.
                                showErrorDialog("加载失败", "请刷新后重试");
                            }
                        });
    }

    /**
     * 根据课程获取unit节点
     */
    private void loadKCNodeList() {
        loadingView.showInViewGroup(rootView, "正在获取课列表...");

        RequestParams params = new RequestParams();
        KCourse kc = selectedKCourse;
        // Without a selected course, the request is sent without kc_gid.
        if(kc != null) {
            params.add("kc_gid", kc.gid);
        }

        //查询课程单元 unit 和 unit 根节点
        ZCRestClient.zcPost("kcourse/unitlist", params,
                        new ZCHttpResponseHandler() {
                            @Override
                            public void onSuccess(JsonElement json,  Gson gson) {

                                loadingView.hideInViewGroup(rootView);

                                List<KCUnit> unitList = gson.fromJson(json, new TypeToken<List<KCUnit>>(){}.getType());
                                updateAndFilterKNodeListFromUnits(unitList);
                            }

                            @Override
                            public void onFailed(int statusCode, int subCode, String description) {
                                loadingView.hideInViewGroup(rootView);
                                showErrorDialog("加载失败", "请刷新后重试");
                            }
                        });
    }

    private void showErrorDialog(String title, String msg) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.show();

        Handler handler = new Handler();
        // The dialog has no buttons and closes itself after 1000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 1000);
    }
}
