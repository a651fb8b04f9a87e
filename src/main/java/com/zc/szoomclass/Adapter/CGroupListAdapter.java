/*
 * Displays groups in a sectioned RecyclerView with two sections: section 0 lists meGroupList and
 * section 1 lists otherGroupList, each under a header row and with no footer. Row views are
 * inflated once per holder and filled per position. Binding stores the Group on the row view as
 * its tag. The click handler attached at creation reads that tag back and forwards it to the
 * listener registered through setGroupListClickListener. Both lists are kept by reference, so
 * changes to them appear only after the caller notifies the adapter.
 */
package com.zc.szoomclass.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.zc.szoomclass.DataManager.DataModel.Group;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Group.CGroupMemberView;

import java.util.List;

public class CGroupListAdapter extends SectionedRecyclerViewAdapter<CGroupListAdapter.GroupEventViewHolder, CGroupListAdapter.GroupCellViewHolder, CGroupListAdapter.GroupFooterViewHolder> {

    private Context context;
    private List<Group> otherGroupList;
    private List<Group> meGroupList;
    /**
     * Stays null until setGroupListClickListener is called; taps on rows are ignored while it is
     * null.
     */
    private OnGroupListClickListener groupListClickListener = null;

    public CGroupListAdapter(Context context, List<Group> otherGroupList, List<Group> meGroupList) {
        this.context = context;
        this.otherGroupList = otherGroupList;
        this.meGroupList = meGroupList;
    }

    @Override
    protected int getSectionCount() {
        // The section count is fixed at two whatever the list sizes, so an empty list still has
        // its own section, with zero item rows.
        return 2;
    }

    @Override
    protected int getItemCountForSection(int section) {
        int count = 0;
        // Section 0 counts meGroupList and every other index counts otherGroupList; an empty list
        // gives a count of 0.
        if (section == 0) {
            count = this.meGroupList.size();
        }
        else {
            count = this.otherGroupList.size();
        }
        return count;
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        // No section has a footer; accordingly the footer factory below returns null and the
        // footer binder has an empty body.
        return false;
    }

    @Override
    protected GroupEventViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int section) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.cgroup_event_item, parent, false);
        GroupEventViewHolder eventViewHolder = new GroupEventViewHolder(view);
        return eventViewHolder;
    }

    @Override
    protected GroupCellViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.cgroup_cell_item, parent, false);
        // The listener is attached once, when the row view is created, so it cannot capture a
        // position; it uses the Group that onBindItemViewHolder last stored as the view's tag.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Group group = (Group)v.getTag();
                if (CGroupListAdapter.this.groupListClickListener != null) {
                    CGroupListAdapter.this.groupListClickListener.onItemClick(v, group);
                }
            }
        });
        GroupCellViewHolder cellViewHolder = new GroupCellViewHolder(view);
        return cellViewHolder;
    }

    @Override
    protected GroupFooterViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected void onBindSectionHeaderViewHolder(GroupEventViewHolder holder, int section) {
        StringBuilder builder = new StringBuilder();
        // The section 0 title gets an extra empty marker when meGroupList has no entries. The
        // section 1 title embeds the count of other groups, e.g. three groups give the title
        // ending in "(3)".
        if (section == 0) {
            builder.append("我的小组");
            if (meGroupList.size() == 0) {
                builder.append("(无)");
            }
        } else if (section == 1){
            builder.append(String.format("其他小组(%d)", this.otherGroupList.size()));
        }
        holder.groupEventName.setText(builder.toString());
    }

    @Override
    protected void onBindSectionFooterViewHolder(GroupFooterViewHolder holder, int section) {
    }

    @Override
    protected void onBindItemViewHolder(GroupCellViewHolder holder, int section, int position) {
        // Section 0 reads meGroupList and section 1 reads otherGroupList at the in-section
        // position; for any other section group stays null and the row is left as it was last
        // bound.
        Group group = null;
        if (section == 0) {
            group = meGroupList.get(position);
        } else if (section == 1) {
            group = otherGroupList.get(position);
        }
        if (group != null) {
            // The tag has to be set on every bind, because the click handler from
            // onCreateItemViewHolder relies on it to know which group the recycled view now shows.
            holder.itemView.setTag(group);
            holder.groupName.setText(group.name);
            holder.groupMemberView.setGroupMembers(group.memberList);
        }
    }

    public void setGroupListClickListener(OnGroupListClickListener listener) {
        this.groupListClickListener = listener;
    }

    /**
     * Callback receiving the tapped row view and the Group currently bound to it.
     */
    public static interface OnGroupListClickListener {
        public void onItemClick(View view, Group group);
    }



    /**
     * Looks up the cell's views from cgroup_cell_item once, so binding does not repeat
     * findViewById.
     */
    protected static class GroupCellViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootView;
        TextView groupName;
        CGroupMemberView groupMemberView;


        public GroupCellViewHolder(@NonNull View itemView) {
            super(itemView);
            this.rootView = (RelativeLayout)itemView.findViewById(R.id.cgroup_cell_rootview);
            this.groupName = (TextView) itemView.findViewById(R.id.cgroup_cell_name);
            this.groupMemberView = (CGroupMemberView) itemView.findViewById(R.id.cgroup_cell_groupmemberview);
        }
    }

    /**
     * Holds the title view of a section header inflated from cgroup_event_item.
     */
    protected static class GroupEventViewHolder extends RecyclerView.ViewHolder {
        TextView groupEventName;

        public GroupEventViewHolder(@NonNull View itemView) {
            super(itemView);
            this.groupEventName = (TextView) itemView.findViewById(R.id.cgroup_event_name);
        }
    }

    protected static class GroupFooterViewHolder extends RecyclerView.ViewHolder {

        public GroupFooterViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
