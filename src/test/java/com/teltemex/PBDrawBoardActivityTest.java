/*
 * Opens the server's board titled 三角形 in PBDrawBoardActivity with the extras a tap in my boards
 * sends. The test waits for the download and unzip into the pb folder under the board's gid, then
 * past the page-load delay. It checks that the progress bar is gone, that the first page has no
 * attachments, and that next moves to page two, whose text attachment is read back. It finally
 * checks that the close menu hides save for a board opened with can_saved false.
 */
package com.teltemex;

import static com.teltemex.Boards.idle;
import static com.teltemex.Boards.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zc.paintboard.PBPageFragment;
import com.zc.paintboard.attach.PBAttachTextView;
import com.zc.paintboard.data.PBPaintInfo;
import com.zc.paintboard.utils.PBFolderManager;
import com.zc.szoomclass.R;
import com.zc.szoomclass.testsupport.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** A saved board opened from my boards (extras paint_info, can_saved=false). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-xhdpi")
public class PBDrawBoardActivityTest {

    @Test
    public void downloadsUnzipsAndShowsThePages() {
        TestSession.startServer();
        TestSession.signIn("stu01", "123456");
        // The board comes from the server's listing, so it carries the gid and zip path the
        // activity downloads.
        PBPaintInfo board = Boards.board(Boards.myBoards(), "三角形");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PBDrawBoardActivity.class);
        intent.putExtra("paint_info", board);
        intent.putExtra("can_saved", false);
        PBDrawBoardActivity a = Robolectric.buildActivity(PBDrawBoardActivity.class, intent).setup().get();
        View progress = a.findViewById(R.id.pb_draw_board_progress_bar);
        File folder = new File(PBFolderManager.pbFolderPath(a), board.gid);
        // The info file inside <pb>/<gid> exists only once the archive is unzipped; the test waits
        // up to 15000 ms.
        TestSession.idleUntil(() -> new File(folder, "info").isFile(), 15000);
        Boards.idleDelayed();
        // The progress bar is gone once loading has finished.
        assertEquals(View.GONE, progress.getVisibility());
        TextView pageNumber = a.findViewById(R.id.pb_tools_page_number);
        // The counter shows 1/2: a loaded board opens on its first of two pages.
        assertEquals("1/2", pageNumber.getText().toString());
        PBPageFragment first = CreateBoardActivityTest.page(a);
        assertEquals(0, first.attachContainerView.attachViewList.size());

        // Page two already exists, so next moves to it instead of adding a page, and the counter
        // becomes 2/2.
        a.findViewById(R.id.pb_tools_next_page).performClick();
        Boards.idleDelayed();
        assertEquals("2/2", pageNumber.getText().toString());
        PBPageFragment second = CreateBoardActivityTest.page(a);
        assertTrue(second != first);
        PBAttachTextView text = (PBAttachTextView) second.attachContainerView.attachViewList.get(0);
        assertEquals("三角形内角和 180°", text.editText.getText().toString());

        // Opened from the list the board is read-only: the close menu offers no save.
        a.findViewById(R.id.pb_tools_close).performClick();
        // With can_saved false the save option is gone.
        assertEquals(View.GONE, popup().findViewById(R.id.pb_close_option_save).getVisibility());
        idle();
    }
}
