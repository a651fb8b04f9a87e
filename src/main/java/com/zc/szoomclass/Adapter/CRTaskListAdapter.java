/*
 * Shows missions as rows with an order number, a title and a lock marker, and tracks one
 * highlighted row. onBindViewHolder stores each Mission as its row's tag. The click handler
 * attached in onCreateViewHolder reads the tag back, ignores locked missions and reports the
 * mission with its index in missionList. The selected index lives in selectItemPosition, with -1
 * meaning none, and setSelectItemPosition redraws the old and new rows so the highlight moves.
 */
package com.zc.szoomclass.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zc.szoomclass.DataManager.DataModel.Mission;
import com.zc.szoomclass.R;

import java.util.List;

public class CRTaskListAdapter extends RecyclerView.Adapter<CRTaskListAdapter.ViewHolder> {

    private List<Mission> missionList;
    private OnTaskItemClickListener listener = null;
    /**
     * Index of the highlighted row, or -1 for no selection; any negative value is treated as no
     * selection by binding and by setSelectItemPosition.
     */
    private int selectItemPosition = -1;


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rootLayout;
        public TextView indexTextView;
        public TextView titleTextView;
        public ImageView lockImgView;

        public ViewHolder(View view){
            super(view);
             this.rootLayout = (LinearLayout) view.findViewById(R.id.cr_task_list_item_root);
             this.indexTextView = (TextView) view.findViewById(R.id.cr_task_list_item_indexview);
             this.titleTextView = (TextView) view.findViewById(R.id.cr_task_list_item_titleview);
             this.lockImgView = (ImageView)view.findViewById(R.id.cr_task_list_item_lock_img);
        }
    }

    public CRTaskListAdapter(List<Mission> missions){
        this.missionList = missions;
    }

    @Override
    public int getItemCount() {
        return missionList.size();
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cr_task_list_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mission is taken from the view's tag rather than a captured position,
                // because the same view is rebound to different missions as it is recycled. Locked
                // missions produce no callback.
                if (listener != null) {
                    Mission mission = (Mission)v.getTag();
                    if (mission.mOperate != null && mission.mOperate.isLocked) {
                        return ;
                    }
                    int position = -1;
                    if (mission != null) {
                        // indexOf returns the first equal element, so with duplicate missions the
                        // reported position is that of the first one.
                        position = missionList.indexOf(mission);
                    }
                    listener.onItemClick(v,position, mission);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
       Mission mission = missionList.get(position);
       holder.itemView.setTag(mission);
       // The number shown is the mission's own order field, not the adapter position.
       holder.indexTextView.setText(String.valueOf(mission.order));
       holder.titleTextView.setText(mission.title);
       // A locked mission swaps its title for the lock icon. Both branches set both views, because
       // a recycled row may still carry the opposite state.
       if (mission.mOperate != null && mission.mOperate.isLocked) {
           holder.lockImgView.setVisibility(View.VISIBLE);
           holder.titleTextView.setVisibility(View.GONE);
       } else {
           holder.lockImgView.setVisibility(View.GONE);
           holder.titleTextView.setVisibility(View.VISIBLE);
       }
       // Both branches set the background, because a recycled view may have been the highlighted
       // row.
       if (selectItemPosition > -1 && selectItemPosition == position){
           holder.rootLayout.setBackgroundResource(R.color.colorGhostWhite);
        } else {
            holder.rootLayout.setBackgroundResource(R.color.White);
        }
    }

    public int getSelectItemPosition() {
        return selectItemPosition;
    }

    public void setSelectItemPosition(int selectItemPosition) {
        // The previous and new rows are both notified so the old highlight is cleared and the new
        // one drawn. For example, moving from 2 to 5 rebinds rows 2 and 5, while passing -1
        // rebinds only the old row.
        int lastItemPosition = this.selectItemPosition;
        this.selectItemPosition = selectItemPosition;
        if (lastItemPosition > -1) {
            notifyItemChanged(lastItemPosition);
        }
        if (selectItemPosition > -1) {
            notifyItemChanged(selectItemPosition);
        }
    }

    /**
     * 清除当前选中项
     */
    public void clearSelectItemPosition() {
        // Resets only the field without notifying, so a highlighted row keeps its background until
        // it is next rebound.
        this.selectItemPosition = -1;
    }

    public void setOnTaskItemClickListener(OnTaskItemClickListener listener) {
        this.listener = listener;
    }

    public static interface OnTaskItemClickListener {
          public void onItemClick(View view, int position, Mission mission);
    }

}
