/*
 * Opens the paint-board resource of task row 1 and checks its card title. Tapping open must start
 * PBDrawBoardActivity with the board's gid and saving off. The test then builds that activity,
 * waits for its page fragment, and checks that its tools fragment also has saving disabled.
 */
package com.zc.szoomclass.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.teltemex.PBDrawBoardActivity;
import com.zc.paintboard.PBPageFragment;
import com.zc.paintboard.PBToolsFragment;
import com.zc.paintboard.data.PBPaintInfo;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Room.CRoomActivity;
import com.zc.szoomclass.UI.ResPlayer.PaintBoardFragment;
import com.zc.szoomclass.testsupport.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A paint-board resource shows its card; "open" shows the board without saving. */
@RunWith(RobolectricTestRunner.class)
public class PaintBoardJobTest {

    @Test
    public void paintBoardResourceOpensReadOnly() {
        CRoomActivity room = CourseFlow.openCourse("有理数的认识");
        CourseFlow.selectTask(room, 1);
        CourseFlow.selectResource(room, 5);
        CourseFlow.waitForPlayer(room, PaintBoardFragment.class);
        assertEquals("我的数轴", CourseFlow.playerText(room, R.id.player_paint_board_text));

        CourseFlow.playerView(room, R.id.player_paint_board_open_btn).performClick();
        Intent intent = TestSession.nextStarted(room, PBDrawBoardActivity.class);
        assertEquals("pb-0001", ((PBPaintInfo) intent.getParcelableExtra("paint_info")).gid);
        // The default of true means the assertion passes only when can_saved is present and false.
        assertFalse(intent.getBooleanExtra("can_saved", true));

        PBDrawBoardActivity board = Robolectric.buildActivity(PBDrawBoardActivity.class, intent).setup().get();
        // The page fragment is attached after setup, so the test waits for it before reading the
        // tools fragment.
        TestSession.idleUntil(() -> board.getFragmentManager().findFragmentById(R.id.pb_draw_board_page_content) instanceof PBPageFragment, CourseFlow.WAIT);
        assertFalse(((PBToolsFragment) board.getFragmentManager().findFragmentById(R.id.pb_draw_board_tools)).canSaved);
    }
}
