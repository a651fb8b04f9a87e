/*
 * Binds a list of PBPaintInfo items to rows showing a title, creation date and cover thumbnail,
 * with share and delete icons in each row. Each icon carries its row position as a tag, and a long
 * press on it passes that position to the share or delete listener set by the caller.
 */
package com.teltemex;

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
import com.zc.paintboard.data.PBPaintInfo;
import com.zc.szoomclass.R;

import java.util.List;

public class PaintBoardListAdapter extends RecyclerView.Adapter<PaintBoardListAdapter.ViewHolder> {

    /**
     * The caller's list is held by reference, so changes to it show up in getItemCount and
     * binding.
     */
    private List<PBPaintInfo> paintModelList;
    private OnShareListener onShareListener;
    private OnDeleteListener onDeleteListener;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView paint_item_thumbnail;
        public TextView title_item;
        public TextView date_item;
        public ImageView iv_share;
        public ImageView iv_delete;

        public ViewHolder(View v) {
            super(v);

            paint_item_thumbnail = (SimpleDraweeView)v.findViewById(R.id.screen_item_thumbnail);
            title_item = (TextView)v.findViewById(R.id.title_item);
            date_item = (TextView)v.findViewById(R.id.date_item);
            iv_share = (ImageView)v.findViewById(R.id.iv_share);
            iv_delete = (ImageView)v.findViewById(R.id.iv_delete);
        }
    }

    public PaintBoardListAdapter(List<PBPaintInfo> list) {
        this.paintModelList = list;
    }

    @Override
    public int getItemCount() {
        return paintModelList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_record_screen, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // 设置数据
        PBPaintInfo paintInfo = paintModelList.get(position);
        // The whole item is tagged on the row view so code holding only the view can get back to
        // its data.
        holder.itemView.setTag(paintInfo);
        holder.title_item.setText(paintInfo.title);
        holder.date_item.setText(paintInfo.createDate);

        // A null or empty cover URL falls back to a default drawable.
        if (!KMString.isNullOrEmpty(paintInfo.coverUrl)) {
            holder.paint_item_thumbnail.setImageURI(paintInfo.coverUrl);
        }else {
            // 默认背景
            Uri uri = Uri.parse("res:///" + R.drawable.ic_course_header);
            holder.paint_item_thumbnail.setImageURI(uri);
        }

        // The position is stored as a tag so the listeners below can read it from the view, not
        // from the captured parameter.
        holder.iv_share.setTag(position);
        holder.iv_delete.setTag(position);

        // The action fires on a long press; returning false leaves the event not consumed.
        holder.iv_share.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onShareListener != null) {
                    // The tag was set from an int, so its text form parses back to the bound
                    // position.
                    onShareListener.OnShareClick(Integer.parseInt(v.getTag().toString()));
                }
                return false;
            }
        });

        holder.iv_delete.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onDeleteListener != null) {
                    onDeleteListener.OnDeleteClick(Integer.parseInt(v.getTag().toString()));
                }
                return false;
            }
        });
    }

    /**
     * Passing null turns the share action off, since the long-press handler checks for null.
     */
    public void setOnClickShareListener(OnShareListener onShareListener) {
        this.onShareListener = onShareListener;
    }
    public void setOnClickDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    /**
     * Receives the adapter position of the row whose share or delete icon was long-pressed.
     */
    public interface OnShareListener {
        void OnShareClick(int position);
    }

    public interface OnDeleteListener {
        void OnDeleteClick(int position);
    }

}
