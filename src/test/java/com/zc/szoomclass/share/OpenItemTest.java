/*
 * Robolectric test that taps the content of each of the six rows in task 2's share feed and checks
 * which screen starts and with which extras. tapContent tries four content views in a fixed order,
 * clicks the first one shown and hands back the intent the workspace started.
 */
package com.zc.szoomclass.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talnodex.PageViewActivity;
import com.teltemex.PBDrawBoardActivity;
import com.zc.szoomclass.DataManager.DataModel.Resource;
import com.zc.szoomclass.DataManager.DataModel.SharedRes;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Room.CWorkSpaceActivity;
import com.zc.szoomclass.UI.Exercise.ExamPaperActivity;
import com.zc.szoomclass.UI.ResPlayer.ResPlayerActivity;
import com.zc.szoomclass.UI.ResPlayer.ResPlayerShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tapping a shared item opens the screen of its type. Task 2's feed has one of each. */
@RunWith(RobolectricTestRunner.class)
public class OpenItemTest {

    /** Taps the visible content of the row (title, image, text or cover) and returns what it starts. */
    static Intent tapContent(CWorkSpaceActivity ws, View row) {
        // The first view in this order that is shown wins, so a row showing both a title area and
        // an image opens through the title area.
        for (int id : new int[]{R.id.cshare_list_item_res_layout, R.id.cshare_list_item_res_image,
                R.id.cshare_list_item_res_text, R.id.cshare_list_item_res_book}) {
            View v = row.findViewById(id);
            if (v.isShown()) {
                v.performClick();
                // Robolectric takes this intent off its queue of started activities, so each call
                // sees only what this click started.
                return shadowOf(ws).getNextStartedActivity();
            }
        }
        // A row with none of the four views shown fails the test here instead of returning a stale
        // intent.
        throw new AssertionError("no content shown");
    }

    @Test
    public void eachSharedTypeOpensItsScreen() {
        // Task 2 opened with the share button shows its share feed, not its groups.
        CWorkSpaceActivity ws = Room.enter(Room.TASK_GROUPS, Room.FLAG_SHARE);
        RecyclerView feed = Room.feed(ws, R.id.cshare_recycleview);
        Room.waitRows(ws, feed, 6);

        Intent link = tapContent(ws, Room.row(feed, 0));
        assertEquals(ResPlayerShareActivity.class.getName(), link.getComponent().getClassName());
        // A link gets the whole SharedRes under shareRes, while a recording gets only its Resource
        // under res.
        assertEquals("数轴动画", ((SharedRes) link.getParcelableExtra("shareRes")).res.title);

        Intent paint = tapContent(ws, Room.row(feed, 1));
        assertEquals(PBDrawBoardActivity.class.getName(), paint.getComponent().getClassName());
        assertNotNull(paint.getParcelableExtra("paint_info"));
        // The default is true, so reading false proves the extra was set to false.
        assertFalse(paint.getBooleanExtra("can_saved", true));

        Intent record = tapContent(ws, Room.row(feed, 2));
        assertEquals(ResPlayerActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("讲解录屏", ((Resource) record.getParcelableExtra("res")).title);

        Intent book = tapContent(ws, Room.row(feed, 3));
        assertEquals(PageViewActivity.class.getName(), book.getComponent().getClassName());
        assertNotNull(book.getSerializableExtra("readModel"));
        assertEquals("fromTask", book.getStringExtra("fromTaskTo"));

        Intent exam = tapContent(ws, Room.row(feed, 4));
        assertEquals(ExamPaperActivity.class.getName(), exam.getComponent().getClassName());
        // Only the presence of exam_paper is checked, so its type is left open.
        assertNotNull(exam.getExtras().get("exam_paper"));

        Intent image = tapContent(ws, Room.row(feed, 5));
        // An image opens the same share player as the link row.
        assertEquals(ResPlayerShareActivity.class.getName(), image.getComponent().getClassName());
    }
}
