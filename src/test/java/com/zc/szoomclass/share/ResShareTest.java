/*
 * Robolectric tests of the share window, built straight from the extras a preview screen would
 * pass, with a name typed over the default. Each test picks a target (class, teacher, group or one
 * classmate) and confirms. confirmAndClose then waits for the result dialog and for the delayed
 * close. The server's share list is read back under a share_type code to see who got the share: 2
 * for the class, 3 for the teacher, 1 for a group and 0 for a classmate. Group and classmate
 * shares pass through a picker window whose result is handed back to the share window.
 */
package com.zc.szoomclass.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zc.szoomclass.DataManager.DataModel.SharedRes;
import com.zc.szoomclass.DataManager.Manager.FileFolderManager;
import com.zc.szoomclass.Enum.EResShareCategory;
import com.zc.szoomclass.Enum.EResourceType;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Room.CWorkSpaceActivity;
import com.zc.szoomclass.UI.Course.Share.CResShareActivity;
import com.zc.szoomclass.UI.Course.Share.CResShareGroupActivity;
import com.zc.szoomclass.UI.Course.Share.CResShareStuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * Sharing what I made to the class, the teacher, a group or one classmate. The share window
 * is opened with the extras the preview screens give it, inside the workspace of task 1.
 */
@RunWith(RobolectricTestRunner.class)
public class ResShareTest {

    static CResShareActivity shareWindow(CWorkSpaceActivity ws, EResShareCategory category, String key, String value, String name) {
        Intent intent = new Intent(ws, CResShareActivity.class)
                .putExtra("share_res_category", category.getValue())
                .putExtra(key, value);
        // setup() runs the window through create, start and resume, so its views and default name
        // exist before the name is overwritten.
        CResShareActivity share = Robolectric.buildActivity(CResShareActivity.class, intent).setup().get();
        ((EditText) share.findViewById(R.id.c_res_share_name)).setText(name);
        return share;
    }

    static String photo(CWorkSpaceActivity ws) {
        // A real JPEG is written into the app's tmp folder as img_preview.jpg, so the upload step
        // has a readable image to send.
        return Room.jpeg(new File(FileFolderManager.tmpFolderPath(ws), "img_preview.jpg")).getAbsolutePath();
    }

    /** Confirms the share, waits for 分享成功 and for the window to close with RESULT_OK. */
    static void confirmAndClose(Activity window) {
        Room.confirm();
        Room.waitDialog("分享成功");
        // Closing the window is posted with a delay after the success dialog, so the clock is
        // advanced before isFinishing is checked.
        Room.idleFor(600);
        assertTrue(window.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(window).getResultCode());
    }

    @Test
    public void imageSharedToTheClassIsUploadedThenShared() {
        // The workspace is entered for the signed-in session and as the context of the intent; the
        // share window is a separate activity.
        CWorkSpaceActivity ws = Room.enter(Room.TASK_SHARES, Room.FLAG_SHARE);
        Intent intent = new Intent(ws, CResShareActivity.class)
                .putExtra("share_res_category", EResShareCategory.Image.getValue())
                .putExtra("img_path", photo(ws));
        CResShareActivity share = Robolectric.buildActivity(CResShareActivity.class, intent).setup().get();
        assertEquals("分享-笔迹", ((TextView) share.findViewById(R.id.c_res_share_title)).getText().toString());
        EditText name = share.findViewById(R.id.c_res_share_name);
        // The default name joins the signed-in student's name with the category label, here 张小明 -
        // 笔迹.
        assertEquals("张小明 - 笔迹", name.getText().toString());
        name.setText("我画的数轴");

        share.findViewById(R.id.c_res_share_class).performClick();
        // A target tap first asks for confirmation; nothing is sent until confirmAndClose presses
        // confirm.
        assertEquals("确定分享?", Room.dialogTitle());
        confirmAndClose(share);

        // The class share is found by classmate stu-0002 under code 2, which proves it reached
        // others in the class.
        SharedRes shared = Room.titled(Room.serverShares("stu-0002", 2, null), "我画的数轴");
        assertNotNull(shared);
        assertEquals(EResourceType.ShareSubmitFile, shared.res.type);
        // An image is uploaded first and shared as a submitted file, so the stored resource points
        // at a file.
        assertNotNull(shared.res.fileForRes());
    }

    @Test
    public void textMemoSharedToTheTeacherOnlyReachesTheTeacher() {
        CWorkSpaceActivity ws = Room.enter(Room.TASK_SHARES, Room.FLAG_SHARE);
        // A text memo carries its text under the text extra instead of a file path.
        CResShareActivity share = shareWindow(ws, EResShareCategory.TextMemo, "text", "负数比零小", "我的笔记");
        assertEquals("分享-笔记", ((TextView) share.findViewById(R.id.c_res_share_title)).getText().toString());

        share.findViewById(R.id.c_res_share_tea).performClick();
        confirmAndClose(share);

        SharedRes shared = Room.titled(Room.serverShares("stu-0001", 3, null), "我的笔记");
        assertEquals(EResourceType.Text, shared.res.type);
        assertEquals("负数比零小", shared.res.text);
        // Listing as classmate stu-0002 under code -1 does not find it, so the memo stayed with
        // the teacher.
        assertNull(Room.titled(Room.serverShares("stu-0002", -1, null), "我的笔记"));
    }

    @Test
    public void sharedToAGroupPickedInTheGroupWindow() {
        CWorkSpaceActivity ws = Room.enter(Room.TASK_SHARES, Room.FLAG_SHARE);
        CResShareActivity share = shareWindow(ws, EResShareCategory.Image, "img_path", photo(ws), "小组作品");
        share.findViewById(R.id.c_res_share_group).performClick();
        // The group button starts the group picker for a result instead of sharing straight away.
        ShadowActivity.IntentForResult open = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(CResShareGroupActivity.class.getName(), open.intent.getComponent().getClassName());

        // The picker is built from the very intent the share window started, so it receives the
        // same extras.
        CResShareGroupActivity groups = Robolectric.buildActivity(CResShareGroupActivity.class, open.intent).setup().get();
        Room.layout(groups);
        RecyclerView list = groups.findViewById(R.id.c_res_share_group_recycler);
        // Its first row is a header naming task 2.
        assertTrue(Room.contains(Room.row(list, 0), "任务 2"));
        Room.rowWith(list, "第一组").performClick();
        assertEquals("分享到 第一组", String.valueOf(((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText()));
        confirmAndClose(groups);
        // The picker's RESULT_OK is fed back to the share window by hand, and the window finishes
        // on it.
        shadowOf(share).receiveResult(open.intent, Activity.RESULT_OK, null);
        assertTrue(share.isFinishing());

        assertNotNull(Room.titled(Room.serverShares("stu-0001", 1, "grp-0001"), "小组作品"));
        // Only grp-0001 lists the share; grp-0002 does not.
        assertNull(Room.titled(Room.serverShares("stu-0001", 1, "grp-0002"), "小组作品"));
    }

    @Test
    public void sharedToOneClassmatePickedInTheClassmateWindow() {
        CWorkSpaceActivity ws = Room.enter(Room.TASK_SHARES, Room.FLAG_SHARE);
        CResShareActivity share = shareWindow(ws, EResShareCategory.Image, "img_path", photo(ws), "给你看看");
        share.findViewById(R.id.c_res_share_stu).performClick();
        ShadowActivity.IntentForResult open = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(CResShareStuActivity.class.getName(), open.intent.getComponent().getClassName());

        CResShareStuActivity classmates = Robolectric.buildActivity(CResShareStuActivity.class, open.intent).setup().get();
        Room.layout(classmates);
        RecyclerView list = classmates.findViewById(R.id.c_res_share_stu_recycler);
        Room.rowWith(list, "李小红").performClick();
        confirmAndClose(classmates);

        // The share is listed for 李小红 (stu-0002) under code 0 but not for stu-0003, so only the
        // picked classmate got it.
        assertNotNull(Room.titled(Room.serverShares("stu-0002", 0, null), "给你看看"));
        assertNull(Room.titled(Room.serverShares("stu-0003", 0, null), "给你看看"));
    }

    @Test
    public void failedUploadReportsShareFailureAndKeepsTheWindowOpen() {
        CWorkSpaceActivity ws = Room.enter(Room.TASK_SHARES, Room.FLAG_SHARE);
        CResShareActivity share = shareWindow(ws, EResShareCategory.MicroVideo, "video_path",
                new File(ws.getCacheDir(), "gone.mp4").getAbsolutePath(), "没有的视频");
        share.findViewById(R.id.c_res_share_class).performClick();
        Room.confirm();
        Room.waitDialog("分享失败");
        Room.idleFor(600);
        assertFalse(share.isFinishing());
        // The failure leaves the window open and no share with that title on the server.
        assertNull(Room.titled(Room.serverShares("stu-0001", -1, null), "没有的视频"));
    }
}
