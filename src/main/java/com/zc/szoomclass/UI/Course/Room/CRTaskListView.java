/*
 * Shows the current course's missions as a vertical list with thin inset dividers. When a row is
 * clicked, it is marked as selected and the click is then passed to one optional listener. The
 * adapter is built on the mission list of the course that CRoomDataManager holds at construction,
 * so a current course must already be set by then.
 */
package com.zc.szoomclass.UI.Course.Room;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zc.kmkit.KMRecyclerDivider;
import com.zc.kmkit.util.KMDisplayUtil;
import com.zc.szoomclass.Adapter.CRTaskListAdapter;
import com.zc.szoomclass.DataManager.DataModel.Mission;
import com.zc.szoomclass.DataManager.Manager.CRoomDataManager;
import com.zc.szoomclass.R;

/**
 * 课程房间的目标列表
 */
public class CRTaskListView extends LinearLayout {

    public interface OnTaskItemClickListener {
        public void onItemClick(View view, int position, Mission mission);
    }

    private RecyclerView recyclerView;
    private CRTaskListAdapter taskListAdapter;
    private OnTaskItemClickListener listener = null;

    public CRTaskListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.cr_task_list_view, this);
        recyclerView = (RecyclerView)findViewById(R.id.cr_task_list_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(false);
        KMRecyclerDivider divider = new KMRecyclerDivider(LinearLayoutManager.VERTICAL);
        // The divider is 0.5 dp tall and starts 10 dp from the left, both converted to pixels for
        // this display.
        divider.setSize(KMDisplayUtil.dp2px(context, 0.5f));
        divider.setColor(ContextCompat.getColor(context, R.color.colorBarLineGray));
        divider.setPadLeft(KMDisplayUtil.dp2px(context, 10.0f));
        recyclerView.addItemDecoration(divider);

        taskListAdapter = new CRTaskListAdapter(CRoomDataManager.getInstance().getCurCourse().missionList);
        recyclerView.setAdapter(taskListAdapter);
        taskListAdapter.setOnTaskItemClickListener(new CRTaskListAdapter.OnTaskItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Mission mission) {
                // The selection is updated before the outer listener runs, even when no listener
                // is set.
                taskListAdapter.setSelectItemPosition(position);
                if(listener != null) {
                    listener.onItemClick(view, position, mission);
                }
            }
        });
    }

    /**
     * Only asks the adapter to rebind. It neither fetches nor replaces the mission list, so the
     * list's contents must already be updated.
     */
    public void reloadData() {
        taskListAdapter.notifyDataSetChanged();
    }

    public void setOnTaskItemClickListener(OnTaskItemClickListener listener) {
        this.listener = listener;
    }
}
