/*
 * Shows a paint board's cover image and title, and an open button that starts PBDrawBoardActivity
 * with the board as the "paint_info" extra and "can_saved" set to false. setPaintInfo may run
 * before or after the view exists. updatePaintInfoView is called from both places and skips any
 * view not yet built.
 */
package com.zc.szoomclass.UI.ResPlayer;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.teltemex.PBDrawBoardActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zc.paintboard.data.PBPaintInfo;
import com.zc.szoomclass.R;

/**
 * 画板的播放器界面，展示画板的封面和标题，界面下方有打开按钮，打开按钮直接跳转到画板activity
 */
public class PaintBoardFragment extends Fragment {

    private SimpleDraweeView coverImgView;
    private TextView textView;
    private Button openBtn;
    private PBPaintInfo paintInfo;

    public PaintBoardFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v =  inflater.inflate(R.layout.fragment_player_paint_board, container, false);
        coverImgView = (SimpleDraweeView) v.findViewById(R.id.player_paint_board_cover);
        textView = (TextView) v.findViewById(R.id.player_paint_board_text);
        openBtn = (Button) v.findViewById(R.id.player_paint_board_open_btn);

        // Must come after the three findViewById calls, because it fills the views and sets the
        // button listener.
        initData();

        return v;
    }

    private void initData() {
        updatePaintInfoView();
        //打开画板
        openBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到画板
                Intent intent = new Intent();
                //传递画板对象过去
                intent.putExtra("paint_info", paintInfo);
                //定义画板不能保存
                intent.putExtra("can_saved", false);
                intent.setClass(getActivity(), PBDrawBoardActivity.class);
                startActivity(intent);
            }
        });
    }

    public void setPaintInfo(PBPaintInfo info){
        paintInfo = info;
        updatePaintInfoView();
    }

    /**
     * 初始化或者画板实体数据有变化后，刷新界面
     */
    private void updatePaintInfoView(){
        // Until setPaintInfo stores a value nothing is shown; setPaintInfo refreshes the views
        // once it is called.
        if (paintInfo == null){
            return;
        }
        // The views are null when setPaintInfo runs before onCreateView; initData calls this
        // method again once they exist.
        if (coverImgView != null){
            coverImgView.setImageURI(paintInfo.coverUrl);
        }
        if (textView != null){
            textView.setText(paintInfo.title);
        }
    }
}
