/*
 * Opens the poll resource of task row 1; its open button starts VoteDetailActivity with the vote
 * and resource ids. The test waits for submit to show, picks two options and submits. It then
 * checks that submit hides and a further tap changes nothing. A second activity from the same
 * intent must show the stored choices, locked, with submit hidden.
 */
package com.zc.szoomclass.course;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zc.szoomclass.DataManager.DataModel.VoteInfo;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Room.CRoomActivity;
import com.zc.szoomclass.UI.ResPlayer.VotePlayerFragment;
import com.zc.szoomclass.UI.Vote.VoteDetailActivity;
import com.zc.szoomclass.testsupport.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Voting in a poll resource; once voted, submit is hidden and the options are locked. */
@RunWith(RobolectricTestRunner.class)
public class VoteJobTest {

    @Test
    public void voteIsSubmittedThenLocked() {
        CRoomActivity room = CourseFlow.openCourse("有理数的认识");
        CourseFlow.selectTask(room, 1);
        CourseFlow.selectResource(room, 7);
        CourseFlow.waitForPlayer(room, VotePlayerFragment.class);
        // The vote player's card uses the office player's open button id.
        CourseFlow.playerView(room, R.id.office_player_open_btn).performClick();
        Intent intent = TestSession.nextStarted(room, VoteDetailActivity.class);
        assertEquals("vote-0001", ((VoteInfo) intent.getParcelableExtra("VOTE")).gid);
        // RESID carries the poll resource's gid along with the VoteInfo.
        assertEquals("res-vote", intent.getStringExtra("RESID"));

        VoteDetailActivity vote = open(intent);
        assertEquals("你最喜欢哪种学习方式", CourseFlow.text(vote, R.id.title_tv));
        assertEquals("每人最多可投2个", CourseFlow.text(vote, R.id.rule_tv));
        // Each child of voteChoiceView is one option row holding a letter button.
        ViewGroup options = vote.findViewById(R.id.voteChoiceView);
        assertEquals("A", option(options, 0).getText().toString());
        assertEquals("C", option(options, 2).getText().toString());
        // submit shows once the server says this student has not voted yet
        TestSession.idleUntil(() -> vote.findViewById(R.id.voteCommitBtn).getVisibility() == View.VISIBLE, CourseFlow.WAIT);

        // Picks options A and C, two choices, which the rule label allows.
        option(options, 0).performClick();
        option(options, 2).performClick();
        vote.findViewById(R.id.voteCommitBtn).performClick();
        // Submit hides once the vote has gone through; the confirmation dialog is read next.
        TestSession.idleUntil(() -> vote.findViewById(R.id.voteCommitBtn).getVisibility() == View.GONE, CourseFlow.WAIT);
        assertEquals("您的投票已经提交啦!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.km_custom_dialog_message)).getText().toString());
        // Tapping B after submitting must leave the selection at A and C.
        option(options, 1).performClick();
        assertSelected(options, true, false, true);

        // A fresh activity from the same intent has no local state, so what it shows comes from
        // the stored vote.
        VoteDetailActivity again = open(intent);
        ViewGroup stored = again.findViewById(R.id.voteChoiceView);
        // the stored options come back selected and locked, and submit stays hidden
        TestSession.idleUntil(() -> option(stored, 0).getCurrentTextColor() == Color.WHITE, CourseFlow.WAIT);
        assertEquals(View.GONE, again.findViewById(R.id.voteCommitBtn).getVisibility());
        assertSelected(stored, true, false, true);
        option(stored, 1).performClick();
        assertSelected(stored, true, false, true);
    }

    /**
     * Builds the activity, waits until the option list is visible, then idles once more so work
     * posted with it is done.
     */
    private static VoteDetailActivity open(Intent intent) {
        VoteDetailActivity vote = Robolectric.buildActivity(VoteDetailActivity.class, intent).setup().get();
        TestSession.idleUntil(() -> vote.findViewById(R.id.voteChoiceView).getVisibility() == View.VISIBLE, CourseFlow.WAIT);
        shadowOf(Looper.getMainLooper()).idle();
        return vote;
    }

    /**
     * Returns the letter button inside child i; an index past the last child makes getChildAt
     * return null.
     */
    static Button option(ViewGroup options, int i) {
        return options.getChildAt(i).findViewById(R.id.btn_option_order);
    }

    /** Selected option letters are white on the selected background. */
    static void assertSelected(ViewGroup options, boolean... selected) {
        // Checks only as many options as values are passed, in order from option 0.
        for (int i = 0; i < selected.length; i++) {
            assertEquals("option " + i, selected[i], option(options, i).getCurrentTextColor() == Color.WHITE);
        }
    }
}
