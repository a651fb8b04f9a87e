/*
 * Runs the resource player with a text resource on a large landscape xhdpi configuration and
 * exercises its drawing overlay. The pen button shows the page and tool layouts. Strokes sent to
 * the page's paint view are recorded with the tool picked on the toolbar, and the text tool adds
 * an attachment. The share popup's album option ends in a success dialog, and close hides both
 * layouts again. The test reaches the page through the fragment manager and reads its paint view
 * and attachment container directly.
 */
package com.zc.paintboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.zc.paintboard.data.PBConstDef;
import com.zc.szoomclass.DataManager.DataModel.Resource;
import com.zc.szoomclass.Enum.EResourceType;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.ResPlayer.ResPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The resource player's drawing: the pen of ResPlayerActivity lays PBSPToolsFragment and a PBPageFragment over the resource. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-xhdpi")
public class PBSPToolsFragmentTest {

    /**
     * Runs every pending main-looper task; it is called after clicks that post work.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Events go through dispatchTouchEvent rather than onTouchEvent, so any touch listener set on
     * the view sees them first.
     */
    private static void stroke(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void penOverlaysADrawingPageWithItsToolsAndSavesItToTheAlbum() {
        Resource res = new Resource();
        res.gid = "res-text";
        res.title = "课文";
        res.type = EResourceType.Text;
        res.text = "床前明月光";
        // The resource travels in the "res" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResPlayerActivity.class).putExtra("res", res);
        ResPlayerActivity a = Robolectric.buildActivity(ResPlayerActivity.class, intent).setup().get();
        idle();
        View page = a.findViewById(R.id.res_player_draw_page_layout);
        View tools = a.findViewById(R.id.res_player_draw_tool_layout);
        // The overlay stays hidden until the pen is tapped.
        assertEquals(View.GONE, page.getVisibility());

        a.findViewById(R.id.res_player_pen_btn).performClick();
        idle();
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.VISIBLE, tools.getVisibility());
        PBPageFragment drawPage = (PBPageFragment) a.getFragmentManager().findFragmentById(R.id.res_player_draw_page);
        // The page's paper is hidden, so the resource shows under the drawing.
        assertEquals(View.GONE, drawPage.paintBgImgView.getVisibility());

        stroke(drawPage.paintView, 100, 100, 400, 300);
        a.findViewById(R.id.pb_sp_tools_eraser).performClick();
        // This stroke follows the eraser tap, so the record list holds a pen stroke and then an
        // eraser stroke.
        stroke(drawPage.paintView, 120, 120, 380, 280);
        assertEquals(2, drawPage.paintView.curSketchData.strokeRecordList.size());
        assertEquals(PBConstDef.STROKE_TYPE_ERASER, drawPage.paintView.curSketchData.strokeRecordList.get(1).type);

        a.findViewById(R.id.pb_sp_tools_text).performClick();
        // One tap on the text tool places exactly one attachment.
        assertEquals(1, drawPage.attachContainerView.attachViewList.size());

        a.findViewById(R.id.pb_sp_tools_share).performClick();
        idle();
        // The share menu is a PopupWindow, not a dialog, so it is fetched through the application
        // shadow's latest popup.
        PopupWindow share = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        share.getContentView().findViewById(R.id.pb_share_option_save_album).performClick();
        idle();
        cn.pedant.SweetAlert.SweetAlertDialog saved = (cn.pedant.SweetAlert.SweetAlertDialog) ShadowDialog.getLatestDialog();
        // Success is read from the title of the latest SweetAlert dialog.
        assertEquals("保存到相册成功!", saved.getTitleText());

        a.findViewById(R.id.pb_sp_tools_close).performClick();
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(View.GONE, tools.getVisibility());
    }
}
