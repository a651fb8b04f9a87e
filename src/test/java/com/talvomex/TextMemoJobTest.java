package com.talvomex;

import com.zc.szoomclass.testsupport.TestSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zc.szoomclass.Enum.EResShareCategory;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Room.CWorkSpaceActivity;
import com.zc.szoomclass.UI.Course.Share.CResShareActivity;
import com.zc.szoomclass.tools.Ui;
import com.zc.szoomclass.tools.Workspace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * In the workspace (input 11) memos are written, opened with their date, shared and deleted,
 * and they are there again when the memo screen is opened anew.
 */
@RunWith(RobolectricTestRunner.class)
public class TextMemoJobTest {

    @Test
    public void memosAreWrittenReadSharedDeletedAndKept() throws Exception {
        CWorkSpaceActivity ws = Workspace.open();
        Workspace.tapInput(ws, R.id.cinput_function_text);
        Memos.write(ws, "有理数包括整数和分数");
        Memos.write(ws, "数轴三要素：原点、正方向、单位长度");
        assertEquals("数轴三要素：原点、正方向、单位长度|有理数包括整数和分数", Memos.shown(ws));

        // open the newest memo: its date is the title, share hands its text to the share window
        Memos.row(ws, 0).performClick();
        Ui.layout(ws);
        assertEquals("数轴三要素：原点、正方向、单位长度", Ui.text(ws.getWindow().getDecorView(), R.id.text_memo_content_text));
        String title = Ui.text(ws.getWindow().getDecorView(), R.id.text_memo_content_title);
        assertTrue(title, !title.isEmpty());
        ws.findViewById(R.id.text_memo_content_share_btn).performClick();
        Intent share = TestSession.nextStarted(ws, CResShareActivity.class);
        assertEquals(EResShareCategory.TextMemo.getValue(), share.getIntExtra("share_res_category", -1));
        assertEquals("数轴三要素：原点、正方向、单位长度", share.getStringExtra("text"));

        ws.findViewById(R.id.text_memo_content_delete_btn).performClick();
        Ui.idle();
        Memos.confirm("确定要删除该笔记?");
        Ui.layout(ws);
        assertEquals("有理数包括整数和分数", Memos.shown(ws));

        // back to the feed, then the memo screen again: the memo is read back from the doc folder
        ws.findViewById(R.id.text_memo_back_btn).performClick();
        Ui.layout(ws);
        Workspace.tapInput(ws, R.id.cinput_function_text);
        assertEquals("有理数包括整数和分数", Memos.shown(ws));
    }
}
