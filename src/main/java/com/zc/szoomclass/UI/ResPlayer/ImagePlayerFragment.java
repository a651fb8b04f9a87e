/*
 * Displays a local image file through a Fresco drawee view. The path may arrive before or after
 * the view exists: setImgPath stores it and shows it at once when the view is already built, while
 * onCreateView shows any path stored earlier.
 */
package com.zc.szoomclass.UI.ResPlayer;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zc.szoomclass.R;

/**
 * 图片播放界面，使用fresco显示图片
 */
public class ImagePlayerFragment extends Fragment {

    private SimpleDraweeView draweeView;
    private String imgPath;

    public ImagePlayerFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_player_image, container, false);
        draweeView = (SimpleDraweeView) v.findViewById(R.id.image_player_draweeview);
        if (imgPath != null){
            draweeView.setImageURI("file://"+imgPath);
        }
        return v;
    }

    public void setImgPath(String path){
        imgPath = path;
        if (draweeView != null){
            draweeView.setImageURI("file://"+path);
        }
    }
}
