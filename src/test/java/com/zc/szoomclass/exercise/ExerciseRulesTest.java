/*
 * Checks the answer and scoring rules of exam-paper exercises, and two behaviours of the
 * exam-paper screen. The first three tests build EAnswer and Exercise objects in memory with the
 * answer and option helpers, and they need no server. The last two use Papers to sign a student in
 * against TestSession's server and to drive ExamPaperActivity under Robolectric. In those two
 * tests the order of steps matters, because each page keeps its answer only while the paper moves
 * through its pages in turn.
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

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.zc.szoomclass.DataManager.DataModel.EAnswer;
import com.zc.szoomclass.DataManager.DataModel.EChoiceOption;
import com.zc.szoomclass.DataManager.DataModel.ExamPaper;
import com.zc.szoomclass.DataManager.DataModel.Exercise;
import com.zc.szoomclass.Enum.EExerciseType;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Exercise.ExamPaperActivity;
import com.zc.szoomclass.testsupport.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The rules the test-paper jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseRulesTest {

    @Test
    public void whatCountsAsAnswered() {
        // A fresh choice answer has an empty gid list. Adding any gid makes it answered, because
        // no exercise options are involved here and only whether the list is empty is tested.
        EAnswer choice = answer(EExerciseType.ChoiceMultiAns);
        assertFalse(choice.isAnswered());
        choice.ansOptionGidList.add("opt-0002-a");
        assertTrue(choice.isAnswered());

        EAnswer blank = answer(EExerciseType.Blank);
        // Two empty strings make the list non-empty, but the answer still does not count. Setting
        // one entry to "0" shows that one non-empty input is enough, even a zero.
        blank.ansBlankList.addAll(Arrays.asList("", ""));
        assertFalse(blank.isAnswered()); // empty inputs are not an answer
        blank.ansBlankList.set(1, "0");
        assertTrue(blank.isAnswered());

        EAnswer judge = answer(EExerciseType.Judge);
        assertFalse(judge.isAnswered()); // -1 until a button is tapped
        // Zero is a real answer value, so only the untouched -1 means unanswered.
        judge.ansJudge = 0;
        assertTrue(judge.isAnswered());

        // An essay answer starts with no text and no recording.
        EAnswer essay = answer(EExerciseType.Essay);
        assertFalse(essay.isAnswered());
        essay.ansAudioFile = "/tmp/a.aac"; // a recording alone is an answer
        assertTrue(essay.isAnswered());
    }

    @Test
    public void filterAnswerDerivesTheKeyFromEachType() {
        Exercise choice = new Exercise();
        choice.type = EExerciseType.ChoiceMultiAns;
        choice.choiceOptionList = Arrays.asList(option("a", true), option("b", false), option("c", true));
        // The options are a (right), b (wrong) and c (right), so the key is [a, c] in option
        // order. Because the second call still gives two entries, filterAnswer must rebuild the
        // list rather than append to it.
        choice.filterAnswer();
        choice.filterAnswer(); // a second run gives the same key
        assertEquals(Arrays.asList("a", "c"), choice.choiceAnsOptionGids);

        Exercise blank = new Exercise();
        blank.type = EExerciseType.Blank;
        // The key "3|+3||*0" splits on "||*" into two blanks, "3|+3" and "0". A single "|" stays
        // inside an entry, where it separates the alternatives of one blank.
        blank.answer = "3|+3||*0";
        blank.filterAnswer();
        assertEquals(Arrays.asList("3|+3", "0"), blank.blankAns);

        Exercise judge = new Exercise();
        judge.type = EExerciseType.Judge;
        // The judge key is parsed from the string "1" into the int 1.
        judge.answer = "1";
        judge.filterAnswer();
        assertEquals(1, judge.judgeAns);

        Exercise essay = new Exercise();
        essay.type = EExerciseType.Essay;
        // The essay key is copied whole, including full-width punctuation and the ℃ sign.
        essay.answer = "如：零下5摄氏度记作 -5℃。";
        essay.filterAnswer();
        assertEquals("如：零下5摄氏度记作 -5℃。", essay.essayAns);
    }

    @Test
    public void aBlankCountsAsRightWhenItMatchesAnyAlternativeOfItsKey() {
        Exercise blank = new Exercise();
        blank.type = EExerciseType.Blank;
        // The 10 points are shared by the two blanks of the key "3|+3||*0".
        blank.score = 10f;
        blank.answer = "3|+3||*0";
        blank.filterAnswer();

        EAnswer both = new EAnswer();
        // "+3" matches the second alternative of blank one and "0" matches blank two, so the
        // answer gets full marks and the Right status.
        both.ansBlankList = Arrays.asList("+3", "0");
        assertEquals(10f, both.ansScoreWithExercise(blank), 0.001f);
        assertEquals(com.zc.szoomclass.Enum.EExerAnsStatus.Right, both.ansStatusWithExercise(blank));

        EAnswer half = new EAnswer();
        // "3" matches blank one but "1" misses blank two, so the answer gets 10 / 2 × 1 = 5 points
        // and the HalfWrong status.
        half.ansBlankList = Arrays.asList("3", "1");
        assertEquals(5f, half.ansScoreWithExercise(blank), 0.001f);
        assertEquals(com.zc.szoomclass.Enum.EExerAnsStatus.HalfWrong, half.ansStatusWithExercise(blank));
    }

    @Test
    public void submitWarnsWhenNothingIsAnsweredAndGoesStraightThroughWhenAllAre() {
        Papers.signIn();
        ExamPaperActivity paper = Papers.openPaper(0);
        Papers.start(paper);
        View submit = paper.findViewById(R.id.exam_paper_submit_btn);
        // With nothing answered, submitting only brings up the dialog titled "提交失败". Confirming it
        // leaves the paper open, with its submit button still labelled "提交".
        click(submit);
        assertEquals("提交失败", Papers.dialogTitle());
        Papers.confirmDialog();
        assertEquals("提交", text(paper, R.id.exam_paper_submit_btn));

        // The paper's pages in order are two choices, blanks, judge and essay, and each page's
        // answer is given before next moves on.
        choose(paper, "B");
        next(paper);
        choose(paper, "C");
        next(paper);
        // The blanks WebView is taken before next, because page() then returns the judge page.
        WebView blanks = page(paper).findViewById(R.id.exercise_page_contentview);
        next(paper);
        // The blank inputs are read by JavaScript run in that WebView, and its callback is
        // answered only after the page has changed. The value is JSON-quoted, as
        // evaluateJavascript delivers it, and joins the two blanks with the key's "||*" separator.
        shadowOf(blanks).getLastEvaluatedJavascriptCallback().onReceiveValue("\"+3||*0\"");
        click(page(paper).findViewById(R.id.e_judge_option_wrong_btn));
        next(paper);
        // The essay start button opens a popup window, and its text option reveals the text field
        // that is filled in next.
        click(page(paper).findViewById(R.id.ex_essay_ans_start_btn));
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ex_essay_ans_option_text));
        ((EditText) page(paper).findViewById(R.id.ex_essay_ans_text)).setText("零下5摄氏度");

        // The number of dialogs is recorded so that the check after submitting can show that no
        // new dialog appeared.
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(submit);
        // Submitting disables the button. Waiting for that, for up to 10 s, lets the upload finish
        // before the server is asked for the history.
        TestSession.idleUntil(() -> !submit.isEnabled(), 10000);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // no "确定要提交?" first
        // The newest record holds all five exercises, so each page's answer, including the blanks
        // that arrived late, was sent.
        assertEquals(5, Papers.history().get(0).getAsJsonObject().getAsJsonArray("exercises").size());
    }

    @Test
    public void theStartButtonHidesWhenTheAttemptsAreUsedUpOrThePublishIsDone() {
        Papers.signIn();
        // One attempt is handed in for publish "tpp-0001" of paper PAPER before any screen is
        // opened, so every paper opened below sees one attempt.
        Papers.submit("tpp-0001", "[{\"exercise_gid\":\"ex-0004\",\"ansJudge\":1}]", 30);

        // an exam-paper share allowing one attempt
        ExamPaperActivity once = Papers.openPaper(paperExtra(1));
        assertEquals("1 次", text(once, R.id.ex_paper_pre_ans_num_value));
        assertEquals("你已经做过 1次", text(once, R.id.ex_paper_pre_ans_count));
        assertEquals(View.VISIBLE, once.findViewById(R.id.ex_paper_pre_ans_state_btn).getVisibility());
        assertEquals(View.INVISIBLE, once.findViewById(R.id.ex_paper_pre_start_ans_btn).getVisibility());

        // no limit
        ExamPaperActivity unlimited = Papers.openPaper(paperExtra(0));
        assertEquals("无限制", text(unlimited, R.id.ex_paper_pre_ans_num_value));
        assertEquals(View.VISIBLE, unlimited.findViewById(R.id.ex_paper_pre_start_ans_btn).getVisibility());

        // a published paper already handed in, with attempts left (1 of 3)
        ExamPaperActivity handedIn = Papers.openPaper(0);
        assertEquals("你已经做过 1次", text(handedIn, R.id.ex_paper_pre_ans_count));
        // The start button is hidden even though attempts remain, because this published paper was
        // already handed in.
        assertEquals(View.INVISIBLE, handedIn.findViewById(R.id.ex_paper_pre_start_ans_btn).getVisibility());
        // the one not handed in (card 2) can still be started
        assertEquals(View.VISIBLE, Papers.openPaper(1).findViewById(R.id.ex_paper_pre_start_ans_btn).getVisibility());
    }

    /**
     * Builds an intent for ExamPaperActivity that carries a hand-made ExamPaper with the gid PAPER
     * under the "exam_paper" extra. Attempts submitted for PAPER therefore count for it.
     */
    private static Intent paperExtra(int maxAnsCount) {
        ExamPaper p = new ExamPaper();
        p.gid = Papers.PAPER;
        p.name = "有理数随堂小测";
        p.time = 20;
        p.maxAnsCount = maxAnsCount;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamPaperActivity.class);
        intent.putExtra("exam_paper", p);
        return intent;
    }

    /**
     * Sets only the exercise type. The tests rely on the answer lists starting empty and ansJudge
     * starting at -1.
     */
    private static EAnswer answer(EExerciseType type) {
        EAnswer a = new EAnswer();
        a.exerciseType = type;
        return a;
    }

    /**
     * Builds an option that holds just a gid and a flag for whether it is one of the right
     * answers.
     */
    private static EChoiceOption option(String gid, boolean right) {
        EChoiceOption o = new EChoiceOption();
        o.gid = gid;
        o.isRight = right;
        return o;
    }
}
