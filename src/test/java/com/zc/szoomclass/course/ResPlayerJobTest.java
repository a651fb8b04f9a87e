/*
 * The room opens on the first resource of the first task, a text resource. Zoom must start
 * ResPlayerActivity with that resource. The test builds the activity, turns on the pen, and
 * shares. A RESULT_OK is then fed back from the share screen, which must show a toast and finish
 * the player.
 */
package com.zc.szoomclass.course;

import com.zc.szoomclass.testsupport.TestSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zc.szoomclass.DataManager.DataModel.Resource;
import com.zc.szoomclass.Enum.EResShareCategory;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Room.CRoomActivity;
import com.zc.szoomclass.UI.Course.Share.CResShareActivity;
import com.zc.szoomclass.UI.ResPlayer.ResPlayerActivity;
import com.zc.szoomclass.UI.ResPlayer.TextPlayerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The zoom button opens the resource full screen; the pen draws over it and "share" sends the capture. */
@RunWith(RobolectricTestRunner.class)
public class ResPlayerJobTest {

    @Test
    public void zoomOpensFullScreenAndSharesTheDrawing() {
        CRoomActivity room = CourseFlow.openCourse("有理数的认识");
        // Nothing else is selected, so zoom carries the text resource res-text.
        room.findViewById(R.id.task_res_zoom_btn).performClick();
        Intent intent = TestSession.nextStarted(room, ResPlayerActivity.class);
        assertEquals("res-text", ((Resource) intent.getParcelableExtra("res")).gid);

        ResPlayerActivity player = Robolectric.buildActivity(ResPlayerActivity.class, intent).setup().get();
        // Lets the player's fragment commit before its content is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("预习提示", CourseFlow.text(player, R.id.res_player_title));
        assertTrue(player.getFragmentManager().findFragmentById(R.id.res_player_content_layout) instanceof TextPlayerFragment);

        // The pen button shows both the drawing page and its tool bar.
        player.findViewById(R.id.res_player_pen_btn).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.res_player_draw_page_layout).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.res_player_draw_tool_layout).getVisibility());

        // Share saves a capture to a file and passes its path as img_path, with the Image share
        // category.
        player.findViewById(R.id.res_player_draw_share_btn).performClick();
        Intent share = TestSession.nextStarted(player, CResShareActivity.class);
        assertEquals(EResShareCategory.Image.getValue(), share.getIntExtra("share_res_category", -1));
        assertTrue(new File(share.getStringExtra("img_path")).exists());

        // receiveResult delivers RESULT_OK for the share intent as if the share screen had
        // returned.
        shadowOf(player).receiveResult(share, Activity.RESULT_OK, null);
        assertEquals("分享成功了！请到分享圈即可看到", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }
}
