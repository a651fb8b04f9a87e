/*
 * Exercises the office-document player against seed data that has one extra spreadsheet resource.
 * With no app able to view a PDF, a tap must show a dialog and start nothing. After a PDF viewer
 * is registered with the shadow package manager, a tap must start a view intent that resolves to
 * it. Switching to the spreadsheet then checks that the player updates its prompt and icon. The
 * dialog's text is gathered by walking its view tree.
 */
package com.zc.szoomclass.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ImageView;

import com.google.gson.JsonParser;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Room.CRoomActivity;
import com.zc.szoomclass.UI.ResPlayer.OfficePlayerFragment;
import com.zc.szoomclass.testsupport.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

/** An office document opens in another app; without a viewer the student is told to install one. */
@RunWith(RobolectricTestRunner.class)
public class OfficeJobTest {

    /**
     * The lambda appends one type-3 resource to the first task of the first course; the map
     * supplies the bytes for marks.xlsx, and openPdfThenSpreadsheet runs as the body. The first
     * task otherwise has six resources ("1/6" in TaskResJobTest), so the added one sits at index
     * 6.
     */
    @Test
    public void officeFileOpensInViewerOrAsksToInstallOne() throws Throwable {
        // the stand-in started from a copy of its seed whose first task also holds a spreadsheet
        TestSession.withSeedCopy(seed -> seed.getAsJsonArray("courses").get(0).getAsJsonObject().getAsJsonArray("tasks").get(0)
                        .getAsJsonObject().getAsJsonArray("resources").add(JsonParser.parseString("{\"gid\": \"res-xls\", \"title\": \"成绩表\","
                                + " \"type\": 3, \"file\": {\"gid\": \"file-xls\", \"name\": \"成绩表.xlsx\", \"file\": \"marks.xlsx\", \"ext\": \"xlsx\"}}")),
                Collections.singletonMap("marks.xlsx", "成绩表".getBytes(StandardCharsets.UTF_8)), this::openPdfThenSpreadsheet);
    }

    private void openPdfThenSpreadsheet() throws Exception {
        CRoomActivity room = CourseFlow.openCourse("有理数的认识");
        // Position 5 of the first task is the PDF.
        CourseFlow.selectResource(room, 5);
        CourseFlow.waitForPlayer(room, OfficePlayerFragment.class);
        assertEquals("本文档为PDF文档格式 请使用其他程序打开", CourseFlow.playerText(room, R.id.office_player_prompt_textview));
        // Clears earlier starts so the null check below sees only what this tap started.
        shadowOf(room).clearNextStartedActivities();

        CourseFlow.playerView(room, R.id.office_player_open_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no activity to handle the PDF, the tap opens a dialog instead of starting one.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(dialogText().contains("请安装PDF文档播放器后再进行查看"));
        assertNull(shadowOf(room).getNextStartedActivity());

        // Registers an activity whose filter takes ACTION_VIEW with CATEGORY_DEFAULT for
        // application/pdf, so a view intent for a PDF now resolves.
        ComponentName viewer = new ComponentName("com.example.pdfviewer", "com.example.pdfviewer.ViewActivity");
        shadowOf(room.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit activity starts only match filters that include CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/pdf");
        shadowOf(room.getPackageManager()).addIntentFilterForActivity(viewer, filter);

        CourseFlow.playerView(room, R.id.office_player_open_btn).performClick();
        // This time the tap starts an activity directly.
        Intent view = shadowOf(room).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The file is passed as a content URI ending in its name, with a read grant flag, not as a
        // file path.
        assertEquals("content", view.getData().getScheme());
        assertTrue(view.getData().toString().endsWith("worksheet.pdf"));
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // resolveActivity confirms the recorded intent reaches the registered viewer.
        assertEquals(viewer.getClassName(), room.getPackageManager().resolveActivity(view, 0).activityInfo.name);

        // another office document of the same task: the reused player shows its type
        CourseFlow.selectResource(room, 6);
        // The same player class serves the spreadsheet, so only its prompt and icon change.
        CourseFlow.waitForPlayer(room, OfficePlayerFragment.class);
        assertEquals("本文档为Excel文档格式 请使用其他程序打开", CourseFlow.playerText(room, R.id.office_player_prompt_textview));
        ImageView icon = (ImageView) CourseFlow.playerView(room, R.id.office_player_type_imageview);
        // getCreatedFromResId tells which resource the shown drawable came from.
        assertEquals(R.mipmap.attach_excel, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /**
     * Joins the text of every TextView in the latest dialog, one per line, so the assertion can
     * search it without the dialog's view ids.
     */
    private static String dialogText() {
        StringBuilder sb = new StringBuilder();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /**
     * Depth-first walk; subclasses of TextView such as Button are collected too.
     */
    private static void collect(android.view.View v, StringBuilder sb) {
        if (v instanceof android.widget.TextView) {
            sb.append(((android.widget.TextView) v).getText()).append('\n');
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }
}
