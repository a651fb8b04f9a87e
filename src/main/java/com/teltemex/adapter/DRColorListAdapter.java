/*
 * Shows an int array of colors as clickable swatches in a RecyclerView and reports which color was
 * tapped. Each bound row stores its color in the item view's tag. The single click listener shared
 * by all rows reads that tag back and finds the color's index by scanning the array.
 */
package com.teltemex.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zc.szoomclass.R;

public class DRColorListAdapter extends RecyclerView.Adapter<DRColorListAdapter.ViewHolder> implements View.OnClickListener {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View colorView;

        public ViewHolder(View v) {
            super(v);
            colorView = v.findViewById(R.id.pop_draw_tool_color_item_color);
        }
    }

    private int[] colorList;

    private OnRecyclerViewColorItemClickListener mOnItemClickListener = null;

    public DRColorListAdapter(int[] list) {
        colorList = list;
    }

    @Override
    public int getItemCount() {
        return colorList.length;
    }

    @Override
    public DRColorListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pb_pen_color_item, parent, false);

        DRColorListAdapter.ViewHolder vh = new DRColorListAdapter.ViewHolder(v);

        // The adapter itself is the click listener for every row, so onClick must work out the row
        // from the view's tag.
        v.setOnClickListener(this);

        return vh;
    }

    @Override
    public void onBindViewHolder(DRColorListAdapter.ViewHolder holder, int position) {
        int color = colorList[position];

        holder.itemView.setTag(color);

        // mutate() gives this swatch its own drawable state, so setting its color does not recolor
        // other views that share the background; the cast requires the layout's background to be a
        // GradientDrawable.
        GradientDrawable background = (GradientDrawable) holder.colorView.getBackground().mutate();
        background.setColor(color);
    }

    public static interface OnRecyclerViewColorItemClickListener {
        void onItemClick(View view, int position, int color);
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            int color = (Integer) v.getTag();
            // The scan stops at the first match, so if the array holds the same color twice the
            // earlier index is reported. The index stays -1 only if no entry matches.
            int index = -1;
            for (int i = 0; i < colorList.length; i++) {
                if (colorList[i] == color) {
                    index = i;
                    break;
                }
            }


            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(v, index, color);
        }
    }

    /**
     * While no listener is set, clicks are ignored.
     */
    public void setOnItemClickListener(OnRecyclerViewColorItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
