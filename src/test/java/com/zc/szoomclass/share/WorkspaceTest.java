/*
 * Checks that entering a task through the share button opens the workspace on the share module.
 * The module buttons then switch between the share and group fragments by showing one and hiding
 * the other. module scans the activity's fragment manager for the first fragment of a given class
 * and returns null if none is attached.
 */
package com.zc.szoomclass.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Group.CGroupMainFragment;
import com.zc.szoomclass.UI.Course.Room.CWorkSpaceActivity;
import com.zc.szoomclass.UI.Course.Share.CShareFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The task workspace, entered from the class room. */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceTest {

    /**
     * Uses the platform android.app.Fragment manager, so it finds only fragments added through
     * getFragmentManager.
     */
    static <T extends Fragment> T module(CWorkSpaceActivity ws, Class<T> type) {
        for (Fragment f : ws.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void shareButtonOpensTheWorkspaceOnTheShareFeedAndItsButtonsSwitchModules() {
        CWorkSpaceActivity ws = Room.enter(Room.TASK_SHARES, Room.FLAG_SHARE);

        assertEquals("有理数的认识", ((TextView) ws.findViewById(R.id.cwork_space_title)).getText().toString());
        assertEquals("课前预习", ((TextView) ws.findViewById(R.id.cr_taskdetail_titleview)).getText().toString());
        CShareFragment share = module(ws, CShareFragment.class);
        assertTrue(share.isVisible());
        RecyclerView feed = Room.feed(ws, R.id.cshare_recycleview);
        Room.waitRows(ws, feed, 4);

        ws.findViewById(R.id.cr_taskdetail_module_group_btn).performClick();
        Room.layout(ws);
        // The share fragment is hidden rather than removed: the same instance becomes visible
        // again below.
        assertTrue(module(ws, CGroupMainFragment.class).isVisible());
        assertFalse(share.isVisible());

        ws.findViewById(R.id.cr_taskdetail_module_share_btn).performClick();
        Room.layout(ws);
        assertTrue(share.isVisible());
        // Switching back hides the group fragment but leaves it attached.
        assertTrue(module(ws, CGroupMainFragment.class).isHidden());
    }
}
