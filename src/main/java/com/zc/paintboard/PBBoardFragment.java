/*
 * Inflates the board layout and finds the tools fragment nested in it, then runs initData before
 * returning the root view.
 */
package com.zc.paintboard;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class PBBoardFragment extends Fragment {

    private PBToolsFragment toolsFragment;

    private List<PBPageFragment> pageFragmentList;

    private int curPageIndex;

    private PBPageFragment curPageFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pb_board, container, false);
        // The child fragment manager is used because the tools fragment lives inside this
        // fragment's own layout.
        toolsFragment = (PBToolsFragment)getChildFragmentManager().findFragmentById(R.id.pb_board_tools);
        initData();
        return rootView;
    }

    private void initData()
    {

    }
}
