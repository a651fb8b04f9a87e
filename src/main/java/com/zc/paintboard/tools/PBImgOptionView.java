/*
 * Holds three image buttons for adding a picture from the photo album, the camera or the web, and
 * maps each tap to one method of a single OnImgOptionListener. The class extends RelativeLayout,
 * so the inflated layout decides where the buttons sit. The buttons are bound in initView before
 * initData attaches their click handlers, so that order must stay.
 */
package com.zc.paintboard.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zc.paintboard.R;

public class PBImgOptionView extends RelativeLayout {
    private ImageButton photoBtn;  // 图片按钮
    private ImageButton cameraBtn; // 拍照按钮
    private ImageButton webBtn;    // 网络图片按钮

    private OnImgOptionListener listener;

    public PBImgOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 布局
        View rootView = LayoutInflater.from(context).inflate(R.layout.pb_img_option_view, this);
        initView(rootView);
        initData();
    }

    private void initView(View view) {
        photoBtn = view.findViewById(R.id.pb_img_option_photo_btn);   // 图片按钮
        cameraBtn = view.findViewById(R.id.pb_img_option_camera_btn); // 照相按钮
        webBtn = view.findViewById(R.id.pb_img_option_web_btn);       // 网络图片按钮
    }

    private void initData() {
        photoBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap is ignored while no listener is set. The camera and web buttons below
                // follow the same rule.
                if (listener != null) {
                    listener.onPhotoClick();
                }
            }
        });

        cameraBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCameraClick();
                }
            }
        });

        webBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onWebClick();
                }
            }
        });
    }

    /**
     * Keeps only one listener, so a new call replaces the previous one, and null disables all
     * three buttons.
     */
    public void setOnImgOptionListener(OnImgOptionListener listener) {
        this.listener = listener;
    }

    public interface OnImgOptionListener {
        /**
         * 手机相册图片点击事件
         */
        void onPhotoClick();

        /**
         * 拍照图片点击事件
         */
        void onCameraClick();

        /**
         * 网络图片点击事件
         */
        void onWebClick();
    }
}
