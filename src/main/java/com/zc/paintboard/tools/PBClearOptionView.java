/*
 * Wraps two buttons, one to clear the drawing and one to clear attachments, and turns their taps
 * into calls on one OnClearOptionListener. The buttons are bound before their click handlers are
 * attached, so initView must run before initData.
 */
package com.zc.paintboard.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zc.paintboard.R;

public class PBClearOptionView extends LinearLayout {

    private Button clearDrawBtn;
    private Button clearAttachBtn;

    private OnClearOptionListener listener;

    public PBClearOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 布局
        View rootView = LayoutInflater.from(context).inflate(R.layout.pb_clear_option_view, this);
        initView(rootView);
        initData();
    }

    private void initView(View view) {
        clearDrawBtn = view.findViewById(R.id.pb_clear_option_clear_draw);
        clearAttachBtn = view.findViewById(R.id.pb_clear_option_clear_attach);
    }

    private void initData() {
        clearDrawBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, the tap does nothing. The attachment button below follows
                // the same rule.
                if (listener != null) {
                    listener.onClearDrawClick();
                }
            }
        });

        clearAttachBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClearAttachClick();
                }
            }
        });
    }

    /**
     * Keeps only one listener, so a new call replaces the earlier one, and null silences both
     * buttons.
     */
    public void setOnClearOptionListener(OnClearOptionListener listener) {
        this.listener = listener;
    }

    /**
     * Each method maps to exactly one button and takes no arguments.
     */
    public interface OnClearOptionListener {
        /**
         * 清除绘画
         */
        void onClearDrawClick();

        /**
         * 清除附件
         */
        void onClearAttachClick();
    }
}
