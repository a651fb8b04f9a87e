/*
 * Inflates a fixed, stateless layout, shown by ResPlayerShareActivity for files no other player
 * handles and for resource types without their own case.
 */
package com.zc.szoomclass.UI.ResPlayer;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zc.szoomclass.R;

/**
 * 未知文件类型播放Fragment
 *
 */
public class UnknowPlayerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player_unknow, container, false);

        return view;
    }
}
