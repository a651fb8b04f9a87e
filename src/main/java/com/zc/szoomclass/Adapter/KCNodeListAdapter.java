/*
 * Backs an expandable list in which each KCNode is a group and each entry of its pointList is a
 * child row, built from kc_node_item and kc_point_item layouts. Rows are reused, and each row
 * keeps a view holder in its tag so that its views are looked up only once. One group and one
 * child can be highlighted, and -1 means nothing is selected. A child highlight stores the group
 * index that was selected when it was set. Callers should therefore call setSelectGroupPosition
 * before setSelectChildPosition. getGroupView and getChildView paint matching rows ghost white and
 * every other row white.
 */
package com.zc.szoomclass.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.szoomclass.DataManager.DataModel.KCNode;
import com.zc.szoomclass.DataManager.DataModel.KCPoint;
import com.zc.szoomclass.R;

import java.util.List;

public class KCNodeListAdapter extends BaseExpandableListAdapter {

    /**
     * The constructor keeps the caller's list reference, so group and child counts are read from
     * that list each time the list view asks.
     */
    private List<KCNode> nodeList = null;
    private Context context = null;
    private int selectGroupPosition = -1;
    private int selectChildPosition = -1;
    /**
     * Needed because child indices repeat across groups: without it, child 0 of group 3 could not
     * be told apart from child 0 of group 5.
     */
    private int selectChildGroupPosition = -1;

    public KCNodeListAdapter(List<KCNode> nodeList, Context context) {
        this.nodeList = nodeList;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return nodeList.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // Each group has as many children as its node's pointList holds, so pointList must be
        // non-null for every node.
        return nodeList.get(i).pointList.size();
    }

    @Override
    public Object getGroup(int i) {
        return null;
    }

    @Override
    public Object getChild(int i, int i1) {
        return null;
    }

    @Override
    public long getGroupId(int i) {
        return 0;
    }

    @Override
    public long getChildId(int i, int i1) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        NodeViewHolder holder = null;
        // A new row is inflated only when no recycled view is passed in; otherwise the holder
        // saved in the tag is reused.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.kc_node_item, null);
            holder = new NodeViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (NodeViewHolder) view.getTag();
        }

        KCNode node = nodeList.get(i);
        holder.gNameTextView.setText(node.title);

        // The background is set in both branches because a recycled row may still show an earlier
        // highlight. For example, with selectGroupPosition 2 only group 2 is ghost white.
        if (selectGroupPosition > -1 && selectGroupPosition == i) {
            holder.rootLayout.setBackgroundResource(R.color.colorGhostWhite);
        } else {
            holder.rootLayout.setBackgroundResource(R.color.White);
        }

        return view;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        PointViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.kc_point_item, null);
            holder = new PointViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (PointViewHolder) view.getTag();
        }

        KCPoint point = null;
        // Both indices are checked against the current list sizes before the point is read.
        if (i < nodeList.size()) {
            KCNode node = nodeList.get(i);
            if (i1 < node.pointList.size()) {
                point = node.pointList.get(i1);
            }
        }

        holder.nameTextView.setText(point.title);

        // A child is highlighted only when both indices match. For example, selecting child 1
        // under group 0 does not paint child 1 of group 3.
        if (selectChildGroupPosition == i && selectChildPosition > -1 && selectChildPosition == i1) {
            holder.rootLayout.setBackgroundResource(R.color.colorGhostWhite);
        } else {
            holder.rootLayout.setBackgroundResource(R.color.White);
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    public int getSelectGroupPosition() {
        return selectGroupPosition;
    }

    public int getSelectChildPosition() {
        return selectChildPosition;
    }

    public void setSelectGroupPosition(int position) {
        selectGroupPosition = position;
    }

    /**
     * The passed view must be a child row made by this adapter, because its tag is cast to
     * PointViewHolder. It is painted at once without a notify call. Any row highlighted earlier is
     * repainted only when it is next bound.
     */
    public void setSelectChildPosition(int position, View view) {
        selectChildPosition = position;
        selectChildGroupPosition = selectGroupPosition;
        if (selectGroupPosition > -1 && selectChildPosition > -1) {
            ((PointViewHolder)view.getTag()).rootLayout.setBackgroundResource(R.color.colorGhostWhite);
        }
    }

    /**
     * Only the group selection is reset; the child highlight keeps its own stored group index.
     */
    public void clearSelectGroupPosition() {
        selectGroupPosition = -1;
    }

    public void clearSelectChildPosition() {
        selectChildPosition = -1;
        selectChildGroupPosition = -1;
    }

    private class NodeViewHolder {
        LinearLayout rootLayout;
        TextView gNameTextView;

        public NodeViewHolder(View view) {
            this.rootLayout = view.findViewById(R.id.kc_node_item_root);
            this.gNameTextView = view.findViewById(R.id.kc_node_item_name);
        }
    }

    private class PointViewHolder {
        LinearLayout rootLayout;
        TextView nameTextView;

        public PointViewHolder(View view) {
            this.rootLayout = view.findViewById(R.id.kc_point_item_root);
            this.nameTextView = view.findViewById(R.id.kc_point_item_name);
        }
    }

}
