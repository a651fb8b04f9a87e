/*
 * Binds a list of PBBgInfo entries to a RecyclerView of Fresco image cells and reports taps with
 * the tapped entry. onBindViewHolder stores each entry as its item view's tag. The click handler
 * is set once per view in onCreateViewHolder and reads that tag back, so it reports the current
 * entry even after the view is recycled.
 */
package com.zc.paintboard.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zc.paintboard.R;
import com.zc.paintboard.data.PBBgInfo;

import java.util.List;

public class PBBgImgListAdapter extends RecyclerView.Adapter<PBBgImgListAdapter.ViewHolder> {

    public interface OnBgImgClickListener {
        void onBgImgClick(View view, int position, PBBgInfo bgInfo);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView imgView;

        public ViewHolder(View itemView) {
            super(itemView);
            imgView = (SimpleDraweeView) itemView.findViewById(R.id.pb_bg_img_item_image);
        }
    }

    /**
     * Held as passed in, not copied, so getItemCount and the click lookup always read the caller's
     * current list.
     */
    private List<PBBgInfo> bgInfoList;
    private OnBgImgClickListener listener = null;

    public PBBgImgListAdapter(List<PBBgInfo> bgInfoList){
        this.bgInfoList = bgInfoList;
    }

    @Override
    public int getItemCount() {
        return bgInfoList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pb_bg_img_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    PBBgInfo bgInfo = (PBBgInfo)view.getTag();
                    // The position is looked up at click time rather than captured when the view
                    // is created. With equal entries, indexOf returns the first one, and it
                    // returns -1 if the entry is no longer in the list.
                    int position = bgInfoList.indexOf(bgInfo);
                    listener.onBgImgClick(view, position, bgInfo);
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PBBgInfo bgInfo = bgInfoList.get(position);
        holder.itemView.setTag(bgInfo);
        if(bgInfo.bgImgIndex > 0){
            holder.imgView.setImageURI(Uri.parse("res:///" + bgInfo.bgImgIndex));
        }
    }

    public void setOnBgImgClickListener(OnBgImgClickListener listener){
        this.listener = listener;
    }
}
