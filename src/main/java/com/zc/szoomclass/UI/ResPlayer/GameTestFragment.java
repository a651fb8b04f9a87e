/*
 * Shows a fixed game picture and an open button; tapping the button starts GameMainActivity with
 * the stored game info and resource id as the extras "gameInfo" and "resGid". setGameModel only
 * stores the two values and the click handler reads them when tapped, so the next tap sees the
 * values whether they were set before or after the view was built.
 */
package com.zc.szoomclass.UI.ResPlayer;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.game.GameMainActivity;
import com.game.data.GameInfo;
import com.zc.szoomclass.R;

/**
 * 游戏的播放器界面，没有真正的播放，只展示游戏，让用户点击打开游戏
 */
public class GameTestFragment extends Fragment {

    private ImageView ivGame;
    private Button openBtn;
    public Context context;
    public GameInfo gameInfo;
    public String resGid;

    public GameTestFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the book player layout, so the picture and the button text are overwritten below
        // to suit a game.
        View v = inflater.inflate(R.layout.fragment_player_book,  container, false);
        ivGame = (ImageView) v.findViewById(R.id.book_imageview);
        ivGame.setImageResource(R.mipmap.attach_egame);
        openBtn = (Button) v.findViewById(R.id.book_player_open_btn);
        openBtn.setText("打开游戏试卷");
        openBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //跳转到游戏activity
                Intent intent = new Intent(getActivity(), GameMainActivity.class);
                // Both fields are read at click time, so the values from the latest setGameModel
                // call are sent; if it was never called, both extras are null.
                intent.putExtra("gameInfo",gameInfo);
                intent.putExtra("resGid",resGid);
                startActivity(intent);
            }
        });

        return v;
    }

    public void setGameModel(GameInfo gameInfo, String resGid){
        this.gameInfo = gameInfo;
        this.resGid = resGid;
    }
}
