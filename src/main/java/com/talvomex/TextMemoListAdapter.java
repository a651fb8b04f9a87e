/*
 * Binds a list of TextMemo objects to RecyclerView rows that show the content, a formatted time,
 * and share and delete buttons, and reports clicks to a single listener. Row clicks go through
 * this adapter's own onClick, which finds the memo from the row's tag. The button handlers instead
 * resolve the row from the holder's adapter position. One selected position is tracked and drawn
 * with a different background, and changing it refreshes the old and new rows.
 */
package com.talvomex;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zc.kmkit.util.KMDate;
import com.zc.szoomclass.R;

import java.util.Date;
import java.util.List;

public class TextMemoListAdapter extends RecyclerView.Adapter<TextMemoListAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * The list is kept by reference: changes the caller makes to it show up here once the adapter
     * is notified.
     */
    private List<TextMemo> memoList;
    private OnTextMemoItemClickListener listener = null;

    //当前被选中的项的下标值
    private int selectItemPosition = -1;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        //文本内容
        public TextView contentTextView;

        //时间戳
        public TextView timeTextView;

        //分享按钮
        public Button shareBtn;

        //删除按钮
        public Button deleteBtn;

        public ViewHolder(View itemView) {
            super(itemView);

            contentTextView = itemView.findViewById(R.id.text_memo_item_content);
            timeTextView = itemView.findViewById(R.id.text_memo_item_time);
            shareBtn = itemView.findViewById(R.id.text_memo_item_share_btn);
            deleteBtn = itemView.findViewById(R.id.text_memo_item_delete_btn);
        }
    }

    public TextMemoListAdapter(List<TextMemo> memoList) {
        this.memoList = memoList;
    }

    @Override
    public int getItemCount() {
        return memoList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_memo_item, parent, false);
        ViewHolder holder = new ViewHolder(itemView);

        // This adapter handles every row's click; the memo comes from the tag set in
        // onBindViewHolder.
        itemView.setOnClickListener(this);

        holder.shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns -1 while the row has no position, for example during
                // a removal, and the range check then drops the click.
                int position = holder.getAdapterPosition();

                if (position >= 0 && position < memoList.size()) {
                    if (listener != null) {
                        listener.onShareBtnClick(position, memoList.get(position));
                    }
                }
            }
        });
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();

                if (position >= 0 && position < memoList.size()) {
                    if (listener != null) {
                        listener.onDeleteBtnClick(position, memoList.get(position));
                    }
                }
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TextMemo memo = memoList.get(position);

        holder.itemView.setTag(memo);
        holder.shareBtn.setTag(position);
        holder.deleteBtn.setTag(position);

        //文本内容
        holder.contentTextView.setText(memo.content);

        //时间戳
        try {
            // The stored date is parsed and then turned into display text. A parse or format
            // failure leaves the time text as it was.
            Date memoDate = KMDate.convertToDate(memo.date);
            String displayTime = KMDate.adaptDateString(memoDate);

            holder.timeTextView.setText(displayTime);

        } catch (Exception ignored) { }

        //是否被选中
        if (selectItemPosition > -1 && selectItemPosition == position) {
            holder.itemView.setBackgroundResource(R.color.colorGhostWhite);
        }
        else {
            holder.itemView.setBackgroundResource(com.zc.paintboard.R.color.White);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            TextMemo memo = (TextMemo) v.getTag();

            int position = -1;
            if (memo != null) {
                // indexOf matches by equals and returns the first match, or -1 if the memo is no
                // longer in the list. A row without a tag also reports -1, with a null memo.
                position = memoList.indexOf(memo);
            }

            listener.onItemClick(v, position, memo);
        }
    }

    public int getSelectItemPosition() {
        return selectItemPosition;
    }

    /**
     * Redraws only the old and new rows. Selecting 4 after 2 calls notifyItemChanged(2) and then
     * notifyItemChanged(4). Passing -1 clears the selection and redraws just the old row.
     */
    public void setSelectItemPosition(int position) {
        int oldPosition = this.selectItemPosition;
        this.selectItemPosition = position;

        if (oldPosition > -1) {
            notifyItemChanged(oldPosition);
        }
        if (position > -1) {
            notifyItemChanged(position);
        }
    }

    public void clearSelectItemPosition() {
        // Resets the field without notifying, so the highlighted row stays as drawn until it is
        // rebound.
        this.selectItemPosition = -1;
    }

    public void setOnItemClickListener(OnTextMemoItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnTextMemoItemClickListener {
        void onItemClick(View v, int position, TextMemo memo);
        void onShareBtnClick(int position, TextMemo memo);
        void onDeleteBtnClick(int position, TextMemo memo);
    }
}
