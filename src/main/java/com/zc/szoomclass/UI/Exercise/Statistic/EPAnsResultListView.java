/*
 * Lays out a vertical list of answer records with 0.5dp dividers indented 10dp; the activity uses
 * it as popup content. An item click first marks that row selected in the adapter, then forwards
 * the click to the registered listener.
 */
package com.zc.szoomclass.UI.Exercise.Statistic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zc.kmkit.KMRecyclerDivider;
import com.zc.kmkit.util.KMDisplayUtil;
import com.zc.szoomclass.Adapter.EPAnsResultListAdapter;
import com.zc.szoomclass.DataManager.DataModel.EPaperAnswer;
import com.zc.szoomclass.R;

import java.util.List;

public class EPAnsResultListView extends LinearLayout {

    private RecyclerView recyclerView;
    private List<EPaperAnswer> epAnsList;
    private EPAnsResultListAdapter epAnsListAdapter;
    private OnEPaperAnsClickListener listener = null;

    public EPAnsResultListView(Context context, List<EPaperAnswer> epAnsList, AttributeSet attrs) {
        super(context, attrs);
        // Kept by reference, so the caller's later changes to the list appear once reloadData is
        // called.
        this.epAnsList = epAnsList;

        LayoutInflater.from(context).inflate(R.layout.ep_ans_result_list_view, this);
        recyclerView = findViewById(R.id.ep_ans_result_list_recycler);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(false);

        KMRecyclerDivider recyclerDivider = new KMRecyclerDivider(1);
        recyclerDivider.setSize(KMDisplayUtil.dp2px(context,0.5f));
        recyclerDivider.setColor(ContextCompat.getColor(context,R.color.colorBarLineGray));
        recyclerDivider.setPadLeft(KMDisplayUtil.dp2px(context,10));
        recyclerView.addItemDecoration(recyclerDivider);

        epAnsListAdapter = new EPAnsResultListAdapter(epAnsList);
        recyclerView.setAdapter(epAnsListAdapter);
        epAnsListAdapter.setOnEPaperAnsItemClickListener(new EPAnsResultListAdapter.OnEPaperAnsItemClickListener() {
            @Override
            public void onItemClick(View v, int position, EPaperAnswer ans) {
                // The row highlight is set even when no listener is registered.
                epAnsListAdapter.setSelectItemPosition(position);
                if (listener != null) {
                    listener.onItemClick(v,position,ans);
                }
            }
        });
    }

    /**
     * Refreshes every row from the shared list.
     */
    public void reloadData() {
        epAnsListAdapter.notifyDataSetChanged();
    }

    public void setOnEPaperAnsClickListener(OnEPaperAnsClickListener listener) {
        this.listener = listener;
    }

    public interface OnEPaperAnsClickListener {
        void onItemClick(View v, int position, EPaperAnswer ans);
    }
}
