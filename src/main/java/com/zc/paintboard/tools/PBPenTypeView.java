/*
 * Lets the user pick a pen type from a supplied list of names and a pen width with a SeekBar, then
 * reports both to one OnPenTypeViewListener. penList comes only through the constructor, so the
 * view is built in code rather than inflated from XML. It is stored before inflation because the
 * adapter needs it. Type taps are forwarded as list positions, and each width is the SeekBar
 * progress plus 2.
 */
package com.zc.paintboard.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zc.kmkit.KMRecyclerDivider;
import com.zc.kmkit.util.KMDisplayUtil;
import com.zc.paintboard.R;
import com.zc.paintboard.adapter.PBPenTypeListAdapter;

import java.util.List;

public class PBPenTypeView extends LinearLayout {
    private RecyclerView recyclerView;
    private PBPenTypeListAdapter typeListAdapter;
    private SeekBar seekBar; // 笔锋 2 ~ 100
    private TextView sizeTextView; // 笔锋TextView
    private List<String> penList;
    /**
     * Holds 0 until the first progress change, because the starting progress does not fire the
     * listener.
     */
    private int penSize; // 笔锋

    private OnPenTypeViewListener listener;

    public PBPenTypeView(Context context, AttributeSet attrs, List<String> penList) {
        super(context, attrs);
        this.penList = penList;
        // 布局
        View rootView = LayoutInflater.from(context).inflate(R.layout.pb_pen_type_view, this);
        initView(rootView);
        initData();
    }

    private void initView(View view) {
        sizeTextView = view.findViewById(R.id.pb_pen_type_size_text); // 笔锋TextView
        seekBar = view.findViewById(R.id.pb_pen_type_size_seek_bar); // 笔锋Slider
        recyclerView = view.findViewById(R.id.pb_pen_type_recycler); // 笔尖类型

    }

    private void initData() {
        initRecyclerView();
        initSeekBar();
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        // Divider of size 1 in the gray line color, inset 10dp from the left and converted to
        // pixels.
        KMRecyclerDivider divider = new KMRecyclerDivider(1);
        divider.setSize(1);
        divider.setColor(getResources().getColor(R.color.km_line_gray));
        divider.setPadLeft(KMDisplayUtil.dp2px(getContext(), 10.0F));
        recyclerView.addItemDecoration(divider);

        typeListAdapter = new PBPenTypeListAdapter(penList);
        recyclerView.setAdapter(typeListAdapter);
        typeListAdapter.setOnPenTypeClickListener(new PBPenTypeListAdapter.OnPenTypeClickListener() {
            @Override
            public void onPenTypeClick(View view, int position, String penType) {
                if (listener != null) {
                    // Only the row position is forwarded, not the pen name, so the listener must
                    // index into the list in the same order it passed in.
                    listener.onPenTypeClick(position);
                }
            }
        });
    }

    private void initSeekBar() {
        seekBar.setMax(98);
        // Starts at progress 1, which means a width of 3 once it is reported. It is set before the
        // listener exists, so no callback fires now.
        seekBar.setProgress(1);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress from 0 to 98 maps to a width from 2 to 100; for example, progress 18
                // gives 20. Changes made in code are reported too, because fromUser is ignored.
                penSize = progress + 2;
                sizeTextView.setText("粗细: " + penSize);
                if (listener != null) {
                    listener.onPenSizeChanged(penSize);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public void setOnPenTypeViewListener(OnPenTypeViewListener listener) {
        this.listener = listener;
    }

    public interface OnPenTypeViewListener {
        /**
         * 笔尖类型点击
         *
         * @param index 点击位置
         */
        void onPenTypeClick(int index);

        /**
         * 笔尖粗细变化
         *
         * @param size 粗细(2 ~ 100)
         */
        void onPenSizeChanged(int size);
    }
}
