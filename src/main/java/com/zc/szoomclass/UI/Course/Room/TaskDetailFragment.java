/*
 * Shows one mission's order number, title and time limit, and hosts a TaskResFragment child that
 * lists and plays the mission's resources. setMission may be called before or after the view
 * exists: the mission is stored, and updateTaskDetailContent fills the views once onCreateView has
 * found them. When enabled, tapping the order number opens a popup task list. Picking a task there
 * makes it the current mission in CRoomDataManager, shows it here and reports it through
 * OnTaskDetailClickListener. The share and group buttons either open CWorkSpaceActivity or pass
 * their tag to the listener, depending on the host activity.
 */
package com.zc.szoomclass.UI.Course.Room;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zc.kmkit.util.KMDisplayUtil;
import com.zc.szoomclass.DataManager.DataModel.Mission;
import com.zc.szoomclass.DataManager.Manager.CRoomDataManager;
import com.zc.szoomclass.R;

public class TaskDetailFragment extends Fragment {

    /**
     * Callbacks to the host; onToolBtnClick is only used when the host is CWorkSpaceActivity.
     */
    public static interface OnTaskDetailClickListener{

        /**
         * Called after the task picked in the popup list has already been made the current mission
         * and shown here.
         */
        public void onTaskItemClick(int position, Mission mission);
        /**
         * Receives 1 for the share button or 2 for the group button.
         */
        public void onToolBtnClick(int tag);
    }

    /**
     * False until setTaskListPopEnable(true) is called, so tapping the order number opens nothing
     * by default.
     */
    private boolean isTaskListPopEnable;
    private TextView titleTextView;
    private TextView indexTextView;
    private TextView timeTextView;
    private ImageButton shareBtn;
    private ImageButton groupBtn;
    /**
     * Kept across view recreation, so the same child fragment and its resource list are reused.
     */
    private TaskResFragment resFragment;
    private Mission mission;
    private LinearLayout containerLayout;
    /**
     * Created on the first popup and reused; each later tap shows the same window again.
     */
    private PopupWindow taskListPopWindow;
    private CRTaskListView taskListView;

    private OnTaskDetailClickListener listener;


    public TaskDetailFragment() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_task_detail, container, false);
        indexTextView = (TextView) view.findViewById(R.id.cr_taskdetail_indexview);
        titleTextView = (TextView) view.findViewById(R.id.cr_taskdetail_titleview);
        timeTextView = (TextView) view.findViewById(R.id.cr_taskdetail_timeview);
        shareBtn = (ImageButton) view.findViewById(R.id.cr_taskdetail_module_share_btn);
        groupBtn = (ImageButton) view.findViewById(R.id.cr_taskdetail_module_group_btn);
        containerLayout = (LinearLayout) view.findViewById(R.id.container_layout);
        // The child is attached before updateTaskDetailContent, which needs resFragment to be
        // non-null so it can pass on the resource list.
        initTaskResFragment();
        initBtnAction();
        updateTaskDetailContent();

        indexTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isTaskListPopEnable){
                    popTaskListView(view);
                }
            }
        });
        return view;
    }

    private void initTaskResFragment(){
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (resFragment == null){
            resFragment = new TaskResFragment();
        }
        // commit is asynchronous, so the child's views may not exist yet when setResList is
        // called; the child keeps the list and plays it once its own view is built.
        ft.replace(R.id.cr_taskdetail_res_layout, resFragment).commit();
    }

    private void initBtnAction(){

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presentWorkSpace(1);
            }
        });

        groupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presentWorkSpace(2);
            }
        });
    }

    public void setMission(Mission mission){
        this.mission = mission;
        // && binds tighter than ||, so the content shows for a non-null mission whose operate info
        // is absent or not locked. A null or locked mission hides the container and leaves the old
        // text in place.
        if (mission != null  && mission.mOperate != null && !mission.mOperate.isLocked || mission != null && mission.mOperate == null){
            // containerLayout is null before onCreateView; in that case only the mission is stored
            // here.
            if (containerLayout != null){
                containerLayout.setVisibility(View.VISIBLE);
            }
            updateTaskDetailContent();

        }else{
            if (containerLayout != null){
                containerLayout.setVisibility(View.INVISIBLE);
            }

        }

    }

    public void setTaskListPopEnable(boolean enable){

        isTaskListPopEnable = enable;
    }

    public void reloadData(){

        // Refreshes the popup list only if it has been opened at least once.
        if (taskListView != null){
            taskListView.reloadData();
        }

    }


    private void updateTaskDetailContent(){
        // Returns early before onCreateView or while no mission is set; onCreateView calls this
        // again once the views exist.
        if (indexTextView == null
                || titleTextView == null
                || timeTextView == null
                || resFragment == null
                || mission == null ){
            return;
        }

        indexTextView.setText(String.valueOf(mission.order));
        titleTextView.setText(mission.title);
        // A time of 0 or less shows the unlimited label; for example, 15 shows "15 分钟".
        timeTextView.setText(mission.time > 0 ? String.valueOf(mission.time) + " 分钟" : "无限制" );


        resFragment.setResList(mission.resList);
    }

    private void presentWorkSpace(int tag){
        // In the classroom activity the tag starts CWorkSpaceActivity as extra "flag". In the
        // workspace activity it is passed to the listener instead. Under any other activity the
        // tap does nothing.
        if (getActivity() instanceof CRoomActivity){
            Intent intent = new Intent();
            intent.setClass(getActivity(), CWorkSpaceActivity.class);
            intent.putExtra("flag",tag);
            startActivity(intent);
        }else if (getActivity() instanceof CWorkSpaceActivity){
            if (listener != null){
                listener.onToolBtnClick(tag);
            }
        }


    }

    private void popTaskListView(View anchorView){

        if (taskListView == null){
            taskListView = new CRTaskListView(getActivity(), null);
            taskListView.setOnTaskItemClickListener(new CRTaskListView.OnTaskItemClickListener() {
                @Override
                public void onItemClick(View taskItemView, int position, Mission task) {
                    // The data manager is updated first, then this fragment and then the listener,
                    // so the listener sees the new current mission.
                    CRoomDataManager.getInstance().setCurMission(task);
                    setMission(task);
                    if (listener != null){
                        listener.onTaskItemClick(position, task);
                    }

                    // taskListPopWindow is created before the popup is first shown, so it is
                    // non-null by the time an item can be clicked.
                    taskListPopWindow.dismiss();
                }
            });
        }

        if (taskListPopWindow == null){
            // 400 by 450 dp; the last argument makes the popup focusable while it is shown.
            taskListPopWindow = new PopupWindow(taskListView, KMDisplayUtil.dp2px(getActivity(), 400),
                    KMDisplayUtil.dp2px(getActivity(), 450), true);
            taskListPopWindow.setTouchable(true);
        }
        // The background is set on every show, including the first, before the popup is placed 5
        // dp below the anchor.
        taskListPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.draw_tool_pop_bg));
        // Shows at bottom
        taskListPopWindow.showAsDropDown(anchorView, 0, KMDisplayUtil.dp2px(getActivity(), 5));
    }

    public void setOnTaskDetailClickListener(OnTaskDetailClickListener listener){

        this.listener = listener;
    }

}
