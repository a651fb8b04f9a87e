/*
 * Shows a save-to-album button and a share-current-page button, and forwards their taps to one
 * OnShareOptionListener. The share button's visibility follows canShareCurPage, which defaults to
 * false, so the button stays GONE until the owner calls setCanShareCurPage(true).
 */
package com.zc.paintboard.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zc.paintboard.R;

public class PBShareOptionView extends LinearLayout {
    private Button saveAlbumBtn; // 保存相册
    private Button shareCurPageBtn; // 分享当前页

    /**
     * Only updateShareCurPageState reads this flag. Change it through setCanShareCurPage so the
     * button stays in step with it.
     */
    private boolean canShareCurPage; // 是否可以分享当前页
    private OnShareOptionListener listener;

    public PBShareOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 布局
        View rootView = LayoutInflater.from(context).inflate(R.layout.pb_share_option_view, this);
        initView(rootView);
        initData();
    }

    private void initView(View view) {
        saveAlbumBtn = view.findViewById(R.id.pb_share_option_save_album);
        shareCurPageBtn = view.findViewById(R.id.pb_share_option_share_current_page);
    }

    private void initData() {
        initBtnAction();
        // Runs after initView and the click wiring, and applies the default of false so the share
        // button is hidden when the view is built.
        updateShareCurPageState();
    }

    private void initBtnAction() {
        saveAlbumBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSaveAlbumClick();
                }
            }
        });

        shareCurPageBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onShareCurPageClick();
                }
            }
        });
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden button leaves no empty gap in the layout.
     */
    private void updateShareCurPageState() {
        if (canShareCurPage) {
            shareCurPageBtn.setVisibility(VISIBLE);
        } else {
            shareCurPageBtn.setVisibility(GONE);
        }
    }

    public void setCanShareCurPage(boolean canShareCurPage) {
        this.canShareCurPage = canShareCurPage;
        // The guard skips the refresh while the button is unbound, but the new flag value is still
        // stored.
        if (shareCurPageBtn != null) {
            updateShareCurPageState();
        }
    }

    public void setOnShareOptionListener(OnShareOptionListener listener) {
        this.listener = listener;
    }

    public interface OnShareOptionListener {
        /**
         * 保存到相册
         */
        void onSaveAlbumClick();

        /**
         * 共享当前页
         */
        void onShareCurPageClick();

    }


}
