/*
 * Lets the user choose a pen color from a fixed array shown as a five-column grid and set pen
 * opacity with a SeekBar, then reports both to one OnPenColorPickerListener. The color array comes
 * only through the constructor, which has no plain (Context, AttributeSet) form, so the view
 * cannot be inflated from XML and must be built in code. Opacity changes also fade alphaImgView so
 * that the preview matches the reported value.
 */
package com.zc.paintboard.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zc.paintboard.R;
import com.zc.paintboard.adapter.PBPenColorListAdapter;

/**
 * 本地颜色选择器
 */
public class PBPenColorPickerView extends LinearLayout {
    private int[] colorList; // 颜色列表
    private ImageView alphaImgView;
    private SeekBar seekBar; // 笔尖透明度
    private RecyclerView recyclerView; // 颜色表
    private PBPenColorListAdapter colorListAdapter;

    private OnPenColorPickerListener listener;

    public PBPenColorPickerView(Context context, AttributeSet attrs, int[] colorList) {
        super(context, attrs);
        // Stored before inflation, because initRecyclerView hands this array to the adapter.
        this.colorList = colorList;
        // 布局
        View rootView = LayoutInflater.from(context).inflate(R.layout.pb_pen_color_picker_view, this);
        initView(rootView);
        initData();
    }

    private void initView(View view) {
        alphaImgView = view.findViewById(R.id.pb_pen_color_picker_alpha);
        seekBar = view.findViewById(R.id.pb_pen_color_picker_seek_bar);
        recyclerView = view.findViewById(R.id.pb_pen_color_picker_recycler);
    }

    private void initData() {
        initRecyclerView();
        initSeekBar();
    }

    private void initRecyclerView() {
        // Shows five swatches per row. For example, a 12-color array fills two full rows and two
        // cells of a third.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 5);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        colorListAdapter = new PBPenColorListAdapter(colorList);
        recyclerView.setAdapter(colorListAdapter);
        colorListAdapter.setOnPenColorItemClickListener(new PBPenColorListAdapter.OnPenColorItemClickListener() {
            @Override
            public void onColorItemClick(View view, int position, int colorValue) {
                // Only the color value is forwarded. The item view and position are dropped.
                if (listener != null) {
                    listener.onColorClick(colorValue);
                }
            }
        });
    }

    private void initSeekBar() {
        seekBar.setMax(100);
        // Starts fully opaque. The value is set before the listener is attached, so no alpha
        // callback fires and alphaImgView is not changed here.
        seekBar.setProgress(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Dividing by the double 100. avoids integer division. Progress 50 gives 0.5,
                // progress 100 gives 1.0 and progress 0 gives full transparency.
                float alpha = (float) (progress / 100.);
                alphaImgView.setAlpha(alpha);
                if (listener != null) {
                    listener.onAlphaChanged(alpha);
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

    public void setOnPenColorPickerListener(OnPenColorPickerListener listener) {
        this.listener = listener;
    }

    public interface OnPenColorPickerListener {
        /**
         * 颜色点击事件
         *
         * @param color 颜色
         */
        void onColorClick(int color);

        /**
         * 透明度值改变
         *
         * @param alpha 透明度(0-1)
         */
        void onAlphaChanged(float alpha);
    }
}
