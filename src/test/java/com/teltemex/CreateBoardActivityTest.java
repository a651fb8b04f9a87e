/*
 * Tests CreateBoardActivity from opening to upload and also serves other classes through open(),
 * page(), addWebImage() and saveAs(). Those helpers expect a signed-in session, which @Before
 * gives only to this class's own test. The test draws a pen stroke and a line stroke and undoes
 * and redoes one, adds a text and a web image as attachments, and checks that a stroke is then
 * ignored. It adds a second page, saves a page to the album and into the share window, then saves
 * the board twice, checking the server's listing and that the second save leaves the attachment
 * count unchanged.
 */
package com.teltemex;

import static com.teltemex.Boards.idle;
import static com.teltemex.Boards.popup;
import static com.teltemex.Boards.stroke;
import static com.teltemex.Boards.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zc.kmkit.file.KMFolderManager;
import com.zc.kmkit.util.KMString;
import com.zc.kmkit.webview.KMWebActivity;
import com.zc.paintboard.PBPageFragment;
import com.zc.paintboard.attach.PBAttachImageView;
import com.zc.paintboard.attach.PBAttachTextView;
import com.zc.paintboard.data.PBConstDef;
import com.zc.paintboard.data.PBPaintInfo;
import com.zc.paintboard.data.PagesRoot;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Share.CResShareActivity;
import com.zc.szoomclass.testsupport.TestSession;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** A new multi-page board drawn with the tools and uploaded (PaintBoardRootFragment's "新建画板"). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-xhdpi")
public class CreateBoardActivityTest {

    @Before
    public void signIn() {
        // Each test here gets a fresh server and a signed-in user before it runs.
        TestSession.startServer();
        TestSession.signIn("stu01", "123456");
    }

    static CreateBoardActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateBoardActivity.class);
        // can_saved true is what makes the close menu's save visible, which saveAs asserts.
        intent.putExtra("can_saved", true);
        CreateBoardActivity a = Robolectric.buildActivity(CreateBoardActivity.class, intent).setup().get();
        idle();
        return a;
    }

    /** The page on screen: the page fragment that is added and not hidden. */
    static PBPageFragment page(Activity a) {
        // The first added PBPageFragment that is not hidden is returned, since only the page on
        // screen is left unhidden.
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (f instanceof PBPageFragment && !f.isHidden()) return (PBPageFragment) f;
        }
        // The test fails if every page fragment is hidden or none is added.
        throw new AssertionError("no page shown");
    }

    /** As KMWebActivity returns a crop: the image menu's web option, then RESULT_OK with crop_img_path. */
    static void addWebImage(Activity a, int w, int h) throws Exception {
        a.findViewById(R.id.pb_tools_image).performClick();
        popup().findViewById(R.id.pb_img_option_web_btn).performClick();
        // This is the activity started for a result by the web option, and the checks below
        // confirm its class and request code.
        ShadowActivity.IntentForResult web = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(KMWebActivity.class.getName(), web.intent.getComponent().getClassName());
        assertEquals(3, web.requestCode);
        // The crop file name carries the size, for example crop-400x300.jpg, and it is written to
        // the tmp folder.
        File crop = new File(KMFolderManager.tmpFolderPath(a), "crop-" + w + "x" + h + ".jpg");
        try (FileOutputStream out = new FileOutputStream(crop)) {
            // A blank bitmap of the asked size is stored as a JPEG at quality 80, so the result
            // points to a real image file.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // The crop path is fed back as RESULT_OK, as if KMWebActivity had finished.
        shadowOf(a).receiveResult(web.intent, Activity.RESULT_OK, new Intent().putExtra("crop_img_path", crop.getPath()));
        idle();
    }

    /** The close menu's save, the "命名标题" dialog with this title, then the upload's toast. */
    static void saveAs(Activity a, String title) {
        a.findViewById(R.id.pb_tools_close).performClick();
        View save = popup().findViewById(R.id.pb_close_option_save);
        // Saving requires the save option to be visible, which holds only when the board was
        // opened with can_saved true.
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(title);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A failed upload never shows this toast, so the wait times out after 15000 ms.
        TestSession.idleUntil(() -> "文件上传成功!".equals(ShadowToast.getTextOfLatestToast()), 15000);
    }

    @Test
    public void drawsWithTheToolsOnTwoPagesAndUploadsTheBoard() throws Exception {
        CreateBoardActivity a = open();
        PBPageFragment p1 = page(a);
        TextView pageNumber = a.findViewById(R.id.pb_tools_page_number);
        // A new board starts on page 1 of 1.
        assertEquals("1/1", pageNumber.getText().toString());

        // The default pen makes record 0 here.
        stroke(p1.paintView, 100, 100, 300, 300);
        // The pen is selected: a second tap opens the pen types, 直线 draws lines.
        a.findViewById(R.id.pb_tools_pen).performClick();
        tapRow(popup(), R.id.pb_pen_type_recycler, 1);
        stroke(p1.paintView, 400, 100, 600, 300);
        // The second stroke, at index 1, has the line type chosen from the pen popup.
        assertEquals(PBConstDef.STROKE_TYPE_LINE, p1.paintView.curSketchData.strokeRecordList.get(1).type);
        // Undo moves the last record into the redo list, leaving 1 record and 1 redo, and redo
        // brings the count back to 2.
        a.findViewById(R.id.pb_tools_undo).performClick();
        assertEquals(1, p1.paintView.curSketchData.strokeRecordList.size());
        assertEquals(1, p1.paintView.curSketchData.strokeRedoList.size());
        a.findViewById(R.id.pb_tools_redo).performClick();
        assertEquals(2, p1.paintView.curSketchData.strokeRecordList.size());

        // Text and a web image come in as attachments and switch to hand mode.
        a.findViewById(R.id.pb_tools_text).performClick();
        ((PBAttachTextView) p1.attachContainerView.attachViewList.get(0)).editText.setText("你好");
        addWebImage(a, 400, 300);
        // The text is at index 0 and the image at index 1.
        assertEquals(2, p1.attachContainerView.attachViewList.size());
        assertTrue(p1.attachContainerView.attachViewList.get(1) instanceof PBAttachImageView);
        stroke(p1.paintView, 10, 10, 20, 20); // hand mode: no stroke
        assertEquals(2, p1.paintView.curSketchData.strokeRecordList.size());

        // Next on the last page adds a page.
        a.findViewById(R.id.pb_tools_next_page).performClick();
        idle();
        // The counter now reads 2/2, and page() returns a different fragment.
        assertEquals("2/2", pageNumber.getText().toString());
        PBPageFragment p2 = page(a);
        assertTrue(p2 != p1);
        stroke(p2.paintView, 50, 50, 250, 80);
        assertEquals(1, p2.paintView.curSketchData.strokeRecordList.size());

        // The share menu: the page to the album, or into the share window.
        a.findViewById(R.id.pb_tools_share).performClick();
        popup().findViewById(R.id.pb_share_option_save_album).performClick();
        idle();
        // Saving to the album reports through a SweetAlert dialog whose title is checked.
        assertEquals("保存到相册成功!", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());
        // Clearing the started-activity queue makes the next lookup return the share window and
        // not an earlier start.
        shadowOf(a).clearNextStartedActivities();
        a.findViewById(R.id.pb_tools_share).performClick();
        popup().findViewById(R.id.pb_share_option_share_current_page).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(CResShareActivity.class.getName(), share.getComponent().getClassName());
        // The share intent carries the path of a page image that exists on disk.
        assertTrue(new File(share.getStringExtra("img_path")).isFile());

        saveAs(a, "我的新画板");
        PBPaintInfo board = Boards.board(Boards.myBoards(), "我的新画板");
        // After the upload, the server's entry for the board has a zip path and a cover URL.
        assertNotNull(board.zipPath);
        assertNotNull(board.coverUrl);

        // Saved once more, each attachment is written once.
        saveAs(a, "我的新画板2");
        PagesRoot saved = new Gson().fromJson(KMString.readFile(KMFolderManager.boardFolderPath(false, a) + File.separator + "info"), PagesRoot.class);
        // Page one still has exactly its two attachments after the second save.
        assertEquals(2, saved.pages.get(0).attachList.size());
    }
}
