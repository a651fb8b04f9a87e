/*
 * Shows a list of Member entries, each with an avatar and real name, from share_stu_list_item
 * rows. When a row is bound, its Member is stored in the item view tag. The click handler reads it
 * back, finds its index in the list and passes the view, index and member to
 * OnShareStuClickListener. When avatarUrl is null or empty, a bundled default image is shown.
 */
package com.zc.szoomclass.Adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zc.kmkit.util.KMString;
import com.zc.szoomclass.DataManager.DataModel.Member;
import com.zc.szoomclass.R;

import java.util.List;

public class ShareStuListAdapter extends RecyclerView.Adapter<ShareStuListAdapter.ViewHolder> {

    private OnShareStuClickListener listener = null;
    private List<Member> stuList = null;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatarImgView;
        public TextView  nameTextView;

        public ViewHolder(View view) {
            super(view);
            this.avatarImgView = (SimpleDraweeView) view.findViewById(R.id.share_stu_item_avatar);
            this.nameTextView = (TextView) view.findViewById(R.id.share_stu_item_name);
        }

    }

    /**
     * The list reference is kept as is, and item count and bind both read from it directly.
     */
    public ShareStuListAdapter(List<Member> stuList) {

        this.stuList = stuList;
    }

    @Override
    public int getItemCount() {

        return this.stuList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View contentView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.share_stu_list_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(contentView);
        // The listener is made once per holder and reads the Member from the tag at click time, so
        // it follows whatever the row was last bound to.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    Member stu = (Member)v.getTag();
                    if (stu != null) {
                        // indexOf matches by equals, so with duplicates the first match's index is
                        // returned, and -1 if the member is no longer in the list.
                        int position = stuList.indexOf(stu);
                        listener.onItemClick(v, position, stu);
                    }
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        Member stu = this.stuList.get(i);
        viewHolder.itemView.setTag(stu);
        viewHolder.nameTextView.setText(stu.realName);

        if (!KMString.isNullOrEmpty(stu.avatarUrl)) {
            viewHolder.avatarImgView.setImageURI(stu.avatarUrl);
        }
        else {

            Uri uri = Uri.parse("res:///" + R.mipmap.bg_user_male);
            viewHolder.avatarImgView.setImageURI(uri);

        }
    }

    public void setOnShareStuClickListener(OnShareStuClickListener listener) {
        this.listener = listener;
    }

    public interface OnShareStuClickListener {
        void onItemClick(View view, int position, Member stu);
    }
}
