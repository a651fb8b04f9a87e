/*
 * Inflates a layout with two image buttons and forwards their taps to a TakePictureListener: one
 * picks an existing picture and the other takes a new photo. The listener is supplied through
 * setTakePicture and is read at the moment of each tap.
 */
package com.zc.szoomclass.UI.Course.Share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.zc.szoomclass.R;

public class TakePictureView extends LinearLayout {
    private ImageView ivPickPicture;
    private ImageView ivTakePhoto;
    private TakePictureListener listener = null;
    public TakePictureView(Context context) {
        super(context);
    }

    public TakePictureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Passing this view as root attaches the inflated children, which lets the findViewById
        // calls below find both image views.
        LayoutInflater.from(context).inflate(R.layout.popuwindow_revise,this);

        ivPickPicture = findViewById(R.id.iv_pick_picture);
        ivTakePhoto = findViewById(R.id.iv_take_photo);

        ivPickPicture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setTakePicture must have been called before either image is tapped, since the
                // listener is called directly.
                listener.pickPicture();
            }
        });

        ivTakePhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.takePhoto();
            }
        });
    }

    public interface TakePictureListener{
        void pickPicture();
        void takePhoto();
    }

    /**
     * The click handlers read this field when tapped, so a replaced listener is used from the next
     * tap on.
     */
    public void setTakePicture(TakePictureListener listener){
        this.listener = listener;
    }
}
