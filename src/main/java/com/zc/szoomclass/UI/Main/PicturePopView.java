/*
 * Popup content with two text items that report the user's choice to one listener, 1 for picking a
 * picture and 2 for taking one. PersonalProfileActivity places it in a PopupWindow and maps those
 * numbers to the album or the camera.
 */
package com.zc.szoomclass.UI.Main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zc.szoomclass.R;

public class PicturePopView extends LinearLayout {
    private pictureInterface listener = null;

    public PicturePopView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_update_profile, this);

        TextView pickPicture = (TextView)findViewById(R.id.pick_picture);
        TextView takePicture = (TextView)findViewById(R.id.take_picture);
    }

    public PicturePopView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_update_profile, this);

        TextView pickPicture = (TextView)findViewById(R.id.pick_picture);
        TextView takePicture = (TextView)findViewById(R.id.take_picture);

        // A listener must be set with setPictureListener before either item is tapped, since both
        // handlers call it without a null check.
        pickPicture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.updateAvatar(1);
            }
        });
        takePicture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.updateAvatar(2);
            }
        });
    }

    /**
     * 点击事件的接口
     */

    public interface pictureInterface{
        void updateAvatar(int index);
    }

    /**
     * Replaces any earlier listener, so only one receiver gets the choices.
     */
    public void setPictureListener(pictureInterface listener) {
        this.listener = listener;
    }
}
