/*
 * Shows a fixed vertical list of three sort modes, with ids 1, 2 and 3, separated by thin divider
 * lines, and reports taps to a listener. The constructor inflates the layout, sets up the list
 * with its adapter and then fills orderModeList, which the adapter reads directly. Each row keeps
 * its mode in the item view's tag, so a click can look up the row's mode and index at click time.
 */
package com.zc.szoomclass.UI.Course.Share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zc.kmkit.KMRecyclerDivider;
import com.zc.kmkit.util.KMDisplayUtil;
import com.zc.szoomclass.DataManager.DataModel.SResSortOrderMode;
import com.zc.szoomclass.R;

import java.util.ArrayList;
import java.util.List;

public class CShareOrderView extends LinearLayout {

    private OnOrderItemClickListener listener = null;

    private RecyclerView recyclerView;
    private ShareOrderAdapter shareOrderAdapter;

    private List<SResSortOrderMode> orderModeList;

    public interface OnOrderItemClickListener {
        void onItemClick(View v, int position, SResSortOrderMode orderMode);
    }

    public CShareOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.cshare_order_view, this);

        recyclerView = (RecyclerView) findViewById(R.id.cshare_order_recyclerview);
        orderModeList = new ArrayList<SResSortOrderMode>();

        initRecycleView(context);
        // Items are added after the adapter is attached but still inside the constructor, before
        // any layout pass, so no change notification is issued.
        loadOrderModeData();
    }

    private void initRecycleView(Context context) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);

        KMRecyclerDivider itemDecoration = new KMRecyclerDivider(1);
        // The divider lines are 0.5 dp thick and bar-line gray, with a 10 dp left inset.
        itemDecoration.setSize(KMDisplayUtil.dp2px(context, 0.5f));
        itemDecoration.setColor(ContextCompat.getColor(context, R.color.colorBarLineGray));
        itemDecoration.setPadLeft(KMDisplayUtil.dp2px(context, 10.0f));
        recyclerView.addItemDecoration(itemDecoration);

        shareOrderAdapter = new ShareOrderAdapter();
        recyclerView.setAdapter(shareOrderAdapter);
    }

    private void loadOrderModeData() {
        // Only the mode id is set here, while each row displays the mode's name field.
        SResSortOrderMode orderMode1 = new SResSortOrderMode();
        orderMode1.setModeId(1);
        orderModeList.add(orderMode1);
        SResSortOrderMode orderMode2 = new SResSortOrderMode();
        orderMode2.setModeId(2);
        orderModeList.add(orderMode2);
        SResSortOrderMode orderMode3 = new SResSortOrderMode();
        orderMode3.setModeId(3);
        orderModeList.add(orderMode3);
    }

    private class ShareOrderAdapter extends RecyclerView.Adapter<ShareOrderAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView titleTextView;

            public ViewHolder(View itemView) {
                super(itemView);

                titleTextView = (TextView) itemView.findViewById(R.id.cshare_order_list_item_title);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cshare_order_list_item, parent, false);
            ViewHolder vh = new ViewHolder(itemView);
            // One click listener is attached per created view. It reads the tag at click time
            // because a recycled view may show a different mode.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        SResSortOrderMode sortOrderMode = (SResSortOrderMode)v.getTag();
                        // The position comes from indexOf, so tapping the third row reports 2. A
                        // view without a tag reports -1 and a null mode.
                        int position = sortOrderMode != null ? orderModeList.indexOf(sortOrderMode) : -1;
                        listener.onItemClick(v, position, sortOrderMode);
                    }
                }
            });
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            SResSortOrderMode orderMode = orderModeList.get(position);
            // Refreshing the tag on every bind keeps the click lookup in step with the mode the
            // row shows.
            holder.itemView.setTag(orderMode);
            holder.titleTextView.setText(orderMode.name);
        }

        @Override
        public int getItemCount() {
            return orderModeList.size();
        }
    }

    /**
     * With no listener set, taps are ignored.
     */
    public void setOnOrderItemClickListener(OnOrderItemClickListener listener) {
        this.listener = listener;
    }
}
