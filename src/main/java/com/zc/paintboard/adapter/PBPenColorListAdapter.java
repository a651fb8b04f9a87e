/*
 * Shows a fixed array of int colors as swatches in a RecyclerView and reports which color was
 * tapped. Each bound view carries its color as a tag. The adapter is the click listener for every
 * item and maps that tag back to an index by scanning the array.
 */
package com.zc.paintboard.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zc.paintboard.R;

public class PBPenColorListAdapter extends RecyclerView.Adapter<PBPenColorListAdapter.ViewHolder>
implements View.OnClickListener{

    public interface OnPenColorItemClickListener {
        void onColorItemClick(View view, int position, int color);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View colorView;

        public ViewHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.pop_draw_tool_color_item_color);
        }
    }

    private int[] colorList;

    private OnPenColorItemClickListener listener = null;

    public PBPenColorListAdapter(int[] colorList){
        this.colorList = colorList;
    }

    @Override
    public int getItemCount() {
        return colorList.length;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pb_pen_color_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        view.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int color = colorList[position];
        holder.itemView.setTag(color);
        // mutate() gives this swatch its own drawable state, so setColor does not spread to other
        // views that share the same background resource. The background must be a
        // GradientDrawable, or the cast fails.
        GradientDrawable drawable = (GradientDrawable)holder.colorView.getBackground().mutate();
        drawable.setColor(color);
    }

    @Override
    public void onClick(View v) {
        if(listener != null){
            int color = (Integer)v.getTag();
            // A linear scan finds the first matching value, so with duplicate colors the first
            // index wins. If the color is no longer in the array, the position stays -1.
            int position = -1;
            for (int i = 0; i < colorList.length; i++) {
                if (colorList[i] == color) {
                    position = i;
                    break;
                }
            }
            listener.onColorItemClick(v, position, color);
        }
    }

    public void setOnPenColorItemClickListener(OnPenColorItemClickListener l){
        listener = l;
    }
}
