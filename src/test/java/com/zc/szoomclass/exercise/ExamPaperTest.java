/*
 * Follows one full attempt at paper 0. It starts from the paper preview's fixed details and walks
 * all five pages. It answers single choice, multiple choice, fill-in blanks through a scripted
 * `WebView` callback, and a judge page, then leaves the essay empty. After a confirmed hand-in,
 * the single stored record is read back. Its answers are keyed by exercise gid and compared with
 * what was entered.
 */
package com.zc.szoomclass.exercise;

import static com.zc.szoomclass.exercise.Papers.choose;
import static com.zc.szoomclass.exercise.Papers.click;
import static com.zc.szoomclass.exercise.Papers.next;
import static com.zc.szoomclass.exercise.Papers.page;
import static com.zc.szoomclass.exercise.Papers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Exercise.ExamPaperActivity;
import com.zc.szoomclass.testsupport.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;
import java.util.Map;

/** Take a published paper page by page and hand it in. */
@RunWith(RobolectricTestRunner.class)
public class ExamPaperTest {

    @Test
    public void answersThePagesAndHandsInAfterConfirming() {
        Papers.signIn();
        ExamPaperActivity paper = Papers.openPaper(0);
        assertEquals("有理数随堂小测", text(paper, R.id.ex_paper_pre_paper_name));
        assertEquals("20分钟", text(paper, R.id.ex_paper_pre_ans_time_value));
        assertEquals("3 次", text(paper, R.id.ex_paper_pre_ans_num_value));
        assertEquals("共 5 题", text(paper, R.id.ex_paper_pre_ex_count_value));
        assertEquals("你还没有做过该试卷", text(paper, R.id.ex_paper_pre_ans_count));
        assertEquals(View.VISIBLE, paper.findViewById(R.id.ex_paper_pre_start_ans_btn).getVisibility());

        Papers.start(paper);
        assertEquals("第 1 题 / 共 5 题", text(paper, R.id.exam_paper_index_textview));
        // The timer label leaves `00:00` once the countdown is running, polling for up to five
        // seconds.
        TestSession.idleUntil(() -> !"00:00".equals(text(paper, R.id.exam_paper_time_textview)), 5000);
        assertEquals("单选题", text(page(paper), R.id.exercise_page_type_textview));
        choose(paper, "B");

        next(paper);
        assertEquals("多选题", text(page(paper), R.id.exercise_page_type_textview));
        choose(paper, "A");
        choose(paper, "C");

        next(paper);
        assertEquals("第 3 题 / 共 5 题", text(paper, R.id.exam_paper_index_textview));
        WebView blanks = page(paper).findViewById(R.id.exercise_page_contentview);
        ShadowWebView web = shadowOf(blanks);
        // The fill-in page is HTML in a `WebView` whose loaded data contains the blank inputs.
        assertTrue(web.getLastLoadData().data.contains("id=\"blank1\""));
        next(paper); // leaving the page reads what was typed into the blanks
        // Turning the page evaluates this script to collect the blanks. The value is returned only
        // when the test feeds the callback itself.
        assertEquals("javascript:getAllBlankValue(2)", web.getLastEvaluatedJavascript());
        // The callback receives a JSON-quoted string with blanks joined by `||*`. The stored
        // answer for `ex-0003` is expected to be `3,0`.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"3||*0\"");

        assertEquals("判断题", text(page(paper), R.id.exercise_page_type_textview));
        click(page(paper).findViewById(R.id.e_judge_option_right_btn));

        next(paper);
        assertEquals("简答题", text(page(paper), R.id.exercise_page_type_textview));
        // On the last page the next button is invisible rather than gone.
        assertEquals(View.INVISIBLE, paper.findViewById(R.id.exam_paper_next_ex_btn).getVisibility());

        Button submit = paper.findViewById(R.id.exam_paper_submit_btn);
        click(submit);
        assertEquals("确定要提交?", Papers.dialogTitle()); // the essay is still open
        Papers.confirmDialog();
        // Completion is detected by the submit button's text changing, polling for up to ten
        // seconds. The button is then checked to be disabled.
        TestSession.idleUntil(() -> "已经提交".equals(String.valueOf(submit.getText())), 10000);
        assertFalse(submit.isEnabled());

        JsonArray records = Papers.history();
        assertEquals(1, records.size());
        Map<String, JsonObject> byExercise = new HashMap<>();
        for (int i = 0; i < records.get(0).getAsJsonObject().getAsJsonArray("exercises").size(); i++) {
            JsonObject a = records.get(0).getAsJsonObject().getAsJsonArray("exercises").get(i).getAsJsonObject();
            byExercise.put(a.get("exercise_gid").getAsString(), a);
        }
        // Only four entries are stored, because the essay `ex-0005` was left unanswered.
        assertEquals(4, byExercise.size());
        assertEquals("opt-0001-b", byExercise.get("ex-0001").get("ansOptionGids").getAsString());
        // The two chosen options of the multiple choice are stored as one comma-joined string of
        // option gids.
        assertEquals("opt-0002-a,opt-0002-c", byExercise.get("ex-0002").get("ansOptionGids").getAsString());
        assertEquals("3,0", byExercise.get("ex-0003").get("ansBlanks").getAsString());
        // Tapping the right button stores the judge answer as 1.
        assertEquals(1, byExercise.get("ex-0004").get("ansJudge").getAsInt());
    }
}
