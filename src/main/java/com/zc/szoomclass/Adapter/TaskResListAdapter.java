/*
 * Lists Resource rows from task_res_item, each with a type icon and a title, and at most one row
 * highlighted. The adapter is itself the click listener for every row. onClick reads the Resource
 * that binding stored in the tag, finds its index with indexOf and passes both to
 * OnRecyclerViewItemClickListener. setSelectItemPosition notifies both the old and new positions
 * so both rows repaint. clearSelectItemPosition only resets the field.
 */
package com.zc.szoomclass.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zc.szoomclass.DataManager.DataModel.Resource;
import com.zc.szoomclass.R;

import java.util.List;

public class TaskResListAdapter extends RecyclerView.Adapter<TaskResListAdapter.ViewHolder> implements View.OnClickListener {

    private List<Resource> resList = null;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    /**
     * -1 means no row is highlighted.
     */
    private int selectItemPosition = -1;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout rootLayout;
        public ImageView typeImgView;
        public TextView titleTextView;

        public ViewHolder(View view) {
            super(view);
            this.rootLayout = (LinearLayout) view.findViewById(R.id.task_res_item_rootview);
            this.typeImgView = (ImageView) view.findViewById(R.id.task_res_item_type_imgview);
            this.titleTextView = (TextView) view.findViewById(R.id.task_res_item_titleview);
        }

    }

    public TaskResListAdapter(List<Resource> resList) {

        this.resList = resList;
    }

    @Override
    public int getItemCount() {
        return this.resList.size();
    }

    @Override
    public TaskResListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View contentView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.task_res_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(contentView);
        // One shared listener serves every row; the row is identified from its tag, not from the
        // holder.
        contentView.setOnClickListener(this);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TaskResListAdapter.ViewHolder viewHolder, int i) {

        Resource res = this.resList.get(i);
        viewHolder.itemView.setTag(res);

        viewHolder.titleTextView.setText(res.title);
        // resTypeImage supplies the drawable resource id for the resource's type icon.
        viewHolder.typeImgView.setImageResource(res.resTypeImage());

        // Both branches set a background because a recycled row may still carry an earlier
        // highlight.
        if (this.selectItemPosition > -1 && this.selectItemPosition == i) {
            viewHolder.rootLayout.setBackgroundResource(R.color.colorGhostWhite);
        }
        else {
            viewHolder.rootLayout.setBackgroundResource(R.color.White);
        }
    }

    @Override
    public void onClick(View v) {
        if (this.mOnItemClickListener != null) {

            Resource res = (Resource)v.getTag();
            // Stays -1 when the view has no Resource tag; the listener is still called, with a
            // null res.
            int position = -1;
            if (res != null) {
                position = resList.indexOf(res);
            }

            this.mOnItemClickListener.onItemClick(v, position, res);
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public int getSelectItemPosition() {
        return this.selectItemPosition;
    }

    public void setSelectItemPosition(int selectItemPosition) {
        // The old position is saved before overwriting so that its row can be un-highlighted. For
        // example, going from 2 to 5 notifies 2 and 5, and going from -1 to 5 notifies only 5.
        int oldPosition = this.selectItemPosition;
        this.selectItemPosition = selectItemPosition;
        if (oldPosition > -1) {
            notifyItemChanged(oldPosition);
        }
        if (this.selectItemPosition > -1) {
            notifyItemChanged(this.selectItemPosition);
        }
    }

    /**
     * No notify call is made, so a highlighted row keeps its background until it is bound again.
     */
    public void clearSelectItemPosition() {
        this.selectItemPosition = -1;
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position, Resource res);
    }
}
