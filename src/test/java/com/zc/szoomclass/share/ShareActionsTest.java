/*
 * Drives the class share feed through its user actions on the shares task: like and unlike,
 * comment and delete that comment, and delete my own share. Each test enters the workspace and
 * waits for the four fixture rows. It then clicks controls inside a row and polls until the round
 * trip shows up in a freshly looked-up row. After each wait, rows are fetched again by position
 * because the adapter may rebind or replace the views. likeIcon and find are the shared helpers:
 * one reads which drawable resource a like button holds, the other searches a view tree for a
 * TextView by its exact text.
 */
package com.zc.szoomclass.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Room.CWorkSpaceActivity;
import com.zc.szoomclass.testsupport.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Like/unlike, comment and delete my comment, delete my own share (class feed). */
@RunWith(RobolectricTestRunner.class)
public class ShareActionsTest {

    /**
     * Reads the resource id the like button's drawable was created from, through the Robolectric
     * shadow, so the plain icon and the yellow liked icon can be told apart without comparing
     * bitmaps.
     */
    static int likeIcon(View row) {
        return shadowOf(((ImageButton) row.findViewById(R.id.cshare_list_item_like_btn)).getDrawable()).getCreatedFromResId();
    }

    /** The visible TextView in root showing exactly text. */
    static TextView find(View root, String text) {
        // String.valueOf keeps the comparison from throwing if the text is null.
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
            return (TextView) root;
        }
        // Depth-first in child order: the first matching TextView wins, so with duplicate texts
        // the one in the earliest child is returned.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        // Null means no match in this subtree, which lets the parent's loop go on to its next
        // child.
        return null;
    }

    @Test
    public void likeThenUnlike() {
        // Row 3 is the oldest share, 李小红's, which starts with no likes.
        CWorkSpaceActivity ws = Room.enter(Room.TASK_SHARES, Room.FLAG_SHARE);
        RecyclerView feed = Room.feed(ws, R.id.cshare_recycleview);
        Room.waitRows(ws, feed, 4);
        View row = Room.row(feed, 3);
        // Before liking, the like summary is hidden and the button shows the plain icon.
        assertEquals(View.GONE, row.findViewById(R.id.cshare_list_item_like_layout).getVisibility());
        assertEquals(R.mipmap.bt_res_like, likeIcon(row));

        row.findViewById(R.id.cshare_list_item_like_btn).performClick();
        // Polls for up to 10000 ms, looking up row 3 again on each check so a rebound view is
        // seen.
        TestSession.idleUntil(() -> Room.row(feed, 3).findViewById(R.id.cshare_list_item_like_layout).getVisibility() == View.VISIBLE, 10000);
        row = Room.row(feed, 3);
        // One like from the signed-in student gives the count "(1)" and that student's name as the
        // liker.
        assertEquals("(1)", Room.text(row, R.id.cshare_list_item_like_count));
        assertEquals("张小明", Room.text(row, R.id.cshare_list_item_like_name));
        assertEquals(R.mipmap.bt_res_like_yellow, likeIcon(row));

        row.findViewById(R.id.cshare_list_item_like_btn).performClick();
        // Unliking brings the count back to zero, which hides the summary layout again.
        TestSession.idleUntil(() -> Room.row(feed, 3).findViewById(R.id.cshare_list_item_like_layout).getVisibility() == View.GONE, 10000);
        assertEquals(R.mipmap.bt_res_like, likeIcon(Room.row(feed, 3)));
    }

    @Test
    public void commentThenDeleteMyComment() {
        CWorkSpaceActivity ws = Room.enter(Room.TASK_SHARES, Room.FLAG_SHARE);
        RecyclerView feed = Room.feed(ws, R.id.cshare_recycleview);
        Room.waitRows(ws, feed, 4);
        // the bar opened for another share is taken over by the share tapped last
        Room.row(feed, 2).findViewById(R.id.cshare_list_item_comment_btn).performClick();
        Room.row(feed, 3).findViewById(R.id.cshare_list_item_comment_btn).performClick();
        // Layout is run so the input bar's visibility reflects the second tap before it is read.
        Room.layout(ws);
        assertEquals(View.VISIBLE, ws.findViewById(R.id.cshare_comment_input_layout).getVisibility());
        EditText input = ws.findViewById(R.id.cshare_comment_input_edittext);
        input.setText("负数用得好");
        ws.findViewById(R.id.cshare_comment_input_send_btn).performClick();

        // A posted comment is rendered as "name: text" inside the row of the share it belongs to.
        TestSession.idleUntil(() -> Room.contains(Room.row(feed, 3), "张小明: 负数用得好"), 10000);
        // Sending both clears the input and hides the bar.
        assertEquals("", input.getText().toString());
        assertEquals(View.GONE, ws.findViewById(R.id.cshare_comment_input_layout).getVisibility());
        // The comment went only to the share tapped last, not to row 2, whose bar was opened
        // first.
        assertFalse(Room.contains(Room.row(feed, 2), "张小明: 负数用得好"));

        TextView comment = find(Room.row(feed, 3), "张小明: 负数用得好");
        // The long press opens a menu outside the row, so its "删除" item is searched from the
        // window's decor view.
        comment.performLongClick();
        Room.layout(ws);
        find(ws.getWindow().getDecorView(), "删除").performClick();
        TestSession.idleUntil(() -> !Room.contains(Room.row(feed, 3), "张小明: 负数用得好"), 10000);
        // The teacher's earlier comment on the same share is still there, so only my comment was
        // removed.
        assertTrue(Room.contains(Room.row(feed, 3), "王老师(老师): 找得好！"));
    }

    @Test
    public void deleteMyOwnShareAfterConfirming() {
        CWorkSpaceActivity ws = Room.enter(Room.TASK_SHARES, Room.FLAG_SHARE);
        RecyclerView feed = Room.feed(ws, R.id.cshare_recycleview);
        Room.waitRows(ws, feed, 4);

        // Row 2 is my class share; its delete button asks for confirmation before anything is
        // sent.
        Room.row(feed, 2).findViewById(R.id.cshare_list_item_delete_btn).performClick();
        assertEquals("确定要删除该分享?", Room.dialogTitle());
        Room.confirm();
        Room.waitDialog("删除成功");
        Room.layout(ws);
        // The feed drops to three rows and 李小红's share moves up from index 3 to index 2.
        assertEquals(3, feed.getAdapter().getItemCount());
        assertTrue(Room.contains(Room.row(feed, 2), "李小红"));
        // The server-side list queried with these arguments no longer holds a share with this
        // title.
        assertEquals(null, Room.titled(Room.serverShares("stu-0001", 2, null), "张小明 - 笔迹"));
    }

    @Test
    public void deletingTheRowThatMovedUpDeletesThatShare() {
        CWorkSpaceActivity ws = Room.enter(Room.TASK_SHARES, Room.FLAG_SHARE);
        RecyclerView feed = Room.feed(ws, R.id.cshare_recycleview);
        Room.waitRows(ws, feed, 4);
        // Deleting row 0 removes my share to the teacher, so every later row shifts up by one.
        Room.row(feed, 0).findViewById(R.id.cshare_list_item_delete_btn).performClick();
        Room.confirm();
        Room.waitDialog("删除成功");
        // Waits a further 1000 ms after the success dialog so the list has settled before row 0 is
        // read again.
        Room.idleFor(1000);
        Room.layout(ws);

        // my share to 李小红 (需订正) moved up into the first row
        View row = Room.row(feed, 0);
        // The 需订正 label proves row 0 is now the share that used to be at index 1.
        assertEquals("需订正", Room.text(row, R.id.tv_is_revise));
        row.findViewById(R.id.cshare_list_item_delete_btn).performClick();
        Room.confirm();
        Room.waitDialog("删除成功");
        // Both remaining shares carry the same title, so the queries with 0 and 2 tell them apart:
        // the one shown in the rebound row is gone, and the class share is still on the server.
        assertEquals(null, Room.titled(Room.serverShares("stu-0001", 0, null), "张小明 - 笔迹"));
        assertNotNull(Room.titled(Room.serverShares("stu-0001", 2, null), "张小明 - 笔迹"));
    }
}
