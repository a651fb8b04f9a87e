/*
 * Two rules tests on TextMemoMainFragment, each hosted with Memos.host(). The first writes memos
 * and checks that textmemo.txt holds them as a JSON array, newest first. It then checks that a
 * second, fresh host shows the same list, so the file is the only thing carried over. The second
 * deletes one row through its delete button and the confirm dialog, then checks both the list and
 * the file.
 */
package com.talvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.google.gson.Gson;
import com.zc.kmkit.util.KMDate;
import com.zc.szoomclass.R;
import com.zc.szoomclass.tools.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The memo list's rules: newest first, kept whole in textmemo.txt, deleting the memo asked for. */
@RunWith(RobolectricTestRunner.class)
public class TextMemoRulesTest {

    @Test
    public void memosAreKeptNewestFirstInTheListFileAndReadBack() throws Exception {
        Activity a = Memos.host();
        Memos.write(a, "第一条");
        Memos.write(a, "第二条");
        // This memo is three spaces, and the test expects it to be stored exactly as typed.
        Memos.write(a, "   ");
        // a blank memo is saved as typed; an empty one is not saved at all
        Memos.write(a, "");
        // The file is parsed straight into TextMemo[] with Gson, as UTF-8, so storage is checked
        // apart from what the list shows.
        TextMemo[] saved = new Gson().fromJson(new String(Files.readAllBytes(Memos.file(a).toPath()), StandardCharsets.UTF_8), TextMemo[].class);
        // Four writes leave three entries because the empty string is not saved.
        assertEquals(3, saved.length);
        // Index 0 is the memo written last, so the file keeps newest first.
        assertEquals("   ", saved[0].content);
        assertEquals("第二条", saved[1].content);
        assertEquals("第一条", saved[2].content);
        for (TextMemo m : saved) {
            assertNotNull(m.gid);
            assertNotNull(KMDate.convertToDate(m.date));
        }

        // This is a new activity and a new fragment, so the memos it lists can only come from
        // textmemo.txt.
        Activity again = Memos.host();
        assertEquals("   |第二条|第一条", Memos.shown(again));
    }

    @Test
    public void deletingFromARowRemovesThatMemoFromTheListAndTheFile() throws Exception {
        Activity a = Memos.host();
        Memos.write(a, "甲");
        Memos.write(a, "乙");
        Memos.write(a, "丙");
        // the row of 甲, the oldest, is the last one
        Memos.row(a, 2).findViewById(R.id.text_memo_item_delete_btn).performClick();
        Ui.idle();
        Memos.confirm("确定要删除该笔记?");
        Ui.layout(a);
        // Only 甲 is gone, and the two memos left keep their newest-first order.
        assertEquals("丙|乙", Memos.shown(a));
        TextMemo[] saved = new Gson().fromJson(new String(Files.readAllBytes(Memos.file(a).toPath()), StandardCharsets.UTF_8), TextMemo[].class);
        // The file matches the list: two entries, with 丙 before 乙.
        assertEquals(2, saved.length);
        assertEquals("丙", saved[0].content);
        assertEquals("乙", saved[1].content);
    }
}
