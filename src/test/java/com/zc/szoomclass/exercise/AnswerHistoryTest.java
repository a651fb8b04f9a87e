/*
 * Drives the answer-history screen over two records handed in for the same paper, `tpp-0001`.
 * `openHistory` submits an older and a newer answer set and opens the paper, which reports two
 * attempts. It follows the history button into `EPAnsResultActivity` and waits until the title and
 * score are filled. One test checks that the newest record shows first and that picking the other
 * row from the title popup switches the score. The other maps each exercise's ring colour to how
 * it was answered in the newer record.
 */
package com.zc.szoomclass.exercise;

import static com.zc.szoomclass.exercise.Papers.click;
import static com.zc.szoomclass.exercise.Papers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.zc.kmkit.util.KMDate;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Exercise.ExamPaperActivity;
import com.zc.szoomclass.UI.Exercise.Statistic.EPAnsResultActivity;
import com.zc.szoomclass.testsupport.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * My answer records of a paper, and the rule the screen rests on: the score and the
 * right / half / wrong / unanswered colour of each exercise.
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerHistoryTest {

    /**
     * The older record answers only `ex-0001` (option a) and `ex-0004` (judge 1). The newer one
     * answers `ex-0001` (option b), `ex-0002` (option a), `ex-0004` (judge 0) and `ex-0005` with
     * text, leaving `ex-0003` unanswered.
     */
    static final String OLDER = "[{\"exercise_gid\":\"ex-0001\",\"ansOptionGids\":\"opt-0001-a\"},"
            + "{\"exercise_gid\":\"ex-0004\",\"ansJudge\":1}]";
    static final String NEWER = "[{\"exercise_gid\":\"ex-0001\",\"ansOptionGids\":\"opt-0001-b\"},"
            + "{\"exercise_gid\":\"ex-0002\",\"ansOptionGids\":\"opt-0002-a\"},"
            + "{\"exercise_gid\":\"ex-0004\",\"ansJudge\":0},"
            + "{\"exercise_gid\":\"ex-0005\",\"ansText\":\"零下5摄氏度\"}]";

    /** Two hand-ins a second apart, then the paper's "答题情况" button as the student taps it. */
    static EPAnsResultActivity openHistory() throws InterruptedException {
        Papers.signIn();
        // The last argument is the time spent: 65 here and 125 for the newer record. The score
        // line later shows these values through `KMDate.formatSecondsToDHMS`.
        Papers.submit("tpp-0001", OLDER, 65);
        Thread.sleep(1100);
        // The newer record is submitted last, and its 125 seconds are what the screen is expected
        // to show on opening.
        Papers.submit("tpp-0001", NEWER, 125);
        ExamPaperActivity paper = Papers.openPaper(0);
        assertEquals("你已经做过 2次", text(paper, R.id.ex_paper_pre_ans_count));
        click(paper.findViewById(R.id.ex_paper_pre_ans_state_btn));
        Intent intent = shadowOf(paper).getNextStartedActivity();
        EPAnsResultActivity history = Robolectric.buildActivity(EPAnsResultActivity.class, intent).setup().get();
        // The looper is advanced first, and then polled for up to ten seconds until both the title
        // and the score text are loaded. This lets the test read them without racing the load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        TestSession.idleUntil(() -> text(history, R.id.ep_ans_result_bar_title_btn).endsWith(" 答题详情")
                && text(history, R.id.ep_ans_result_score).startsWith("答卷总评"), 10000);
        Papers.layout(history);
        return history;
    }

    @Test
    public void showsTheNewestRecordAndSwitchesToAnOlderOne() throws Exception {
        EPAnsResultActivity history = openHistory();
        String newest = text(history, R.id.ep_ans_result_bar_title_btn);
        // The newest record scores 30 and took 125 seconds.
        assertEquals("答卷总评: 30分   总用时: " + KMDate.formatSecondsToDHMS(125), text(history, R.id.ep_ans_result_score));

        click(history.findViewById(R.id.ep_ans_result_bar_title_btn));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView rows = popup.getContentView().findViewById(R.id.ep_ans_result_list_recycler);
        Papers.layout(history);
        // The popup's list is measured and laid out by hand so that `getChildAt` has row views to
        // return.
        rows.measure(0, 0);
        rows.layout(0, 0, 800, 900);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Row 1 is the older record, whose title ends with the handed-in marker.
        assertTrue(text(rows.getChildAt(1), R.id.ep_ans_result_list_item_title).endsWith(" 做过并交卷"));
        click(rows.getChildAt(1));

        // Picking a row must close the popup and change the title away from the newest record's.
        assertTrue(!popup.isShowing());
        assertTrue(!newest.equals(text(history, R.id.ep_ans_result_bar_title_btn)));
        // The older record scores 20 with 65 seconds.
        assertEquals("答卷总评: 20分   总用时: " + KMDate.formatSecondsToDHMS(65), text(history, R.id.ep_ans_result_score));
    }

    @Test
    public void eachExerciseIsColouredByHowItWasAnswered() throws Exception {
        EPAnsResultActivity history = openHistory();
        RecyclerView grid = history.findViewById(R.id.ep_ans_result_ex_recycler);
        assertEquals(5, grid.getAdapter().getItemCount());
        // In order, these colours follow the newer record. `ex-0001` with option b is right and
        // `ex-0002` with only option a is half wrong. `ex-0003` is unanswered and `ex-0004` with
        // judge 0 is wrong. The essay `ex-0005` with text uses the essay-right colour.
        int[] expected = {R.color.colorEAnsRight, R.color.colorEAnsHalfWrong, R.color.colorEAnsNone,
                R.color.colorEAnsWrong, R.color.colorEAnsEssayRight};
        for (int i = 0; i < expected.length; i++) {
            // The colour is read from the stroke of the index badge's `GradientDrawable`
            // background, not from its text colour.
            GradientDrawable ring = (GradientDrawable) grid.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.ep_ans_result_ex_item_index).getBackground();
            assertEquals("exercise " + (i + 1), history.getResources().getColor(expected[i]), shadowOf(ring).getStrokeColor());
        }
    }
}
