/*
 * Runs the course study screen: a mission list plus a TaskDetailFragment that shows the chosen
 * mission. Setup picks the current class and wires up the list, the fragment and the buttons.
 * After a short delay it starts a request chain: fetch the missions into the course, then fetch
 * per-class states such as locks and match them to the missions, preselect the first mission, and
 * finally fetch the course's extra properties. The current course, class and mission live in the
 * CRoomDataManager singleton, which this screen both reads and updates.
 */
package com.zc.szoomclass.UI.Course.Room;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.zc.kmkit.KMButton;
import com.zc.kmkit.KMLoadingView;
import com.zc.kmkit.KMRecyclerDivider;
import com.zc.kmkit.util.CustomDialog;
import com.zc.kmkit.util.KMDisplayUtil;
import com.zc.szoomclass.Adapter.CRTaskListAdapter;
import com.zc.szoomclass.DataManager.DataModel.CMissionOperate;
import com.zc.szoomclass.DataManager.DataModel.Course;
import com.zc.szoomclass.DataManager.DataModel.Mission;
import com.zc.szoomclass.DataManager.Manager.CRoomDataManager;
import com.zc.szoomclass.Network.HTTPMethod.ZCHttpResponseHandler;
import com.zc.szoomclass.Network.HTTPMethod.ZCRestClient;
import com.zc.szoomclass.R;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 课程学习房间
 */
public class CRoomActivity extends Activity {

    private RelativeLayout    rootView;
    private Button            backBtn;
    private Button            startLearnBtn;
    private TextView          titleTextView;
    private SimpleDraweeView  infoCoverImgView;
    private TextView          infoTitleTextView;
    private RecyclerView      taskRecyclerView;
    CRTaskListAdapter         taskListAdapter;

    /**
     * Taken from CRoomDataManager in init; its missionList is refilled by the requests below.
     */
    private Course            course;
    private KMLoadingView     loadingView;
    private FragmentManager   manager;
    private TaskDetailFragment taskDetailFragment;
    private ImageView refreshTaskIv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_croom);

        rootView = (RelativeLayout)this.findViewById(R.id.croom_rootview);
        backBtn = (Button)this.findViewById(R.id.croom_back_btn);
        startLearnBtn = (Button)this.findViewById(R.id.croom_start_btn);
        titleTextView = (TextView)this.findViewById(R.id.croom_title);
        infoCoverImgView = (SimpleDraweeView)this.findViewById(R.id.croom_info_imgview);
        infoTitleTextView = (TextView)this.findViewById(R.id.croom_info_title_textview);
        taskRecyclerView = (RecyclerView) findViewById(R.id.croom_task_recyclerview);
        refreshTaskIv = (ImageView)findViewById(R.id.refresh_task_iv);
        KMButton.setPressDrawLeftState(backBtn, R.mipmap.bt_leftarrow_blue, R.mipmap.bt_leftarrow_whiteblue);
        init();
    }

    private void init() {
        manager = this.getFragmentManager();
        course = CRoomDataManager.getInstance().getCurCourse();
        // A course with a publishing class makes that class current with type 1. Otherwise the
        // existing current class is kept and its type is set to 0. loadMissionOperate sends the
        // gid of whichever class this leaves current.
        if(course.publishClass != null) {
            //课程有发布班级时，以该班级作为当前班级
            CRoomDataManager.getInstance().setCurZCClass(course.publishClass);
            course.publishClass.type.setValue(1);
        } else {
            //没有班级信息
            CRoomDataManager.getInstance().curZCClass.type.setValue(0);
        }
        loadingView = new KMLoadingView(this, null);

        initTaskListRecyclerView();
        initTaskDetailFragment();
        initBtnAction();

        titleTextView.setText(course.title);
        infoTitleTextView.setText(course.title);
        if(course.coverImg != null) infoCoverImgView.setImageURI(course.coverImg);

        // The first request is posted 300 ms later on a Handler; its callbacks then drive the rest
        // of the loading chain.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                loadCourseDetailInfo();
            }
        }, 300);
    }

    /**
     * 初始化目标列表
     */
    private void initTaskListRecyclerView() {
        taskRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        taskRecyclerView.setHasFixedSize(false);
        KMRecyclerDivider divider = new KMRecyclerDivider(LinearLayoutManager.VERTICAL);
        divider.setSize(KMDisplayUtil.dp2px(this, 0.5f));
        divider.setColor(ContextCompat.getColor(this, R.color.colorBarLineGray));
        divider.setPadLeft(KMDisplayUtil.dp2px(this, 10.0f));
        taskRecyclerView.addItemDecoration(divider);

        taskListAdapter = new CRTaskListAdapter(course.missionList);
        taskRecyclerView.setAdapter(taskListAdapter);
        taskListAdapter.setOnTaskItemClickListener(new CRTaskListAdapter.OnTaskItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Mission mission) {
                taskListAdapter.setSelectItemPosition(position);
                CRoomDataManager.getInstance().setCurMission(mission);
                // A mission with no state record counts as unlocked. A locked mission is still
                // selected and made current, but it is not pushed into the detail fragment.
                if(mission.mOperate == null || !mission.mOperate.isLocked) {
                    taskDetailFragment.setMission(mission);
                }
            }
        });
    }

    /**
     * 初始化目标详细情况fragment界面
     */
    private void initTaskDetailFragment() {
        FragmentTransaction transaction = manager.beginTransaction();
        if(taskDetailFragment == null) {
            taskDetailFragment = new TaskDetailFragment();
        }
        // replace leaves a single detail fragment in the container; commit only schedules the
        // change.
        transaction.replace(R.id.croom_taskdetail_layout, taskDetailFragment).commit();
    }

    /**
     * 初始化界面的按钮动作
     */
    private void initBtnAction() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                manager.beginTransaction().remove(taskDetailFragment);
                finish();
            }
        });
        refreshTaskIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomDialog.Builder builder = new CustomDialog.Builder(CRoomActivity.this);
                builder.setTitle("提示");
                builder.setIcon(R.mipmap.bt_main_setting);
                builder.setMessage("刷新任务吗?");
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                // Confirming reloads only the states of the existing missions; the
                                // mission list itself is not fetched again.
                                loadMissionOperate();
                            }
                        });
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        });
    }


    // 预先默认选中第一项
    private void preSelectedMission() {
        // Runs after every successful state load, so a refresh also resets the selection and
        // details to the first mission. An empty list selects nothing. Unlike the item-click path,
        // this shows the mission whatever its lock state.
        if(course.missionList.size() > 0) {
            Mission mission = (Mission)course.missionList.get(0);
            CRoomDataManager.getInstance().setCurMission(mission);
            taskListAdapter.setSelectItemPosition(0);
            taskDetailFragment.setMission(mission);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /// <summary>
    /// 获取课程的目标列表
    /// </summary>
    private void loadCourseDetailInfo() {
        RequestParams params = new RequestParams();
        params.add("course_gid", this.course.gid);
        // This loading view is hidden by either callback of loadMissionOperate, or by this
        // request's failure.
        loadingView.showInViewGroup(rootView, "正在获取课程...");;
        ZCRestClient.zcGet("course/tasklist", params, new ZCHttpResponseHandler() {

            @Override
            public void onSuccess(JsonElement response, Gson gson) {
                Type listType = new TypeToken<List<Mission>>() {}.getType();
                List<Mission> list = gson.fromJson(response, listType);
                if(list != null) {
                    for (Mission mission : list) {
                        mission.handleProperty(getApplicationContext());
                    }
                    // The list object is cleared and refilled rather than reassigned, so
                    // course.missionList stays the same object that was handed to the adapter.
                    course.missionList.clear();
                    course.missionList.addAll(list);
                    // State loading starts only after the list is stored, because the matching
                    // uses the new missions' gids.
                    loadMissionOperate();
                }
            }

            @Override
            public void onFailed(int statusCode, int errorCode, String errMsg) {
                loadingView.hideInViewGroup(rootView);
            }
        });
    }

    /// <summary>
    /// 获取课程的扩展信息
    /// </summary>
    private void loadCourseExtendPropertyInfo() {
        RequestParams params = new RequestParams();
        params.add("course_gid", this.course.gid);
        ZCRestClient.zcGet("course/propertyinfo", params, new ZCHttpResponseHandler() {

            @Override
            public void onSuccess(JsonElement response, Gson gson) {
                // The response is parsed as a whole Course and its extended fields are merged into
                // the current course. On failure haveLoadExtendInfo stays unchanged.
                Course entity = gson.fromJson(response, Course.class);
                if(entity != null) {
                    course.setExtendProperties(entity);
                    course.haveLoadExtendInfo = true;
                }
            }

            @Override
            public void onFailed(int statusCode, int errorCode, String errMsg) {
            }
        });
    }

    /// <summary>
    /// 获取任务的操作状态，比如是否锁定
    /// </summary>
    private void loadMissionOperate() {
        // States are cleared first, so a mission absent from the new response ends up unlocked
        // instead of keeping an old state.
        for(Mission mission : course.missionList) {
            mission.mOperate = null;
        }
        RequestParams params = new RequestParams();
        params.add("course_gid", this.course.gid);
        params.add("class_gid", CRoomDataManager.getInstance().curZCClass.gid);
        ZCRestClient.zcGet("Task/GetOperate", params, new ZCHttpResponseHandler() {

            @Override
            public void onSuccess(JsonElement response, Gson gson) {
                loadingView.hideInViewGroup(rootView);
                Type listType = new TypeToken<List<CMissionOperate>>() {}.getType();
                List<CMissionOperate> list = gson.fromJson(response, listType);
                // Each mission takes the first state whose missionGid equals its gid. For example,
                // missions A and B with a state for B only leave A null (unlocked) and B matched.
                for(Mission mission : course.missionList) {
                    for(CMissionOperate mOperate : list) {
                        if(mOperate.missionGid.equals(mission.gid)) {
                            mission.mOperate = mOperate;
                            break;
                        }
                    }
                }
                taskListAdapter.notifyDataSetChanged();
                preSelectedMission();
                //继续加载
                loadCourseExtendPropertyInfo();
            }

            @Override
            public void onFailed(int statusCode, int errorCode, String errMsg) {
                loadingView.hideInViewGroup(rootView);
                // On failure the list is redrawn with all states cleared, so every mission appears
                // unlocked and none is preselected.
                taskListAdapter.notifyDataSetChanged();
            }
        });
    }

}
