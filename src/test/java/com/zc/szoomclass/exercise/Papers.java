/*
 * Drives the student's way to an exam paper for the exercise tests, and hands in or reads back
 * answers directly over the same REST client. signIn starts TestSession's server and resets the
 * cached grade and subject state. openList builds MainActivity, waits for grade subjects, taps
 * tile 1 and builds the ExerciseRootActivity that the tap asked for. openPaper then taps a card
 * and builds ExamPaperActivity from the started intent. After that, click, choose, next and page
 * act on whichever exercise page is on screen. signIn must run first, because the list, submit and
 * history all read the signed-in account from DataContainer.
 */
package com.zc.szoomclass.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.loopj.android.http.RequestParams;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.DataManager.Manager.GSSelectedManager;
import com.zc.szoomclass.MainActivity;
import com.zc.szoomclass.Network.HTTPMethod.ZCHttpResponseHandler;
import com.zc.szoomclass.Network.HTTPMethod.ZCRestClient;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Exercise.ExamPaperActivity;
import com.zc.szoomclass.UI.Exercise.Root.ExerciseRootActivity;
import com.zc.szoomclass.testsupport.TestSession;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import space.sye.z.library.RefreshRecyclerView;

/** The test-paper screens as a student reaches them: home tile 1, a card, the paper's pages. */
final class Papers {
    /**
     * The paper gid that submit and history address, and that ExerciseRulesTest also puts into the
     * ExamPaper it passes by intent.
     */
    static final String PAPER = "tp-0001";

    private Papers() {
    }

    static void signIn() {
        TestSession.startServer();
        // as in a freshly started app: no grade list yet, no subject chosen
        DataContainer.getInstance().gradeSubjectList.clear();
        GSSelectedManager.getInstance().selectedSubject = null;
        TestSession.signIn("stu01", "123456");
    }

    /** The home screen after sign-in, and its exercise tile (tile 1). */
    static ExerciseRootActivity openList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Called by hand after the activity is built, then the grade-subject list it leads to is
        // waited for.
        main.didSignInSuccess();
        TestSession.idleUntil(() -> !DataContainer.gradeSubjects().isEmpty(), 10000);
        GridView tiles = main.findViewById(R.id.main_module_grid);
        // performItemClick needs a row view, so the adapter builds a fresh one for position 1, the
        // exercise tile.
        tiles.performItemClick(tiles.getAdapter().getView(1, null, tiles), 1, 1);
        // Robolectric does not launch the started activity, so its intent is captured and built
        // here.
        Intent tile = shadowOf(main).getNextStartedActivity();
        assertEquals(ExerciseRootActivity.class.getName(), tile.getComponent().getClassName());
        ExerciseRootActivity list = Robolectric.buildActivity(ExerciseRootActivity.class, tile).setup().get();
        // Position 0 is the selection header, so more than one item means at least one paper card
        // has loaded.
        TestSession.idleUntil(() -> cards(list).getAdapter().getItemCount() > 1, 10000);
        // Without a layout pass, findViewHolderForAdapterPosition finds no holders, and card would
        // fail.
        layout(list);
        return list;
    }

    static RecyclerView cards(ExerciseRootActivity list) {
        return ((RefreshRecyclerView) list.findViewById(R.id.ex_root_recyclerView)).real();
    }

    /** The card of the i-th paper (the selection header comes first). */
    static View card(ExerciseRootActivity list, int i) {
        RecyclerView rv = cards(list);
        // The index is shifted by one past the header. A card that is not laid out yields a null
        // holder, which throws here.
        return rv.findViewHolderForAdapterPosition(i + 1).itemView;
    }

    /** Taps the i-th card and opens the paper it starts, waiting for its exercises and my attempts. */
    static ExamPaperActivity openPaper(int i) {
        ExerciseRootActivity list = openList();
        card(list, i).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertNotNull(intent);
        return openPaper(intent);
    }

    static ExamPaperActivity openPaper(Intent intent) {
        ExamPaperActivity paper = Robolectric.buildActivity(ExamPaperActivity.class, intent).setup().get();
        // The main looper clock moves on by 300 ms so that delayed posts run. The test then waits
        // until the attempt-count text is filled, which shows the paper's data has arrived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        TestSession.idleUntil(() -> text(paper, R.id.ex_paper_pre_ans_count).length() > 0, 10000);
        layout(paper);
        return paper;
    }

    /** Taps "开始答题" and lays the first page out. */
    static void start(ExamPaperActivity paper) {
        click(paper.findViewById(R.id.ex_paper_pre_start_ans_btn));
        layout(paper);
    }

    static void next(ExamPaperActivity paper) {
        click(paper.findViewById(R.id.exam_paper_next_ex_btn));
        layout(paper);
    }

    /** The root view of the exercise page on screen. */
    static View page(Activity a) {
        // Uses the platform fragment manager and returns the first added, visible fragment whose
        // view holds an exercise type label. Hidden pages are skipped, so after next only the new
        // page matches.
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden() && f.getView() != null && f.getView().findViewById(R.id.exercise_page_type_textview) != null) {
                return f.getView();
            }
        }
        // No page on screen gives null, and callers such as choose then throw.
        return null;
    }

    /** Taps the option labelled letter ("A", "B", ...) on the page on screen. */
    static void choose(ExamPaperActivity paper, String letter) {
        // Finds the option by its visible letter through TestSession.withText inside the page's
        // choice view.
        click(withText(page(paper).findViewById(R.id.exercise_page_choiceoptionview), letter));
    }

    static void layout(Activity a) {
        TestSession.layout(a.getWindow().getDecorView());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View v) {
        assertNotNull(v);
        // Idling after the click runs the work the click posted to the main looper before the
        // caller checks anything.
        v.performClick();
        idle();
    }

    static String text(Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    static View withText(View root, String t) {
        return TestSession.withText(root, t);
    }

    /** Title of the sweet dialog on top. */
    static String dialogTitle() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives null when no dialog has been shown. The title view id comes from the SweetAlert
        // library's layout.
        return d == null ? null : String.valueOf(((TextView) d.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText());
    }

    static void confirmDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        click(d.findViewById(cn.pedant.SweetAlert.R.id.confirm_button));
    }

    /** Hands in answers the way ExamPaperActivity does (setup for the history screens). */
    static void submit(String publishGid, String dataJson, int spendTime) {
        RequestParams params = new RequestParams();
        params.add("testpaper_gid", PAPER);
        params.add("user_gid", DataContainer.accountGid());
        params.add("class_gid", DataContainer.zcClassGid());
        params.put("spend_time", spendTime);
        // A null publishGid leaves the publish_gid field out altogether.
        if (publishGid != null) {
            params.put("publish_gid", publishGid);
        }
        params.add("data", dataJson);
        // A one-element array lets the anonymous handler set a flag that the wait lambda can read.
        final boolean[] done = new boolean[1];
        ZCRestClient.zcPost("Testpaper/SubmitAnswer", params, new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement json, Gson gson) {
                done[0] = true;
            }

            @Override
            public void onFailed(int status, int code, String msg) {
                // A failed request stops the test with the server's message rather than waiting
                // out the timeout.
                throw new AssertionError("submit: " + msg);
            }
        });
        TestSession.idleUntil(() -> done[0], 10000);
    }

    /** My answer records of the paper as the server keeps them, newest first. */
    static JsonArray history() {
        RequestParams params = new RequestParams();
        params.add("testpaper_gid", PAPER);
        params.add("user_gid", DataContainer.accountGid());
        final JsonArray[] out = new JsonArray[1];
        ZCRestClient.zcGet("Testpaper/GetAnswerHistory", params, new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement json, Gson gson) {
                // The reply is taken as an array of records; ExerciseRulesTest reads record 0 as
                // the newest.
                out[0] = json.getAsJsonArray();
            }

            @Override
            public void onFailed(int status, int code, String msg) {
                throw new AssertionError("history: " + msg);
            }
        });
        TestSession.idleUntil(() -> out[0] != null, 10000);
        return out[0];
    }
}
