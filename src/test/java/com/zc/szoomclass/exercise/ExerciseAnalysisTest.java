/*
 * Opens the analysis page for single exercises of the newer record built by
 * `AnswerHistoryTest.openHistory`. Tapping an exercise's analysis button in the result grid starts
 * `EPAnsExInfoActivity` with the exercise index. The test then waits until the analysis `WebView`
 * has loaded. It checks the second exercise's title, type, coloured own answer, marked right
 * options and analysis text. It also checks that the unanswered fill-in shows its blanks filled
 * with the right answers.
 */
package com.zc.szoomclass.exercise;

import static com.zc.szoomclass.exercise.Papers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Exercise.Statistic.EPAnsExInfoActivity;
import com.zc.szoomclass.UI.Exercise.Statistic.EPAnsResultActivity;
import com.zc.szoomclass.testsupport.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** One exercise of a record with its correct answer and analysis. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseAnalysisTest {

    @Test
    public void showsMyAnswerTheMarkedOptionsAndTheAnalysis() throws Exception {
        EPAnsResultActivity history = AnswerHistoryTest.openHistory();
        RecyclerView grid = history.findViewById(R.id.ep_ans_result_ex_recycler);
        // Grid position 1 is the second exercise, the multiple choice answered with only option a
        // in the newer record.
        Papers.click(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ep_ans_result_ex_item_analysis_btn));
        Intent intent = shadowOf(history).getNextStartedActivity();
        // The grid position is passed on unchanged as the `e_index` extra.
        assertEquals(1, intent.getIntExtra("e_index", -1));

        EPAnsExInfoActivity info = Robolectric.buildActivity(EPAnsExInfoActivity.class, intent).setup().get();
        WebView analysis = info.findViewById(R.id.ep_ans_ex_info_analysis);
        // The analysis page loads asynchronously, so its `WebView` is polled until it has load
        // data, for up to ten seconds.
        TestSession.idleUntil(() -> shadowOf(analysis).getLastLoadData() != null, 10000);

        assertEquals("第 2 题", text(info, R.id.ep_ans_ex_info_bar_title));
        assertEquals("多选题", text(info, R.id.ep_ans_ex_info_type));
        TextView mine = info.findViewById(R.id.ep_ans_ex_info_ans_content);
        assertEquals("A", String.valueOf(mine.getText()));
        // The own answer is coloured by a span on its first character, and with only A of A and C
        // chosen it uses the half-wrong colour.
        ForegroundColorSpan colour = ((Spanned) mine.getText()).getSpans(0, 1, ForegroundColorSpan.class)[0];
        assertEquals(info.getResources().getColor(R.color.colorEAnsHalfWrong), colour.getForegroundColor());

        // the right options (A and C) are marked, B is not
        View options = info.findViewById(R.id.ep_ans_ex_info_choice_option);
        assertEquals(View.VISIBLE, options.getVisibility());
        // Right options are drawn with white text; any option not in the answer keeps another
        // colour.
        int white = info.getResources().getColor(R.color.White);
        assertEquals(white, ((TextView) Papers.withText(options, "A")).getCurrentTextColor());
        assertTrue(white != ((TextView) Papers.withText(options, "B")).getCurrentTextColor());
        assertEquals(white, ((TextView) Papers.withText(options, "C")).getCurrentTextColor());

        assertTrue(shadowOf(analysis).getLastLoadData().data.contains("大于0的数是正数。"));
        assertEquals(View.INVISIBLE, info.findViewById(R.id.ep_ans_ex_info_video).getVisibility());

        // an unanswered fill-in: its blanks are shown filled with the right answers
        Papers.click(grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ep_ans_result_ex_item_analysis_btn));
        EPAnsExInfoActivity blank = Robolectric.buildActivity(EPAnsExInfoActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        assertEquals("未作答", text(blank, R.id.ep_ans_ex_info_ans_content));
        String question = shadowOf((WebView) blank.findViewById(R.id.ep_ans_ex_info_content)).getLastLoadData().data;
        // The question HTML is expected to show the right blank answers inside spans, including
        // the alternative forms for the first blank.
        assertTrue(question.contains(">3|+3</span>"));
        assertTrue(question.contains(">0</span>"));
    }
}
