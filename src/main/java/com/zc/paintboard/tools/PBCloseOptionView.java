/*
 * Offers close and save buttons and forwards each tap to one OnCloseOptionListener. The save
 * button starts hidden. The owner sets the public canSaved flag and then calls isCanSave to show
 * or hide it, because assigning canSaved alone changes nothing on screen.
 */
package com.zc.paintboard.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zc.paintboard.R;

public class PBCloseOptionView extends LinearLayout {
    /**
     * Within this class only isCanSave reads this flag. Its default of false matches the hidden
     * save button.
     */
    public boolean canSaved = false;
    private Button closeBtn;
    private Button saveBtn;

    private OnCloseOptionListener listener;

    public PBCloseOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 布局
        View rootView = LayoutInflater.from(context).inflate(R.layout.pb_close_option_view, this);
        initView(rootView);
        initData();
    }

    private void initView(View view) {
        closeBtn = view.findViewById(R.id.pb_close_option_close);
        saveBtn = view.findViewById(R.id.pb_close_option_save);
        // Hidden from the start, so save stays unavailable until isCanSave runs with canSaved
        // true.
        saveBtn.setVisibility(GONE);
    }

    /**
     * Applies canSaved to the save button. True makes it VISIBLE, and false makes it GONE, so it
     * also takes no layout space.
     */
    public void isCanSave() {
        if (canSaved) {
            saveBtn.setVisibility(VISIBLE);
        } else {
            saveBtn.setVisibility(GONE);
        }
    }

    private void initData() {
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCloseClick();
                }
            }
        });

        saveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSaveClick();
                }
            }
        });
    }

    public void setOnCloseOptionListener(OnCloseOptionListener listener) {
        this.listener = listener;
    }

    public interface OnCloseOptionListener {
        /**
         * 保存
         */
        void onSaveClick();

        /**
         * 关闭
         */
        void onCloseClick();
    }
}
