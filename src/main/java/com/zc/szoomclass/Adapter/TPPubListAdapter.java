/*
 * Binds TPPublish entries into tp_pub_item rows showing subject, title, publisher name and avatar,
 * publish time, answer state and deadline. Each item view is tagged with its TPPublish, but no
 * click handling is set here. The answer state depends on whether submitGid is set. The deadline
 * text is worked out against the current time when the row is bound, so the countdown changes only
 * when the row is bound again.
 */
package com.zc.szoomclass.Adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zc.kmkit.util.KMDate;
import com.zc.kmkit.util.KMString;
import com.zc.szoomclass.DataManager.DataModel.TPPublish;
import com.zc.szoomclass.R;

import java.util.Date;
import java.util.List;

public class TPPubListAdapter extends RecyclerView.Adapter<TPPubListAdapter.ViewHolder> {

    private List<TPPublish> tpPubList = null;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView subjectTextView;
        public TextView ansStateTextView;
        public TextView titleTextView;
        public TextView deadlineTextView;

        public SimpleDraweeView avatarImgView;
        public TextView nameTextView;
        public TextView pubTimeTextView;

        public ViewHolder(View view) {
            super(view);
            this.subjectTextView = (TextView) view.findViewById(R.id.tp_pub_item_subject);
            this.ansStateTextView = (TextView) view.findViewById(R.id.tp_pub_item_ans_state);
            this.titleTextView = (TextView) view.findViewById(R.id.tp_pub_item_title);
            this.deadlineTextView = (TextView) view.findViewById(R.id.tp_pub_item_deadline);
            this.avatarImgView = (SimpleDraweeView) view.findViewById(R.id.tp_pub_item_avatar);
            this.nameTextView = (TextView) view.findViewById(R.id.tp_pub_item_user_name);
            this.pubTimeTextView = (TextView) view.findViewById(R.id.tp_pub_item_pub_time);
        }

    }

    public TPPubListAdapter(List<TPPublish> tpPublishList) {

        this.tpPubList = tpPublishList;
    }

    @Override
    public int getItemCount() {
        return this.tpPubList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View contentView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tp_pub_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(contentView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        TPPublish tpPublish = this.tpPubList.get(i);
        viewHolder.itemView.setTag(tpPublish);

        viewHolder.subjectTextView.setText(tpPublish.subjectName);
        viewHolder.titleTextView.setText(tpPublish.tpName);
        viewHolder.nameTextView.setText(tpPublish.publishUserName);
        if (!KMString.isNullOrEmpty(tpPublish.publishUserAvatar)) {

            viewHolder.avatarImgView.setImageURI(tpPublish.publishUserAvatar);
        }
        else {

            Uri uri = Uri.parse("res:///" + R.mipmap.bg_user_male);
            viewHolder.avatarImgView.setImageURI(uri);
        }
        // Uses the preformatted formatPublishTime string as it is, with no date handling here.
        viewHolder.pubTimeTextView.setText("发布于 " + tpPublish.formatPublishTime);

        // A null submitGid means no submission, shown as "未做" on colorEAnsNone. Otherwise the cell
        // shows "已做 于" and formatSubmitTime on colorEAnsRight.
        if (tpPublish.submitGid == null) {

            //未做
            viewHolder.ansStateTextView.setBackgroundResource(R.color.colorEAnsNone);
            viewHolder.ansStateTextView.setText("未做");
        }
        else {

            viewHolder.ansStateTextView.setBackgroundResource(R.color.colorEAnsRight);
            viewHolder.ansStateTextView.setText("已做 于" + tpPublish.formatSubmitTime);

        }

        // The null check is on deadline, but the arithmetic uses deadlineDate, so deadlineDate
        // must be set whenever deadline is.
        if (tpPublish.deadline != null) {

            Date now = new Date(System.currentTimeMillis());
            // Gives the difference in whole seconds, with integer division cutting off the rest.
            // For example, a deadline 90,500 ms ahead gives 90.
            long  diff = (tpPublish.deadlineDate.getTime() - now.getTime()) / 1000;
            // The absolute value keeps the formatted time positive. For example, diff -3600
            // formats 3600 seconds under the expired text, and a diff of exactly 0 also counts as
            // expired.
            String time = KMDate.formatSecondsToDHMS(Math.abs(diff));
            if (diff > 0) {

                viewHolder.deadlineTextView.setText("截止时间: 还剩" + time);
            }
            else {

                viewHolder.deadlineTextView.setText("截止时间: 已过期" + time);
            }
        }
        else {

            viewHolder.deadlineTextView.setText("截止时间: 无");
        }
    }
}
