/*
 * Lists submitted paper attempts, one row per EPaperAnswer, labelled with its formatted creation
 * date, and tracks a single highlighted row. Binding stores each answer as its row's tag. The
 * click handler created with the row reads the tag, finds its index in epAnsList and reports both
 * to the listener. selectItemPosition holds the highlighted index or -1, and setSelectItemPosition
 * rebinds the old and new rows so the highlight moves.
 */
package com.zc.szoomclass.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zc.szoomclass.DataManager.DataModel.EPaperAnswer;
import com.zc.szoomclass.R;

import java.util.List;

public class EPAnsResultListAdapter extends RecyclerView.Adapter<EPAnsResultListAdapter.ViewHolder> {

    private OnEPaperAnsItemClickListener listener = null;
    private List<EPaperAnswer> epAnsList;
    /**
     * Index of the highlighted row, or -1 for none; negative values never match a position during
     * binding.
     */
    private int selectItemPosition = -1;


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rootLayout;
        public TextView titleTextView;


        public ViewHolder(View view){
            super(view);
            this.rootLayout = (LinearLayout) view.findViewById(R.id.ep_ans_result_list_item_root);
            this.titleTextView = (TextView) view.findViewById(R.id.ep_ans_result_list_item_title);
        }
    }

    public EPAnsResultListAdapter(List<EPaperAnswer> ePAnsList){
        this.epAnsList = ePAnsList;
    }

    @Override
    public int getItemCount() {
        return epAnsList.size();
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ep_ans_result_list_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // A row whose tag is still null produces no callback. Otherwise position is
                    // the first index at which epAnsList holds an equal answer.
                    EPaperAnswer epAns = (EPaperAnswer)v.getTag();
                    int position = -1;
                    if (epAns != null) {
                        position = epAnsList.indexOf(epAns);
                        listener.onItemClick(v, position, epAns);
                    }
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        EPaperAnswer epAns = epAnsList.get(position);

        holder.itemView.setTag(epAns);
        // Row text is the formatted creation date followed by a fixed suffix.
        holder.titleTextView.setText(epAns.formatCreateDate + " 做过并交卷");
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
        // The previous row is notified before the new one. For example, moving from 0 to 3 rebinds
        // rows 0 and 3, so only the new row keeps the highlight; passing -1 as the new value only
        // redraws the old row.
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
        // Only resets the field; no row is notified, so the old highlight stays until that row is
        // rebound.
        this.selectItemPosition = -1;
    }

    public void setOnEPaperAnsItemClickListener(OnEPaperAnsItemClickListener listener) {
        this.listener = listener;
    }

    public static interface OnEPaperAnsItemClickListener {
        public void onItemClick(View view, int position,  EPaperAnswer epAns);
    }

}
