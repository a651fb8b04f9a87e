/*
 * Checks how a choice-vote view enforces the vote's maximum number of selections. Each test builds
 * a `VoteChoiceOptionView` over a three-option vote with a chosen `maxNum`. It taps options
 * through the `VoteJobTest` helpers, then asserts which options are selected and whether a dialog
 * appeared. With a limit of one, a second tap moves the selection. With a limit of two, a third
 * tap is refused with a message until an earlier choice is tapped off.
 */
package com.zc.szoomclass.course;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.zc.szoomclass.DataManager.DataModel.Vote;
import com.zc.szoomclass.DataManager.DataModel.VoteOption;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Vote.VoteChoiceOptionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The vote's selection limit: with one choice a new tap replaces it; with more, a tap past the limit is refused. */
@RunWith(RobolectricTestRunner.class)
public class VoteLimitTest {

    @Test
    public void singleChoiceReplacesTheSelection() {
        VoteChoiceOptionView view = optionsFor(1);
        // Tapping option 1 after option 0 must leave only option 1 selected, not both.
        VoteJobTest.option(view, 0).performClick();
        VoteJobTest.option(view, 1).performClick();
        VoteJobTest.assertSelected(view, false, true, false);
        // No dialog may appear, because replacing a single choice is not treated as exceeding the
        // limit.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void tapPastTheLimitIsRefused() {
        VoteChoiceOptionView view = optionsFor(2);
        VoteJobTest.option(view, 0).performClick();
        VoteJobTest.option(view, 1).performClick();
        // This third tap would make three selections against a `maxNum` of 2, so it is expected to
        // leave option 2 unselected.
        VoteJobTest.option(view, 2).performClick();
        VoteJobTest.assertSelected(view, true, true, false);
        // The refusal dialog's message view is expected to open with the text carrying the limit
        // 2.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.km_custom_dialog_message))
                .getText().toString().startsWith("最多只能投2个哦"));
        // Tapping option 0 again deselects it and frees a slot, so the next tap on option 2 is
        // accepted.
        VoteJobTest.option(view, 0).performClick();
        VoteJobTest.option(view, 2).performClick();
        VoteJobTest.assertSelected(view, false, true, true);
    }

    private static VoteChoiceOptionView optionsFor(int maxNum) {
        // The view needs a started activity as its context, so a plain `Activity` is built through
        // its full lifecycle first.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VoteChoiceOptionView view = new VoteChoiceOptionView(activity, null);
        Vote vote = new Vote();
        vote.gid = "v";
        vote.maxNum = maxNum;
        vote.voteOptionsList = new ArrayList<>();
        // Exactly three options are built, with ids and orders 0 to 2, so the index-based taps in
        // the tests address them directly.
        for (int i = 0; i < 3; i++) {
            VoteOption o = new VoteOption();
            o.id = "o" + i;
            o.content = "option " + i;
            o.order = i;
            vote.voteOptionsList.add(o);
        }
        // Options are attached only after `maxNum` is set on the vote, so the view receives the
        // limit together with the list.
        view.setChoiceOptionList(vote);
        return view;
    }
}
