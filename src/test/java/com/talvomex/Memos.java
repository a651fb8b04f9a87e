/*
 * Helpers that drive the memo screen through its views, the way a user would. host() builds a bare
 * activity with a TextMemoMainFragment added to a fresh FrameLayout, and list() and row() read
 * that screen's RecyclerView. write() taps create, fills the input and taps done, and shown()
 * reads every row's content text back. confirm() answers the latest SweetAlert dialog, so call it
 * only after a tap has opened one. file() points at textmemo.txt in the doc folder, which the
 * tests parse directly.
 */
package com.talvomex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zc.szoomclass.DataManager.Manager.FileFolderManager;
import com.zc.szoomclass.R;
import com.zc.szoomclass.tools.Ui;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Drives the memo screens as the user does. */
final class Memos {
    private Memos() {
    }

    /**
     * The result is null when the activity is not showing the memo screen, and the other helpers
     * would then fail with a NullPointerException.
     */
    static RecyclerView list(Activity a) {
        return a.findViewById(R.id.text_memo_recycler);
    }

    /** "+", types the text, saves. */
    static void write(Activity a, String text) {
        a.findViewById(R.id.text_memo_create_btn).performClick();
        Ui.layout(a);
        ((EditText) a.findViewById(R.id.text_memo_input_edit)).setText(text);
        a.findViewById(R.id.text_memo_input_done_btn).performClick();
        Ui.layout(a);
    }

    /** The memo texts the list shows, top to bottom. */
    static String shown(Activity a) {
        RecyclerView rv = list(a);
        StringBuilder sb = new StringBuilder();
        // The loop bound comes from the adapter's item count, so every memo is read through
        // Ui.row; with no memos the loop never runs and the result is "".
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // The separator goes only before the second and later items, so memos B then A give
            // "B|A" with no trailing bar.
            if (i > 0) {
                sb.append('|');
            }
            sb.append(Ui.text(Ui.row(a, rv, i), R.id.text_memo_item_content));
        }
        return sb.toString();
    }

    static View row(Activity a, int position) {
        return Ui.row(a, list(a), position);
    }

    /** Confirms the sweet dialog on top, checking its question. */
    static void confirm(String question) {
        // This is null when no dialog has been shown, and the next line then fails with a
        // NullPointerException.
        Dialog d = ShadowDialog.getLatestDialog();
        // The title's CharSequence is turned into a String, so the check compares text and not
        // object identity.
        assertEquals(question, String.valueOf(((TextView) d.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText()));
        d.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Ui.idle();
    }

    /** A bare activity showing the memo screen (TextMemoMainFragment), as CTextMemoFragment hosts it. */
    static Activity host() {
        Activity a = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        android.widget.FrameLayout root = new android.widget.FrameLayout(a);
        // The generated id gives the fragment transaction a container it can target.
        root.setId(View.generateViewId());
        a.setContentView(root);
        // The platform FragmentManager is used here, so TextMemoMainFragment must be an
        // android.app.Fragment.
        a.getFragmentManager().beginTransaction().add(root.getId(), new TextMemoMainFragment()).commit();
        Ui.layout(a);
        return a;
    }

    static File file(Activity a) {
        // The rules test reads this file as a JSON array of TextMemo.
        return new File(FileFolderManager.docFolderPath(a), "textmemo.txt");
    }
}
