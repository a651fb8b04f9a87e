/*
 * Shows KCourse items as rows with a cover image and a title, highlighting at most one selected
 * row. The adapter itself is the click listener for every row view. onBindViewHolder stores the
 * item as the view's tag, and onClick turns that tag back into a list position for the registered
 * OnRecyclerViewItemClickListener. Selection lives in selectItemPosition, with -1 meaning none.
 * setSelectItemPosition notifies the previous and new rows so both are redrawn.
 */
package com.zc.szoomclass.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zc.szoomclass.DataManager.DataModel.KCourse;
import com.zc.szoomclass.R;

import java.util.List;

public class KCListAdapter extends  RecyclerView.Adapter<KCListAdapter.ViewHolder> implements View.OnClickListener{

    private List<KCourse> kcList;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    private int selectItemPosition = -1;
    /**
     * Shared by every row. The item comes from the clicked view's tag, and position is its first
     * index in kcList, or -1 when the tag is null; in that case the listener still fires, with a
     * null item.
     */
    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            KCourse kcItem = (KCourse) v.getTag();
            int position = -1;
            if (kcItem != null) {
                position = this.kcList.indexOf(kcItem);
            }
            mOnItemClickListener.onItemClick(v ,position,kcItem);
        }
    }

    public interface OnRecyclerViewItemClickListener {
        public void onItemClick(View view, int position, KCourse kcItem);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootLayout;
        public SimpleDraweeView coverImgView;
        public TextView titleTextView;

        public ViewHolder(View view){
            super(view);
            this.rootLayout = (RelativeLayout) view.findViewById(R.id.kc_list_item_root);
            this.coverImgView = (SimpleDraweeView)view.findViewById(R.id.kc_list_item_imgview);
            this.titleTextView = (TextView)view.findViewById(R.id.kc_list_item_title);
        }
    }

    public KCListAdapter(List<KCourse> kcList){
        this.kcList = kcList;
    }

    @Override
    public int getItemCount() {
        return this.kcList.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kc_list_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // One listener instance serves all rows, so it depends on the tag set in onBindViewHolder
        // rather than on a captured position.
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        KCourse item = kcList.get(position);
        holder.itemView.setTag(item);
        // A null or empty cover URL clears the image view.
        if (item.coverImg != null && item.coverImg.length() > 0) {
            holder.coverImgView.setImageURI(item.coverImg);
        } else {
            // The cast picks the String overload; a bare null would match both the Uri and String
            // single-argument overloads and would not compile.
            holder.coverImgView.setImageURI((String) null);
        }
        holder.titleTextView.setText(item.title);

        // Both branches set the background, because a recycled view may have been the highlighted
        // row.
        if (selectItemPosition > -1 && selectItemPosition == position){
            holder.rootLayout.setBackgroundResource(R.color.colorGhostWhite);
        }else{
            holder.rootLayout.setBackgroundResource(R.color.White);
        }

    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public int getSelectItemPosition() {
        return selectItemPosition;
    }

    public void setSelectItemPosition(int selectItemPosition) {
        // The old and new rows are both notified. For example, moving from 1 to 4 rebinds rows 1
        // and 4. The value goes to notifyItemChanged unchecked, apart from the -1 test.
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
        // Clears the field without notifying, so the previously highlighted row keeps its
        // background until it is rebound.
        this.selectItemPosition = -1;
    }

}
