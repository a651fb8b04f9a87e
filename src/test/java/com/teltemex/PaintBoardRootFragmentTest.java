/*
 * Hosts PaintBoardRootFragment in a bare activity, as the workspace does for input 18, against the
 * test server. The test waits for the fragment's model list to hold the user's two boards and
 * reads their titles from the rows. A long press on the first row's delete icon removes that
 * board; the test checks the dialog message, the model list, the adapter and the server's own
 * listing. It then checks that a tap on the remaining row starts PBDrawBoardActivity read-only and
 * that the create button starts CreateBoardActivity with saving.
 */
package com.teltemex;

import static com.teltemex.Boards.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zc.paintboard.data.PBPaintInfo;
import com.zc.szoomclass.R;
import com.zc.szoomclass.testsupport.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import space.sye.z.library.RefreshRecyclerView;

/** My paint boards, as the workspace's input 18 shows them in its module area. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-xhdpi")
public class PaintBoardRootFragmentTest {

    /**
     * Measuring and laying out at a fixed 2000 by 1400 makes the RecyclerView bind its rows. A
     * position outside that area has no holder, and the call then throws a NullPointerException.
     */
    private static View row(RecyclerView rows, int position) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 2000, 1400);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.title_item)).getText().toString();
    }

    @Test
    public void listsMyBoardsDeletesOneAndOpensTheOthers() {
        TestSession.startServer();
        TestSession.signIn("stu01", "123456");
        // CWorkSpaceActivity adds the fragment to its module area for input 18.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout moduleLayout = new FrameLayout(host);
        moduleLayout.setId(View.generateViewId());
        host.setContentView(moduleLayout);
        PaintBoardRootFragment fragment = new PaintBoardRootFragment();
        // commitAllowingStateLoss is used, and the idle after it runs the pending transaction.
        host.getFragmentManager().beginTransaction().add(moduleLayout.getId(), fragment).commitAllowingStateLoss();
        idle();

        assertEquals("画板", ((TextView) host.findViewById(R.id.tv_title)).getText().toString());
        Button create = host.findViewById(R.id.createRecordBtn);
        assertEquals("新建画板", create.getText().toString());
        // The screen's RefreshRecyclerView wraps the list; real() gives the RecyclerView whose
        // rows are read.
        RecyclerView rows = ((RefreshRecyclerView) host.findViewById(R.id.screen_recycler_view)).real();
        // The test waits up to 10000 ms for the server's two boards to reach the model list.
        TestSession.idleUntil(() -> fragment.paintModelList.size() == 2, 10000);
        assertEquals("三角形", title(row(rows, 0)));
        assertEquals("我的数轴", title(row(rows, 1)));

        // Delete is a long press on the row's delete icon.
        row(rows, 0).findViewById(R.id.iv_delete).performLongClick();
        // The test waits up to 10000 ms for a dialog to be showing once the delete request is
        // done.
        TestSession.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 10000);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("已经删除掉啦", ((TextView) done.findViewById(R.id.km_custom_dialog_message)).getText().toString());
        // The model list shrinks first; the adapter count is checked only after the idle.
        assertEquals(1, fragment.paintModelList.size());
        idle();
        assertEquals(1, rows.getAdapter().getItemCount());
        View left = row(rows, 0);
        assertEquals("我的数轴", title(left));
        // The row now at position 0 has tag 0 on its delete icon.
        assertEquals(0, left.findViewById(R.id.iv_delete).getTag());
        // The server's own listing agrees: only pb-0001 is left.
        List<PBPaintInfo> onServer = Boards.myBoards();
        assertEquals(1, onServer.size());
        assertEquals("pb-0001", onServer.get(0).gid);

        // A tap opens the board read-only; 新建画板 opens the editor with saving.
        left.performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(PBDrawBoardActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("pb-0001", ((PBPaintInfo) open.getParcelableExtra("paint_info")).gid);
        // The default here is true, so a missing extra would fail this check as well.
        assertFalse(open.getBooleanExtra("can_saved", true));
        create.performClick();
        Intent created = shadowOf(host).getNextStartedActivity();
        assertEquals(CreateBoardActivity.class.getName(), created.getComponent().getClassName());
        // The default is false, so only an explicit true passes.
        assertTrue(created.getBooleanExtra("can_saved", false));
    }
}
