/*
 * Robolectric tests that enter task 2's workspace through the group button, read its group list,
 * open 第一组's share feed, like and comment there, open a share and go back. groups() waits for the
 * list to fill, and openFirstGroup() builds on it by tapping 第一组 and waiting for that group's
 * feed. Each test signs in afresh through Room.enter. The comment test also reads the server's
 * share list back to see which share got the comment.
 */
package com.zc.szoomclass.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zc.szoomclass.DataManager.DataModel.SharedRes;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Group.CGShareResFragment;
import com.zc.szoomclass.UI.Course.Room.CWorkSpaceActivity;
import com.zc.szoomclass.UI.ResPlayer.ResPlayerActivity;
import com.zc.szoomclass.testsupport.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The groups of a task, a group's shares (with likes and comments there). Task 2's activity has
 * 第一组 (张小明, 李小红) and 第二组 (赵停用).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    static RecyclerView groups(CWorkSpaceActivity ws) {
        RecyclerView list = Room.feed(ws, R.id.cgroup_expand_recycleview);
        // Four rows are the 我的小组 header, 第一组, the 其他小组(1) header and 第二组, so waiting for four
        // means both groups are drawn.
        Room.waitRows(ws, list, 4);
        return list;
    }

    /** Taps 第一组 and returns its share feed once its rows came. */
    static RecyclerView openFirstGroup(CWorkSpaceActivity ws) {
        Room.rowWith(groups(ws), "第一组").performClick();
        // Tapping the group swaps in the group feed, so the window is laid out again before its
        // recycler can be found by id.
        Room.layout(ws);
        RecyclerView feed = Room.feed(ws, R.id.cgshare_res_recycleview);
        // Only one row is awaited here; callers that count rows wait for more themselves.
        Room.waitRows(ws, feed, 1);
        return feed;
    }

    @Test
    public void groupsOfTheTaskAreSplitIntoMineAndOthersWithTheirMembers() {
        CWorkSpaceActivity ws = Room.enter(Room.TASK_GROUPS, Room.FLAG_GROUP);
        RecyclerView list = groups(ws);
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(Room.contains(Room.row(list, 0), "我的小组"));
        View mine = Room.row(list, 1);
        assertEquals("第一组", Room.text(mine, R.id.cgroup_cell_name));
        assertTrue(Room.contains(mine, "张小明"));
        assertTrue(Room.contains(mine, "李小红"));
        // The number in the header is the count of other groups, here only 第二组.
        assertTrue(Room.contains(Room.row(list, 2), "其他小组(1)"));
        View other = Room.row(list, 3);
        assertEquals("第二组", Room.text(other, R.id.cgroup_cell_name));
        assertTrue(Room.contains(other, "赵停用"));
    }

    @Test
    public void taskWithoutAGroupActivityHidesTheList() {
        // Task 1 has no group activity, so the list is hidden outright rather than shown empty.
        CWorkSpaceActivity ws = Room.enter(Room.TASK_SHARES, Room.FLAG_GROUP);
        assertEquals(View.GONE, ws.findViewById(R.id.cgroup_expand_recycleview).getVisibility());
    }

    @Test
    public void groupFeedShowsTheGroupsSharesOpensThemAndBackReturnsToTheGroups() {
        CWorkSpaceActivity ws = Room.enter(Room.TASK_GROUPS, Room.FLAG_GROUP);
        RecyclerView feed = openFirstGroup(ws);
        assertEquals("第一组", ((TextView) ws.findViewById(R.id.cgshare_res_title)).getText().toString());
        // openFirstGroup returned after one row, so the second row is awaited before counting.
        Room.waitRows(ws, feed, 2);
        assertEquals(2, feed.getAdapter().getItemCount());
        View row = Room.row(feed, 0);
        assertEquals("张小明", Room.text(row, R.id.cshare_list_item_name));
        assertEquals("负数都比零小。", Room.text(Room.row(feed, 1), R.id.cshare_list_item_res_text));

        // liking the top row redraws it in place; the row under it stays as it was
        row.findViewById(R.id.cshare_list_item_like_btn).performClick();
        // The like goes through the server, so the test polls and fetches row 0 again on each
        // pass, because its view may be rebound when it is redrawn.
        TestSession.idleUntil(() -> Room.row(feed, 0).findViewById(R.id.cshare_list_item_like_layout).isShown(), 10000);
        assertEquals("张小明", Room.text(Room.row(feed, 0), R.id.cshare_list_item_name));
        assertEquals("张小明", Room.text(Room.row(feed, 0), R.id.cshare_list_item_like_name));
        assertEquals("李小红", Room.text(Room.row(feed, 1), R.id.cshare_list_item_name));
        assertTrue(Room.row(feed, 1).findViewById(R.id.cshare_list_item_res_text).isShown());

        // my share marked 需订正: this feed sets no revising listener, so 订正 does nothing
        View revise = Room.row(feed, 0).findViewById(R.id.tv_revising);
        assertTrue(revise.isShown());
        // No assertion follows this click, but a screen started by it would be the next started
        // intent and fail the check at the image tap below.
        revise.performClick();

        Room.row(feed, 0).findViewById(R.id.cshare_list_item_res_image).performClick();
        Intent open = shadowOf(ws).getNextStartedActivity();
        assertEquals(ResPlayerActivity.class.getName(), open.getComponent().getClassName());
        assertNotNull(open.getParcelableExtra("res"));

        ws.findViewById(R.id.cgshare_res_back_btn).performClick();
        Room.layout(ws);
        // Passes both when the fragment is gone and when it is still held but detached.
        assertFalse(WorkspaceTest.module(ws, CGShareResFragment.class) != null && WorkspaceTest.module(ws, CGShareResFragment.class).isAdded());
        assertNull(ws.findViewById(R.id.cgshare_res_recycleview));
        assertTrue(ws.findViewById(R.id.cgroup_expand_recycleview).isShown());
    }

    @Test
    public void commentInTheGroupFeedIsSent() {
        CWorkSpaceActivity ws = Room.enter(Room.TASK_GROUPS, Room.FLAG_GROUP);
        RecyclerView feed = openFirstGroup(ws);
        Room.waitRows(ws, feed, 2);
        // the bar opened for the other share is taken over by the share tapped last
        Room.row(feed, 1).findViewById(R.id.cshare_list_item_comment_btn).performClick();
        // The second tap moves the single input bar to row 0, so the sent text must land on that
        // share.
        Room.row(feed, 0).findViewById(R.id.cshare_list_item_comment_btn).performClick();
        assertEquals(View.VISIBLE, ws.findViewById(R.id.cgshare_res_comment_input_layout).getVisibility());
        EditText input = ws.findViewById(R.id.cgshare_res_comment_input_edittext);
        input.setText("我们组真棒");
        ws.findViewById(R.id.cgshare_res_comment_input_send_btn).performClick();

        // The row shows each comment as sender name, colon, text, so the wait ends once the
        // server's reply is drawn.
        TestSession.idleUntil(() -> Room.contains(Room.row(feed, 0), "张小明: 我们组真棒"), 10000);
        assertEquals("", input.getText().toString());
        assertEquals(View.GONE, ws.findViewById(R.id.cgshare_res_comment_input_layout).getVisibility());
        // Shares of grp-0001 under share_type 1 are read back as classmate stu-0002, a member of
        // the same group.
        List<SharedRes> shares = Room.serverShares("stu-0002", 1, "grp-0001");
        // One comment on 小组结论 and none on 我的想法 shows that only the share whose bar was taken last
        // received it.
        assertEquals(1, Room.titled(shares, "小组结论").commentList.size());
        assertEquals(0, Room.titled(shares, "我的想法").commentList.size());
    }
}
