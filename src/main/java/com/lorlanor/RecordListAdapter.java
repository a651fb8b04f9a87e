/*
 * Shows a list of VideoRecordModel items as RecyclerView rows with a title, creation date,
 * thumbnail, share icon and delete icon. The adapter keeps the caller's list reference, so row
 * count and contents follow that list, and changes to it need the usual RecyclerView
 * notifications. Each icon stores its row position as a tag. A click reads the tag back and passes
 * the position to whichever share or delete listener is set at that moment.
 */
package com.lorlanor;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zc.kmkit.util.KMString;
import com.zc.szoomclass.R;

import java.util.List;

/**
 * 录屏列表适配器
 */
public class RecordListAdapter extends RecyclerView.Adapter<RecordListAdapter.ViewHolder> {

    /**
     * Shared with the caller rather than copied.
     */
    private List<VideoRecordModel> ScreenRecordList;
    private OnShareListener onShareListener;
    private OnDeleteListener onDeleteListener;

    public RecordListAdapter(List<VideoRecordModel> screenRecordList) {
        ScreenRecordList = screenRecordList;
    }

    @Override
    public int getItemCount() {
        return ScreenRecordList.size();
    }

    @Override
    public RecordListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates with attachToRoot false so the parent's layout params apply while RecyclerView
        // does the attaching itself.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_record_screen, viewGroup, false);
        return new RecordListAdapter.ViewHolder(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(RecordListAdapter.ViewHolder holder, int position) {
        VideoRecordModel screenRecord = ScreenRecordList.get(position);
        // The row view carries its model so code holding only the view can reach the item.
        holder.itemView.setTag(screenRecord);

        holder.title_item.setText(screenRecord.getTitle());
        holder.date_item.setText(screenRecord.getCreate_on());
        if (!KMString.isNullOrEmpty(screenRecord.getThumbnail())) {
            holder.screen_item_thumbnail.setImageURI(screenRecord.getThumbnail());
        } else {
            // 默认缩略图资源
            Uri resourceUri = Uri.parse("res:///" + R.mipmap.no_image);
            holder.screen_item_thumbnail.setImageURI(resourceUri);
        }
        // Positions are captured at bind time, and the click handlers turn them back into ints
        // with toString and parseInt.
        holder.iv_share.setTag(position);
        holder.iv_delete.setTag(position);

        // Each bind installs a fresh handler, replacing the one left on a recycled view. Because
        // the listener field is read at click time, a listener set after binding still works, and
        // a null listener makes the click do nothing.
        holder.iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onShareListener != null) {
                    onShareListener.OnShareClick(Integer.parseInt(v.getTag().toString()));
                }
            }
        });
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteListener != null) {
                    onDeleteListener.OnDeleteClick(Integer.parseInt(v.getTag().toString()));
                }
            }
        });
    }

    //录屏分享
    public void setOnClickShareListener(OnShareListener onShareListener) {
        // Passing null stops share callbacks.
        this.onShareListener = onShareListener;
    }

    //删除录屏
    public void setOnClickDeleteListener(OnDeleteListener onDeleteListener) {
        // Passing null stops delete callbacks.
        this.onDeleteListener = onDeleteListener;
    }

    /**
     * Looks up the row's child views once per inflated row so binding does not repeat
     * findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView screen_item_thumbnail;
        public TextView title_item;
        public TextView date_item;
        public ImageView iv_share;
        public ImageView iv_delete;

        public ViewHolder(View itemView) {
            super(itemView);
            screen_item_thumbnail = itemView.findViewById(R.id.screen_item_thumbnail);
            title_item = itemView.findViewById(R.id.title_item);
            date_item = itemView.findViewById(R.id.date_item);
            iv_share = itemView.findViewById(R.id.iv_share);
            // Forces the share icon visible on every row, whatever the layout's default is.
            iv_share.setVisibility(View.VISIBLE);
            iv_delete = itemView.findViewById(R.id.iv_delete);
        }
    }

    /**
     * Receives the bind-time position of the row whose share icon was clicked.
     */
    public interface OnShareListener {
        public void OnShareClick(int position);
    }

    /**
     * Receives the bind-time position of the row whose delete icon was clicked.
     */
    public interface OnDeleteListener {
        public void OnDeleteClick(int position);
    }

}
