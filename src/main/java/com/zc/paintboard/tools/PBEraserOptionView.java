/*
 * Lets the user pick an eraser size with a SeekBar, shows that size in a label and reports every
 * change to one OnEraserOptionListener. SeekBar progress runs from 0 to 98 and is shifted by 2 to
 * give sizes from 2 to 100.
 */
package com.zc.paintboard.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zc.paintboard.R;

public class PBEraserOptionView extends LinearLayout {
    private SeekBar seekBar; // 橡皮大小Slider
    private TextView sizeTextView; // 橡皮大小TextView
    /**
     * Holds 0 until the first progress change, because the starting progress is set before the
     * change listener exists.
     */
    private int eraserSize; // 橡皮大小

    private OnEraserOptionListener listener;

    public PBEraserOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 布局
        View rootView = LayoutInflater.from(context).inflate(R.layout.pb_eraser_option_view, this);
        initView(rootView);
        initData();
    }

    private void initView(View view) {
        sizeTextView = view.findViewById(R.id.pb_eraser_size_text); // 橡皮大小TextView
        seekBar = view.findViewById(R.id.pb_eraser_size_seek_bar); // 橡皮大小Slider
    }

    private void initData() {
        initSeekBar();
    }

    private void initSeekBar() {
        seekBar.setMax(98);
        // Set before the listener is attached, so this starting value fires no callback and the
        // label is not updated here.
        seekBar.setProgress(10);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 gives the smallest size, 2, and progress 98 gives 100; the starting
                // progress of 10 would report 12. The callback also runs for changes made in code,
                // because fromUser is not checked.
                eraserSize = progress + 2;
                sizeTextView.setText("粗细: " + eraserSize);
                if (listener != null) {
                    listener.onEraserSizeChanged(eraserSize);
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

    public void setOnEraserOptionListener(OnEraserOptionListener listener) {
        this.listener = listener;
    }

    public interface OnEraserOptionListener {
        /**
         * 橡皮大小变化
         *
         * @param eraserSize 橡皮大小
         */
        void onEraserSizeChanged(int eraserSize);
    }
}
