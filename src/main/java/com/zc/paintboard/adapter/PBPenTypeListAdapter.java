package com.zc.paintboard.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zc.paintboard.R;

import java.util.List;

/**
 * A list of pen types (or any other list of names). The adapter itself is the click listener for
 * every item; the bound name is kept in the item view's tag and its position is looked up in the
 * list.
 */
public class PBPenTypeListAdapter extends RecyclerView.Adapter<PBPenTypeListAdapter.ViewHolder>
implements View.OnClickListener{

    public interface OnPenTypeClickListener {
        void onPenTypeClick(View view, int position, String penType);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView typeTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            typeTextView = itemView.findViewById(R.id.pb_pen_type_item_text);
        }
    }

    private List<String> penTypeList;

    private OnPenTypeClickListener listener = null;

    public PBPenTypeListAdapter(List<String> penTypeList){
        this.penTypeList = penTypeList;
    }

    @Override
    public int getItemCount() {
        return penTypeList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pb_pen_type_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        view.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String penType = penTypeList.get(position);
        holder.itemView.setTag(penType);
        holder.typeTextView.setText(penType);
    }

    @Override
    public void onClick(View v) {
        if(listener != null){
            String penType = (String)v.getTag();
            listener.onPenTypeClick(v, penTypeList.indexOf(penType), penType);
        }
    }

    public void setOnPenTypeClickListener(OnPenTypeClickListener l){
        listener = l;
    }
}
