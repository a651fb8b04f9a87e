/*
 * Binds each ScreenRecordModel in the list to a grid cell showing its title, creation date and
 * thumbnail. The adapter keeps the caller's list object itself, so the owning activity changes
 * that list in place and then calls notifyDataSetChanged to refresh the grid.
 */
package com.zc.screenrecord;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zc.kmkit.util.KMString;
import com.zc.screenrecord.data.ScreenRecordModel;

import java.util.List;

public class ScreenRecordListAdapter extends RecyclerView.Adapter<ScreenRecordListAdapter.ViewHolder> {
    private List<ScreenRecordModel> ScreenRecordList;

    /*dataList就是数据源*/
    public ScreenRecordListAdapter(List<ScreenRecordModel> dataList) {
        // Keeps a reference, not a copy, so items the caller adds or clears show up after the next
        // notify call.
        ScreenRecordList = dataList;
    }

    @Override
    public int getItemCount() {
        return ScreenRecordList.size();
    }

    @Override
    public ScreenRecordListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_screen_record, parent, false);
        ScreenRecordListAdapter.ViewHolder viewHolder = new ScreenRecordListAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ScreenRecordListAdapter.ViewHolder holder, int position) {
        ScreenRecordModel screenRecordModel = ScreenRecordList.get(position);
        // The model is stored as the cell's tag so code holding only the item view can get its
        // record.
        holder.itemView.setTag(screenRecordModel);//把录屏model绑定到holder.itemView上。
        //设置标题和日期
        holder.title_item.setText(screenRecordModel.getTitle());
        holder.date_item.setText(screenRecordModel.getCreate_on());
        if (!KMString.isNullOrEmpty(screenRecordModel.getThumbnail())) {
            //缩略图不为空，就设置缩略图
            holder.screen_item_thumbnail.setImageURI(screenRecordModel.getThumbnail());
        } else {
            //缩略图为空，就设置默认图片
            Uri imageUri = Uri.parse("res:///" + R.mipmap.no_image);
            holder.screen_item_thumbnail.setImageURI(imageUri);
        }
    }

    /**
     * Looks up the three child views once per cell, so binding does not repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView screen_item_thumbnail;
        public TextView title_item, date_item;

        public ViewHolder(View itemView) {
            super(itemView);
            screen_item_thumbnail = (SimpleDraweeView) itemView.findViewById(R.id.screen_item_thumbnail);
            title_item = (TextView) itemView.findViewById(R.id.title_item);
            date_item = (TextView) itemView.findViewById(R.id.date_item);
        }
    }
}
