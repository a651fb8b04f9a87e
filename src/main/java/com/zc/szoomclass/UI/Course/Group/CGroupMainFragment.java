/*
 * Hosts CGroupFragment as a child fragment in cgroup_main_layout and passes refreshGroupData on to
 * it.
 */
package com.zc.szoomclass.UI.Course.Group;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zc.szoomclass.R;

public class CGroupMainFragment extends Fragment {

    private CGroupFragment groupFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_cgroup_main, container, false);

        if(groupFragment == null) {
            groupFragment = new CGroupFragment();
        }
        // The child is kept across view recreation and is added only if it is not already
        // attached, so it never appears twice.
        if (!groupFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().add(R.id.cgroup_main_layout, groupFragment).commit();
        }

        return view;
    }

    /**
     * Expects onCreateView to have run already, since groupFragment is only created there.
     */
    public void refreshGroupData() {

        groupFragment.refreshGroupData();
    }
}
