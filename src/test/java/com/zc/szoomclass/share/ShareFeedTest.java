/*
 * Checks how the class share feed renders and filters the task-1 fixtures described below. Tests
 * cover per-row content, controls shown only to the sharer, correction states and grades, the tab
 * filters, and the sort and type popups. They also cover rebinding a row and loading a second
 * page. Each test enters the workspace on the shares task and waits for the first page before
 * asserting. A filter or order change reloads the feed, so tests poll on the adapter's item count
 * or a row's text instead of asserting right after the click. pick is the one route through both
 * popups: tap the button, lay out the popup, click a row of its list, then let queued work run.
 */
package com.zc.szoomclass.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Room.CWorkSpaceActivity;
import com.zc.szoomclass.UI.Course.Share.CShareOrderView;
import com.zc.szoomclass.UI.Course.Share.CShareTypeView;
import com.zc.szoomclass.testsupport.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The class share circle of a task. Task 1 holds, newest first: my share to the teacher
 * (已订正, 92), my share to 李小红 (需订正, 85), my class share (已批, 100, liked by 李小红) and
 * 李小红's essence text with the teacher's comment.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareFeedTest {

    /**
     * findViewById returns null if the row has no view with this id, and the call then throws,
     * failing the test.
     */
    static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @Test
    public void feedShowsEachShareWithItsSharerContentLikesCommentsAndMarks() {
        CWorkSpaceActivity ws = Room.enter(Room.TASK_SHARES, Room.FLAG_SHARE);
        RecyclerView feed = Room.feed(ws, R.id.cshare_recycleview);
        Room.waitRows(ws, feed, 4);
        // The first page holds exactly the four fixture shares.
        assertEquals(4, feed.getAdapter().getItemCount());

        // Row 3 is 李小红's essence text: text content, the essence badge, a quality rating of 4 and
        // the teacher's comment.
        View text = Room.row(feed, 3);
        assertEquals("李小红", Room.text(text, R.id.cshare_list_item_name));
        assertEquals(View.VISIBLE, visibility(text, R.id.cshare_list_item_res_text));
        assertEquals("冬天的气温是 -5℃。", Room.text(text, R.id.cshare_list_item_res_text));
        assertEquals(View.VISIBLE, visibility(text, R.id.cshare_list_item_essence_btn));
        assertEquals(4f, ((RatingBar) text.findViewById(R.id.rating_quality)).getRating(), 0.01);
        assertEquals(View.VISIBLE, visibility(text, R.id.layout_attitude));
        assertTrue(Room.contains(text.findViewById(R.id.cshare_list_item_comment_view), "王老师(老师): 找得好！"));
        // The time label is checked only for being non-empty, not for an exact value.
        assertTrue(Room.text(text, R.id.cshare_list_item_time).length() > 0);

        // Row 2 is my class share: an image, one like from 李小红 and an improvement rating of 3.
        View image = Room.row(feed, 2);
        assertEquals("张小明", Room.text(image, R.id.cshare_list_item_name));
        assertEquals(View.VISIBLE, visibility(image, R.id.cshare_list_item_res_image));
        assertEquals("(1)", Room.text(image, R.id.cshare_list_item_like_count));
        assertEquals("李小红", Room.text(image, R.id.cshare_list_item_like_name));
        assertEquals(3f, ((RatingBar) image.findViewById(R.id.rating_improve)).getRating(), 0.01);
    }

    @Test
    public void myShareControlsShowOnlyOnMyShares() {
        CWorkSpaceActivity ws = Room.enter(Room.TASK_SHARES, Room.FLAG_SHARE);
        RecyclerView feed = Room.feed(ws, R.id.cshare_recycleview);
        Room.waitRows(ws, feed, 4);

        // 李小红's share was marked 已批 too, but only the sharer sees marks and the delete button.
        View theirs = Room.row(feed, 3);
        assertEquals(View.GONE, visibility(theirs, R.id.cshare_list_item_delete_btn));
        assertEquals(View.GONE, visibility(theirs, R.id.tv_is_revise));
        assertEquals(View.GONE, visibility(theirs, R.id.tv_grade));
        // The same controls are visible on my own share in row 2.
        View mine = Room.row(feed, 2);
        assertEquals(View.VISIBLE, visibility(mine, R.id.cshare_list_item_delete_btn));
        assertEquals(View.VISIBLE, visibility(mine, R.id.tv_is_revise));
    }

    @Test
    public void correctionStatesAndGradesOfMyShares() {
        CWorkSpaceActivity ws = Room.enter(Room.TASK_SHARES, Room.FLAG_SHARE);
        RecyclerView feed = Room.feed(ws, R.id.cshare_recycleview);
        Room.waitRows(ws, feed, 4);

        // My three shares pair state and grade as 已订正 with A, 需订正 with A- and 已批 with A++.
        View revised = Room.row(feed, 0);
        assertEquals("已订正", Room.text(revised, R.id.tv_is_revise));
        assertEquals("A", Room.text(revised, R.id.tv_grade));
        // A revised share hides the revising marker and shows its revision history; the share
        // still needing correction does the reverse.
        assertEquals(View.GONE, visibility(revised, R.id.tv_revising));
        assertEquals(View.VISIBLE, visibility(revised, R.id.reviseHistoryView));

        View toRevise = Room.row(feed, 1);
        assertEquals("需订正", Room.text(toRevise, R.id.tv_is_revise));
        assertEquals("A-", Room.text(toRevise, R.id.tv_grade));
        assertEquals(View.VISIBLE, visibility(toRevise, R.id.tv_revising));
        assertEquals(View.GONE, visibility(toRevise, R.id.reviseHistoryView));

        View checked = Room.row(feed, 2);
        assertEquals("已批", Room.text(checked, R.id.tv_is_revise));
        assertEquals("A++", Room.text(checked, R.id.tv_grade));
        assertEquals(View.GONE, visibility(checked, R.id.tv_revising));
    }

    @Test
    public void tabsFilterEssenceAndMine() {
        CWorkSpaceActivity ws = Room.enter(Room.TASK_SHARES, Room.FLAG_SHARE);
        RecyclerView feed = Room.feed(ws, R.id.cshare_recycleview);
        Room.waitRows(ws, feed, 4);
        // Tab 1 keeps only essence shares (one, 李小红's), tab 2 only mine (three) and tab 0 brings
        // back all four.
        TabLayout tabs = ws.findViewById(R.id.contentTabLayout);

        tabs.getTabAt(1).select();
        // Each tab change reloads the feed, so the count is polled for up to 10 seconds.
        TestSession.idleUntil(() -> feed.getAdapter().getItemCount() == 1, 10000);
        assertEquals("李小红", Room.text(Room.row(feed, 0), R.id.cshare_list_item_name));

        tabs.getTabAt(2).select();
        TestSession.idleUntil(() -> feed.getAdapter().getItemCount() == 3, 10000);
        for (int i = 0; i < 3; i++) {
            assertEquals("张小明", Room.text(Room.row(feed, i), R.id.cshare_list_item_name));
        }

        tabs.getTabAt(0).select();
        TestSession.idleUntil(() -> feed.getAdapter().getItemCount() == 4, 10000);
    }

    @Test
    public void sortPopupReordersByLikesAndByComments() {
        CWorkSpaceActivity ws = Room.enter(Room.TASK_SHARES, Room.FLAG_SHARE);
        RecyclerView feed = Room.feed(ws, R.id.cshare_recycleview);
        Room.waitRows(ws, feed, 4);
        TextView order = ws.findViewById(R.id.cshare_order_btn);
        // The default order is 最新分享, newest first, which puts my 已订正 share at row 0.
        assertEquals("最新分享", order.getText().toString());
        assertEquals("已订正", Room.text(Room.row(feed, 0), R.id.tv_is_revise));

        // Order position 1 sorts by likes, moving the share liked once, with count "(1)", to the
        // top.
        pick(ws, order, CShareOrderView.class, R.id.cshare_order_recyclerview, 1);
        assertEquals("最多点赞", order.getText().toString());
        TestSession.idleUntil(() -> "(1)".equals(Room.text(Room.row(feed, 0), R.id.cshare_list_item_like_count)), 10000);

        // Order position 2 sorts by comments, which brings 李小红's commented share to the top.
        pick(ws, order, CShareOrderView.class, R.id.cshare_order_recyclerview, 2);
        assertEquals("最多评论", order.getText().toString());
        TestSession.idleUntil(() -> "李小红".equals(Room.text(Room.row(feed, 0), R.id.cshare_list_item_name)), 10000);
    }

    @Test
    public void typePopupFiltersByShareScopeAndEssence() {
        CWorkSpaceActivity ws = Room.enter(Room.TASK_SHARES, Room.FLAG_SHARE);
        RecyclerView feed = Room.feed(ws, R.id.cshare_recycleview);
        Room.waitRows(ws, feed, 4);
        View type = ws.findViewById(R.id.cshare_type_btn);

        // Type position 2 is 分享给教师; the returned list is also used to check all five type titles
        // in order, and the feed narrows to my share to the teacher.
        RecyclerView types = pick(ws, type, CShareTypeView.class, R.id.cshare_type_recyclerview, 2);
        String[] titles = {"全部", "分享到班级", "分享给教师", "分享给学生和学生之间分享", "精品分享"};
        assertEquals(titles.length, types.getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], Room.text(Room.row(types, i), R.id.cshare_order_list_item_title));
        }
        TestSession.idleUntil(() -> feed.getAdapter().getItemCount() == 1, 10000);
        assertEquals("已订正", Room.text(Room.row(feed, 0), R.id.tv_is_revise));

        // Type position 1, 分享到班级, leaves the two class shares: mine (已批) first, then 李小红's.
        pick(ws, type, CShareTypeView.class, R.id.cshare_type_recyclerview, 1);
        TestSession.idleUntil(() -> feed.getAdapter().getItemCount() == 2, 10000);
        assertEquals("已批", Room.text(Room.row(feed, 0), R.id.tv_is_revise));
        assertEquals("李小红", Room.text(Room.row(feed, 1), R.id.cshare_list_item_name));

        // 精品分享: every scope, essence only
        pick(ws, type, CShareTypeView.class, R.id.cshare_type_recyclerview, 4);
        TestSession.idleUntil(() -> feed.getAdapter().getItemCount() == 1, 10000);
        assertEquals("李小红", Room.text(Room.row(feed, 0), R.id.cshare_list_item_name));
    }

    @Test
    public void bookRowReboundFromARecordingRowIsLabelledAsABook() {
        // The groups task has six rows, with a recording at position 2 and a book at position 3.
        CWorkSpaceActivity ws = Room.enter(Room.TASK_GROUPS, Room.FLAG_SHARE);
        RecyclerView feed = Room.feed(ws, R.id.cshare_recycleview);
        Room.waitRows(ws, feed, 6);
        // Binds position 3 into the holder that shows the recording at position 2, as scrolling
        // would, and checks that the type label is rewritten from 录屏 to 图书.
        RecyclerView.ViewHolder holder = feed.getChildViewHolder(Room.row(feed, 2));
        assertEquals("录屏", Room.text(holder.itemView, R.id.tv_type));
        feed.getAdapter().onBindViewHolder(holder, 3);
        assertEquals("图书", Room.text(holder.itemView, R.id.tv_type));
    }

    /** Taps button, then the row at position of the list listId in the popup it shows; returns that list. */
    static RecyclerView pick(CWorkSpaceActivity ws, View button, Class<? extends View> popup, int listId, int position) {
        // The popup is found by its view class, then laid out so its list has child rows to click.
        button.performClick();
        View view = Room.popup(ws, popup);
        Room.layout(view);
        RecyclerView rows = view.findViewById(listId);
        Room.row(rows, position).performClick();
        // Runs queued work so the selection has taken effect before the caller checks the button
        // text or polls the feed.
        Room.idle();
        return rows;
    }

    @Test
    public void loadMoreAppendsTheNextPageOfTwenty() {
        // Adds twenty classmate shares on top of the four fixtures, 24 in all, so the first page
        // of twenty is full.
        Room.signInWithCourse();
        for (int i = 0; i < 20; i++) {
            Room.classmateShares("task-0001", "分享" + i);
        }
        CWorkSpaceActivity ws = Room.open(Room.TASK_SHARES, Room.FLAG_SHARE);
        RecyclerView feed = Room.feed(ws, R.id.cshare_recycleview);
        Room.waitRows(ws, feed, 20);
        assertEquals(20, feed.getAdapter().getItemCount());

        // Scrolls 2000 px and lays out again, at most 40 times, stopping as soon as the adapter
        // grows past the first page.
        for (int i = 0; i < 40 && feed.getAdapter().getItemCount() == 20; i++) {
            feed.scrollBy(0, 2000);
            Room.layout(ws);
        }
        // The next page brings the remaining four (24 rows); the last is 李小红's, the oldest fixture
        // share.
        TestSession.idleUntil(() -> feed.getAdapter().getItemCount() == 24, 10000);
        assertEquals("李小红", Room.text(Room.row(feed, 23), R.id.cshare_list_item_name));
    }
}
