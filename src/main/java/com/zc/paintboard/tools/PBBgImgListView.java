/*
 * Shows a vertical, divided list of five built-in page backgrounds and reports which one the user
 * taps. The constructor inflates the layout, binds the RecyclerView, fills bgInfoList and then
 * builds the adapter over that list, in that order, because the adapter setup needs both. A tap
 * goes from the adapter's item callback through this view to the one OnBgImageClickListener the
 * owner has set, and only the chosen PBBgInfo is passed on.
 */
package com.zc.paintboard.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zc.kmkit.KMRecyclerDivider;
import com.zc.kmkit.util.KMDisplayUtil;
import com.zc.paintboard.R;
import com.zc.paintboard.adapter.PBBgImgListAdapter;
import com.zc.paintboard.data.EPBBgType;
import com.zc.paintboard.data.PBBgInfo;

import java.util.ArrayList;
import java.util.List;

public class PBBgImgListView extends LinearLayout {
    private RecyclerView recyclerView;
    private PBBgImgListAdapter bgImgListAdapter;
    private List<PBBgInfo> bgInfoList;

    private OnBgImageClickListener listener;

    public PBBgImgListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 布局
        View rootView = LayoutInflater.from(context).inflate(R.layout.pb_bg_img_list_view, this);
        // initView must run before initData, because initRecyclerView uses recyclerView.
        initView(rootView);
        initData();
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.pb_bg_img_list_recycler);

    }

    private void initData() {
        bgInfoList = new ArrayList<>();
        loadBgImageData();
        initRecyclerView();
    }

    /**
     * Builds one PBBgInfo per background type and pairs it with its mipmap drawable. List order is
     * display order, so white paper is at position 0 and coordinate paper at position 4.
     */
    private void loadBgImageData() {
        PBBgInfo bgInfo = new PBBgInfo();
        bgInfo.bgType = EPBBgType.White;
        bgInfo.bgImgIndex = R.mipmap.pb_white_paper;
        bgInfoList.add(bgInfo);

        bgInfo = new PBBgInfo();
        bgInfo.bgType = EPBBgType.BlackBoard;
        bgInfo.bgImgIndex = R.mipmap.pb_blackboard;
        bgInfoList.add(bgInfo);

        bgInfo = new PBBgInfo();
        bgInfo.bgType = EPBBgType.Graph;
        bgInfo.bgImgIndex = R.mipmap.pb_graph_paper;
        bgInfoList.add(bgInfo);

        bgInfo = new PBBgInfo();
        bgInfo.bgType = EPBBgType.Line;
        bgInfo.bgImgIndex = R.mipmap.pb_lined_paper;
        bgInfoList.add(bgInfo);

        bgInfo = new PBBgInfo();
        bgInfo.bgType = EPBBgType.Coordinate;
        bgInfo.bgImgIndex = R.mipmap.pb_coordinate_paper;
        bgInfoList.add(bgInfo);
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);

        // The divider has size 1 and the shared gray line color, and it is inset 10dp from the
        // left, converted to pixels for the screen density.
        KMRecyclerDivider divider = new KMRecyclerDivider(1);
        divider.setSize(1);
        divider.setColor(getResources().getColor(R.color.km_line_gray));
        divider.setPadLeft(KMDisplayUtil.dp2px(getContext(), 10.0F));
        recyclerView.addItemDecoration(divider);

        // The adapter gets bgInfoList only after loadBgImageData has filled it, so all five rows
        // exist when it is attached.
        bgImgListAdapter = new PBBgImgListAdapter(bgInfoList);
        bgImgListAdapter.setOnBgImgClickListener(new PBBgImgListAdapter.OnBgImgClickListener() {
            @Override
            public void onBgImgClick(View view, int position, PBBgInfo bgInfo) {
                // A tap is dropped while no listener is set. The row view and position are not
                // forwarded.
                if (listener != null) {
                    listener.onBgImgClick(bgInfo);
                }
            }
        });
        recyclerView.setAdapter(bgImgListAdapter);
    }

    public void setOnBgImageClickListener(OnBgImageClickListener listener) {
        this.listener = listener;
    }

    public interface OnBgImageClickListener {
        void onBgImgClick(PBBgInfo bgInfo);
    }
}
