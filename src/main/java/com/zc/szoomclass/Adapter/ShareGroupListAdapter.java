/*
 * Shows groups in sections through SectionedRecyclerViewAdapter. There is one section per
 * GroupActivity and one cell per Group in that activity's groupList, with footers turned off. Each
 * section header is labelled from the course mission that matches the activity's taskGid. When a
 * cell is bound, its Group is put in the item view's tag. The click listener attached at creation
 * reads the tag back and passes the Group to OnGroupClickListener. The listener field is read at
 * click time, so it can be set after cells exist.
 */
package com.zc.szoomclass.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.zc.szoomclass.DataManager.DataModel.Course;
import com.zc.szoomclass.DataManager.DataModel.Group;
import com.zc.szoomclass.DataManager.DataModel.GroupActivity;
import com.zc.szoomclass.DataManager.DataModel.Mission;
import com.zc.szoomclass.R;

import java.util.List;

public class ShareGroupListAdapter extends SectionedRecyclerViewAdapter<ShareGroupListAdapter.GroupHeaderViewHolder, ShareGroupListAdapter.GroupCellViewHolder, ShareGroupListAdapter.GroupFooterViewHolder> {

    private List<GroupActivity> activityList = null;
    private Course course = null;
    /**
     * Stays null until setOnGroupClickListener is called; until then clicks are ignored.
     */
    private OnGroupClickListener listener = null;
    private Context context;

    public ShareGroupListAdapter(Context context, List<GroupActivity> groupActivityList, Course course) {
        this.context = context;
        this.course = course;
        this.activityList = groupActivityList;
    }

    @Override
    protected int getSectionCount() {
        return activityList.size();
    }

    @Override
    protected int getItemCountForSection(int section) {
        // A section's cell count is the size of its activity's groupList.
        return activityList.get(section).groupList.size();
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        // Footers are off for every section, which is why the footer holder methods below return
        // null or do nothing.
        return false;
    }

    @Override
    protected GroupHeaderViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed only to supply layout params; false leaves attaching the view to
        // RecyclerView.
        View headerItem = LayoutInflater.from(context).inflate(R.layout.share_group_header_view, parent, false);
        GroupHeaderViewHolder viewHolder = new GroupHeaderViewHolder(headerItem);
        return viewHolder;
    }

    @Override
    protected GroupCellViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View cellItem = LayoutInflater.from(context).inflate(R.layout.share_group_cell, parent, false);
        // The listener is made once per created cell and reads the Group from the tag on each
        // click, because a holder is later rebound to other groups.
        cellItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Group group = (Group) view.getTag();
                if (listener != null) {
                    listener.onItemClick(view, group);
                }
            }
        });
        GroupCellViewHolder viewHolder = new GroupCellViewHolder(cellItem);
        return viewHolder;
    }

    @Override
    protected GroupFooterViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected void onBindSectionHeaderViewHolder(GroupHeaderViewHolder viewHolder, int section) {
        GroupActivity group = activityList.get(section);
        // Looks up the mission by the activity's taskGid. When none is found the header reads
        // "无任务"; otherwise it reads "任务 " followed by the mission order, so order 3 gives "任务 3".
        Mission mission = this.course.getMission(group.taskGid);
        String name = mission != null ? "任务 " + mission.order : "无任务";
        viewHolder.titleTextView.setText(name);
    }

    @Override
    protected void onBindItemViewHolder(GroupCellViewHolder viewHolder, int section, int position) {
        GroupActivity activity = activityList.get(section);
        Group group = activity.groupList.get(position);
        // When the group entry is null, binding is skipped and the cell's tag and text are left as
        // they were.
        if (group != null) {
            viewHolder.itemView.setTag(group);
            viewHolder.groupName.setText(group.name);
        }
    }

    @Override
    protected void onBindSectionFooterViewHolder(GroupFooterViewHolder viewHolder, int section) {

    }

    protected static class GroupHeaderViewHolder extends RecyclerView.ViewHolder{
        TextView titleTextView;
        public GroupHeaderViewHolder(View view){
            super(view);
            titleTextView = (TextView) view.findViewById(R.id.share_group_header_title);
        }
    }

    protected static class GroupCellViewHolder  extends RecyclerView.ViewHolder{
        LinearLayout rootView;
        TextView groupName;
        public GroupCellViewHolder(View view){
            super(view);
            rootView = (LinearLayout) view.findViewById(R.id.share_group_cell_root_view);
            groupName = (TextView) view.findViewById(R.id.share_group_cell_title);
        }
    }

    protected static class GroupFooterViewHolder extends RecyclerView.ViewHolder{
        public GroupFooterViewHolder(View view){
            super(view);
        }
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        this.listener = listener;
    }

    public interface OnGroupClickListener {
        void onItemClick(View view, Group group);
    }
}
