/*
 * Checks the list of published papers after one paper, `tpp-0002`, has a handed-in record. The
 * list shows each paper card's subject, title, teacher, publish time, answer state and deadline.
 * This covers an open deadline, an expired one and no deadline. Tapping the first card must start
 * `ExamPaperActivity` carrying the `tpp-0001` publication as a parcelable extra.
 */
package com.zc.szoomclass.exercise;

import static com.zc.szoomclass.exercise.Papers.card;
import static com.zc.szoomclass.exercise.Papers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zc.szoomclass.DataManager.DataModel.TPPublish;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Exercise.ExamPaperActivity;
import com.zc.szoomclass.UI.Exercise.Root.ExerciseRootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The test papers published to my class, newest first. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseListTest {

    @Test
    public void showsEachPaperWithItsStateAndDeadlineAndOpensIt() {
        Papers.signIn();
        // A record is handed in for `tpp-0002` before the list opens, so its card shows as done.
        Papers.submit("tpp-0002", "[{\"exercise_gid\":\"ex-0004\",\"ansJudge\":1}]", 30);

        ExerciseRootActivity list = Papers.openList();
        // The adapter is expected to hold one item more than the three paper cards checked below.
        assertEquals(1 + 3, Papers.cards(list).getAdapter().getItemCount());

        View open = card(list, 0);
        assertEquals("数学", text(open, R.id.tp_pub_item_subject));
        assertEquals("有理数随堂小测", text(open, R.id.tp_pub_item_title));
        assertEquals("王老师", text(open, R.id.tp_pub_item_user_name));
        assertTrue(text(open, R.id.tp_pub_item_pub_time).startsWith("发布于 "));
        assertEquals("未做", text(open, R.id.tp_pub_item_ans_state));
        // The first card's deadline is still ahead, so it shows the time remaining.
        assertTrue(text(open, R.id.tp_pub_item_deadline).startsWith("截止时间: 还剩"));

        // Card 1 carries the record handed in above, so it shows when it was done; its deadline
        // has already passed.
        View done = card(list, 1);
        assertTrue(text(done, R.id.tp_pub_item_ans_state).startsWith("已做 于"));
        assertTrue(text(done, R.id.tp_pub_item_deadline).startsWith("截止时间: 已过期"));

        // Card 2 has no deadline, so its label reads none.
        assertEquals("截止时间: 无", text(card(list, 2), R.id.tp_pub_item_deadline));

        open.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(ExamPaperActivity.class.getName(), intent.getComponent().getClassName());
        // The opened paper is identified by its publication gid and by the gid of the paper it
        // publishes.
        TPPublish tp = intent.getParcelableExtra("tp_publish");
        assertEquals("tpp-0001", tp.gid);
        assertEquals("tp-0001", tp.tpGid);
    }
}
