/*
 * Round trip of a board archive. The test builds a board in CreateBoardActivity: page one has
 * graph paper, a stroke, a web image that is dragged and turned, and a text; page two has a
 * blackboard. It saves and uploads the board, finds it in the server's list by title, and opens it
 * in PBDrawBoardActivity the way a tap in my boards does. It then parses the unzipped info file as
 * PagesRoot and checks the pages, the paper types, the drawing files, and the attachment geometry
 * in dp. Finally it checks that the page shown again has those values back in px.
 */
package com.teltemex;

import static com.teltemex.Boards.idle;
import static com.teltemex.Boards.popup;
import static com.teltemex.Boards.stroke;
import static com.teltemex.Boards.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.zc.kmkit.util.KMDisplayUtil;
import com.zc.paintboard.PBPageFragment;
import com.zc.paintboard.attach.PBAttachImageView;
import com.zc.paintboard.attach.PBAttachTextView;
import com.zc.paintboard.data.EPBAttachType;
import com.zc.paintboard.data.EPBBgType;
import com.zc.paintboard.data.PBPaintAttach2;
import com.zc.paintboard.data.PBPaintInfo;
import com.zc.paintboard.data.PagesRoot;
import com.zc.kmkit.util.KMString;
import com.zc.paintboard.utils.PBFolderManager;
import com.zc.szoomclass.R;
import com.zc.szoomclass.testsupport.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The board archive CreateBoardActivity writes (info + drawings + images, attachment geometry
 * converted from px to dp) and PBDrawBoardActivity reads back (dp to px).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-xhdpi")
public class BoardArchiveTest {

    /**
     * px2dp returns an int, so every expected value built with it is a whole dp, and the asserts
     * compare the saved floats with a delta of 0.
     */
    private static int dp(Activity a, float px) {
        return KMDisplayUtil.px2dp(a, px);
    }

    @Test
    public void archiveKeepsPagesPaperAndAttachmentGeometry() throws Exception {
        // This class has no @Before, so it starts the server and signs in itself before using
        // CreateBoardActivityTest.open().
        TestSession.startServer();
        TestSession.signIn("stu01", "123456");
        CreateBoardActivity a = CreateBoardActivityTest.open();
        PBPageFragment p1 = CreateBoardActivityTest.page(a);
        a.findViewById(R.id.pb_tools_bg_image).performClick();
        tapRow(popup(), R.id.pb_bg_img_list_recycler, 2); // 方格纸 Graph
        stroke(p1.paintView, 100, 100, 300, 300);

        CreateBoardActivityTest.addWebImage(a, 400, 300);
        // The image is the first attachment added to page one, so it sits at index 0.
        PBAttachImageView img = (PBAttachImageView) p1.attachContainerView.attachViewList.get(0);
        idle();
        // A one-finger drag moves the image by the finger's way; the panel turns it by 90°.
        long t = SystemClock.uptimeMillis();
        // All three events share down time t, and the finger goes from (10,10) to (61,41), a move
        // of 51 px in x and 31 px in y.
        img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        img.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 61, 41, 0));
        img.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 61, 41, 0));
        // Both widths are ints, so the halving floors. For example, a 1000 px container and a 401
        // px image start the image at 299, and after the drag it is at 350.
        float tx = (p1.attachContainerView.getWidth() - img.getWidth()) / 2 + 51;
        assertEquals(tx, img.getTranslationX(), 0.01f);
        // One tap on the rotate button is what later shows up as rotate -90 in the archive and as
        // rotation -90 once loaded.
        p1.attachContainerView.findViewById(R.id.pb_attach_image_operate_rotate90).performClick();

        a.findViewById(R.id.pb_tools_text).performClick();
        idle();
        // The text is added after the image, so it is at index 1.
        PBAttachTextView text = (PBAttachTextView) p1.attachContainerView.attachViewList.get(1);
        text.editText.setText("第一页");
        // The screen draws the page, as a device does with each frame (a text's paint gets its colour then).
        Boards.drawFrame(a);

        // On the last page, next adds a second page, and the background set just after applies to
        // that page.
        a.findViewById(R.id.pb_tools_next_page).performClick();
        idle();
        a.findViewById(R.id.pb_tools_bg_image).performClick();
        tapRow(popup(), R.id.pb_bg_img_list_recycler, 1); // 黑板 BlackBoard

        // saveAs returns only after the upload's success toast, so the board is on the server
        // before it is listed.
        CreateBoardActivityTest.saveAs(a, "存档");

        // Read back as a tap in my boards opens it: download, unzip to <pb>/<gid>, read info.
        PBPaintInfo board = Boards.board(Boards.myBoards(), "存档");
        // These are the extras a tap in my boards sends: the board as paint_info, and can_saved
        // set to false.
        Intent intent = new Intent(a, PBDrawBoardActivity.class);
        intent.putExtra("paint_info", board);
        intent.putExtra("can_saved", false);
        PBDrawBoardActivity shown = Robolectric.buildActivity(PBDrawBoardActivity.class, intent).setup().get();
        File info = new File(PBFolderManager.pbFolderPath(shown) + File.separator + board.gid, "info");
        // The info file appears only after the download and unzip into <pb>/<gid>; the test waits
        // up to 15000 ms for it.
        TestSession.idleUntil(info::isFile, 15000);
        // The wait runs past the page-load delay so that the pages are built before they are
        // inspected.
        Boards.idleDelayed();

        PagesRoot root = new Gson().fromJson(KMString.readFile(info.getPath()), PagesRoot.class);
        // The archive records "Android" as its device.
        assertEquals("Android", root.device);
        assertEquals(2, root.pages.size());
        // The paper types follow the rows tapped: row 2 gave Graph on page one and row 1 gave
        // BlackBoard on page two.
        assertEquals(EPBBgType.Graph.getValue(), root.pages.get(0).bgImgType);
        assertEquals(EPBBgType.BlackBoard.getValue(), root.pages.get(1).bgImgType);
        // Drawing image names are relative to the folder that holds info.
        assertTrue(new File(info.getParentFile(), root.pages.get(0).drawImgName).isFile());
        assertTrue(new File(info.getParentFile(), root.pages.get(1).drawImgName).isFile());

        PBPaintAttach2 savedImg = root.pages.get(0).attachList.get(0);
        assertEquals(EPBAttachType.Image.getValue(), savedImg.attachType);
        assertTrue(new File(info.getParentFile(), savedImg.imgName).isFile());
        assertEquals(dp(a, img.getWidth()), savedImg.width, 0f);
        assertEquals(dp(a, img.getHeight()), savedImg.height, 0f);
        // The expected centre is left plus half the width, with int division here, converted to
        // dp.
        assertEquals(dp(a, img.getLeft() + img.getWidth() / 2), savedImg.centerPX, 0f);
        // tx is the translation computed after the drag, converted to dp.
        assertEquals(dp(a, tx), savedImg.tx, 0f);
        assertEquals(dp(a, img.getTranslationY()), savedImg.ty, 0f);
        assertEquals(-90f, savedImg.rotate, 0f);
        assertEquals(1f, savedImg.a, 0f);

        PBPaintAttach2 savedText = root.pages.get(0).attachList.get(1);
        assertEquals(EPBAttachType.Text.getValue(), savedText.attachType);
        assertEquals("第一页", savedText.text);
        // For the text the half width uses 2f, so this centre is not floored before the
        // conversion.
        assertEquals(dp(a, text.getLeft() + text.getWidth() / 2f), savedText.centerPX, 0f);
        assertEquals(dp(a, text.getTranslationY()), savedText.ty, 0f);
        // The font size stays in px.
        assertEquals(text.editText.getTextSize(), savedText.textFontSize, 0f);

        // Loaded back, dp turn into px again.
        PBPageFragment shownPage = CreateBoardActivityTest.page(shown);
        assertEquals(2, shownPage.attachContainerView.attachViewList.size());
        View loadedImg = shownPage.attachContainerView.attachViewList.get(0);
        // Loading converts with dp2px, so the saved dp values turn back into px on the new views.
        assertEquals(KMDisplayUtil.dp2px(a, savedImg.tx), loadedImg.getTranslationX(), 0f);
        assertEquals(KMDisplayUtil.dp2px(a, savedImg.width), loadedImg.getLayoutParams().width);
        // The -90 rotation is restored as it was saved.
        assertEquals(-90f, loadedImg.getRotation(), 0f);
        PBAttachTextView loadedText = (PBAttachTextView) shownPage.attachContainerView.attachViewList.get(1);
        assertEquals("第一页", loadedText.editText.getText().toString());
        assertEquals(KMDisplayUtil.dp2px(a, savedText.ty), loadedText.getTranslationY(), 0f);
    }
}
