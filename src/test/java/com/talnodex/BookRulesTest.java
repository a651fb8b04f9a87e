/*
 * These Robolectric tests check the book reader against local copies written straight into the
 * book folder. Each test writes an info file with writeBook, as JSON built by Gson or as a plist
 * built by plist(), then opens PageViewActivity through open and waits for pages to appear. page,
 * attach and samplePages build nested ordered maps, so both formats carry the same data. describe
 * flattens parsed pages into comparable strings. Only the first test starts the server, because
 * only its stale-copy case has to fetch the book.
 */
package com.talnodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;

import com.google.gson.Gson;
import com.talnodex.modelInfo.AttachViewModel;
import com.talnodex.modelInfo.PageAttachModel;
import com.talnodex.modelInfo.ReadModel;
import com.talnodex.view.PageTextView;
import com.zc.kmkit.file.KMFolderManager;
import com.zc.szoomclass.R;
import com.zc.szoomclass.testsupport.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The reader's rules: when a local copy is kept, the two info formats, flipping at the ends. */
@RunWith(RobolectricTestRunner.class)
public class BookRulesTest {
    /**
     * Every book open passes this update_on. writeBook creates its folders during the run, so
     * their modification time is later and the local copy counts as newer.
     */
    private static final String UPDATE_ON = "2024-08-30 10:00:00";

    /** A local copy newer than the book's update_on is read as it is; an older one is replaced by the server's. */
    @Test
    public void localCopyIsKeptOnlyWhenNewerThanTheBook() throws Exception {
        TestSession.startServer();
        // The local info holds one page while the served book has two, so a child count of 1 shows
        // that the local copy was read.
        File folder = writeBook("book-0001", "info", new Gson().toJson(Map.of("pages", List.of(page(0, "ffffff")))));
        PageViewActivity reader = open("book-0001");
        assertEquals(1, ReadingFlow.pages(reader).getChildCount());

        // Backdating the folder before UPDATE_ON makes the copy stale. The second open is then
        // expected to fetch the book: two pages and the unpacked rabbit image.
        folder.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-08-01 00:00:00").getTime());
        PageViewActivity again = open("book-0001");
        TestSession.idleUntil(() -> ReadingFlow.pages(again).getChildCount() == 2, ReadingFlow.WAIT);
        assertTrue(new File(folder, "book_p1_rabbit.png").isFile());
    }

    /** The JSON and the plist form of the same info give the same pages (flags included); underline reaches the text. */
    @Test
    public void jsonAndPlistInfoGiveTheSamePages() throws Exception {
        // LinkedHashMap keeps insertion order, so the dict keys in the plist follow the same order
        // as the JSON. The root-level audio_name is what makes the audio bar visible.
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("audio_name", "music.wav");
        root.put("pages", samplePages());
        writeBook("fmt-json", "info", new Gson().toJson(root));
        writeBook("fmt-plist", "info", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
                + "<plist version=\"1.0\">\n" + plist(root) + "\n</plist>\n");
        PageViewActivity json = open("fmt-json");
        PageViewActivity plist = open("fmt-plist");

        assertEquals(2, json.pageList.size());
        // describe covers every compared field of each page and attachment, so any parsing
        // difference between the formats shows up as a differing line.
        assertEquals(describe(json.pageList), describe(plist.pageList));
        // describe would still match if both parsers dropped the flag, so this checks directly
        // that a plist true tag becomes a true boolean.
        assertTrue(plist.pageList.get(0).getAccessoryList().get(0).isBold);
        for (PageViewActivity reader : Arrays.asList(json, plist)) {
            // underlined on top of the text's other paint flags (anti-aliasing stays)
            int flags = ReadingFlow.children(ReadingFlow.pages(reader).getChildAt(0), PageTextView.class).get(0).getPaint().getFlags();
            // Masking with the two bits ignores any other paint flags, so the check needs only
            // underline and anti-aliasing to be set.
            assertEquals(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG, flags & (Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG));
        }
        // the book's own audio bar comes with the plist's root audio_name
        assertEquals(View.VISIBLE, plist.findViewById(R.id.audioView).getVisibility());
    }

    /** Swiping flips one page; at the cover and at the last page it stays and says so. */
    @Test
    public void flippingStopsAtTheEnds() throws Exception {
        // samplePages has two pages, so the title shows the cover followed by a count of 2.
        writeBook("flip", "info", new Gson().toJson(Map.of("pages", samplePages())));
        PageViewActivity reader = open("flip");
        assertEquals("封面(共2页)", ReadingFlow.title(reader));

        // Moving from x 100 to 500 swipes rightwards, i.e. back. On the cover the flipper stays at
        // child 0 and a toast is shown.
        ReadingFlow.swipe(reader, 100, 500);
        assertEquals("第一页", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ReadingFlow.pages(reader).getDisplayedChild());

        // A leftward swipe from 500 to 100 moves forward one page, to child 1, and the title
        // switches to page 1 of 2.
        ReadingFlow.swipe(reader, 500, 100);
        assertEquals(1, ReadingFlow.pages(reader).getDisplayedChild());
        assertEquals("第1页(共2页)", ReadingFlow.title(reader));

        // On the last page a further forward swipe leaves child 1 shown and shows a toast instead.
        ReadingFlow.swipe(reader, 500, 100);
        assertEquals("最后一页", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ReadingFlow.pages(reader).getDisplayedChild());

        ReadingFlow.swipe(reader, 100, 500);
        assertEquals("封面(共2页)", ReadingFlow.title(reader));
    }

    // ---------------------------------------------------------------- helpers

    private static PageViewActivity open(String gid) {
        // The ReadModel is built by hand with the gid, the fixed update_on, a zip path derived
        // from the gid, and shape 3. The reader receives it as the readModel extra. Waiting only
        // for the first page child lets callers wait longer themselves when they need the whole
        // book.
        ReadModel book = new ReadModel();
        book.gid = gid;
        book.update_on = UPDATE_ON;
        book.zip_path = "http://api.school.example/files/book-" + gid + ".zip";
        book.shape = 3;
        Context ctx = RuntimeEnvironment.getApplication();
        PageViewActivity reader = Robolectric.buildActivity(PageViewActivity.class,
                new Intent(ctx, PageViewActivity.class).putExtra("readModel", book)).setup().get();
        TestSession.idleUntil(() -> ReadingFlow.pages(reader).getChildCount() > 0, ReadingFlow.WAIT);
        return reader;
    }

    /** Writes one file of a book's local copy (the folder is new, so newer than UPDATE_ON). */
    private static File writeBook(String gid, String name, String content) throws IOException {
        // The folder is named by gid under bookFolderPath and is returned, so the first test can
        // change its modification time.
        File folder = new File(KMFolderManager.bookFolderPath(RuntimeEnvironment.getApplication()), gid);
        folder.mkdirs();
        Files.write(new File(folder, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
        return folder;
    }

    /**
     * Builds one page map. The attachments become attach_list, and no attachments gives an empty
     * list. bg_type is always 0, and the thumbnail name is derived from the index, e.g. index 1
     * gives t1.png.
     */
    private static Map<String, Object> page(int index, String bgColor, Map<?, ?>... attachments) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("page_index", index);
        p.put("bg_type", 0);
        p.put("thumbnail_name", "t" + index + ".png");
        p.put("bg_color", bgColor);
        p.put("attach_list", Arrays.asList(attachments));
        return p;
    }

    /**
     * Reads the arguments as key/value pairs, e.g. attach("type", 2, "width", 100.0) gives
     * {type=2, width=100.0}. Keys must be Strings or the cast throws, and an odd count throws on
     * keyValues[i + 1].
     */
    private static Map<String, Object> attach(Object... keyValues) {
        Map<String, Object> a = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            a.put((String) keyValues[i], keyValues[i + 1]);
        }
        return a;
    }

    /**
     * Two pages whose four attachments carry different field sets: one with text, style flags and
     * a full matrix, one with an image name and a partial matrix, one with an audio name, and one
     * with a web URL.
     */
    private static List<Object> samplePages() {
        return List.of(
                page(0, "ffffff",
                        attach("type", 1, "text", "你好", "text_font_size", 20.0, "is_bold", true, "is_italic", false,
                                "is_underline", true, "text_color", "ff000000", "bg_color", "ffffe0", "rotate", 0.0,
                                "is_locked", false, "width", 200.0, "height", 50.0, "center_px", 100.0, "center_py", 60.0,
                                "a", 1.0, "b", 0.0, "c", 0.0, "d", 1.0, "tx", 0.0, "ty", 0.0),
                        attach("type", 2, "img_name", "i0.png", "width", 100.0, "height", 100.0, "center_px", 300.0,
                                "center_py", 300.0, "a", 1.5, "d", 1.5, "tx", 10.0, "ty", -5.0)),
                page(1, "fff8e0",
                        attach("type", 3, "audio_name", "v1.wav", "width", 60.0, "height", 60.0, "center_px", 500.0,
                                "center_py", 400.0),
                        attach("type", 5, "web_url", "http://api.school.example/files/page.html", "width", 300.0,
                                "height", 200.0, "center_px", 300.0, "center_py", 300.0)));
    }

    /**
     * Recursively turns the map tree into plist markup: Map becomes dict, List becomes array,
     * Boolean becomes true/false, Integer becomes integer, Double becomes real. Anything else
     * becomes a string via toString, e.g. {"a": 1} gives
     * <dict><key>a</key><integer>1</integer></dict>. Keys and values are written without escaping.
     */
    private static String plist(Object value) {
        if (value instanceof Map) {
            StringBuilder sb = new StringBuilder("<dict>");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                sb.append("<key>").append(e.getKey()).append("</key>").append(plist(e.getValue()));
            }
            return sb.append("</dict>").toString();
        }
        if (value instanceof List) {
            StringBuilder sb = new StringBuilder("<array>");
            for (Object o : (List<?>) value) {
                sb.append(plist(o));
            }
            return sb.append("</array>").toString();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "<true/>" : "<false/>";
        }
        if (value instanceof Integer) {
            return "<integer>" + value + "</integer>";
        }
        // A Long or Float would fall through to a string element, which is why the sample numbers
        // are Integer or Double literals.
        if (value instanceof Double) {
            return "<real>" + value + "</real>";
        }
        return "<string>" + value + "</string>";
    }

    /**
     * Produces one line per page followed by one line per attachment. The four style booleans are
     * joined without separators, e.g. truefalsetruefalse, so any difference in them still changes
     * the line.
     */
    private static List<String> describe(List<PageAttachModel> pages) {
        List<String> out = new ArrayList<>();
        for (PageAttachModel p : pages) {
            out.add(p.getPage_index() + "|" + p.getBg_type() + "|" + p.getThumbnail_name() + "|" + p.getBg_color());
            for (AttachViewModel a : p.getAccessoryList()) {
                out.add(a.getType() + "|" + a.getImgName() + "|" + a.getVideo_name() + "|" + a.getAudio_name() + "|"
                        + a.getText() + "|" + a.getTextFontSize() + "|" + a.isBold + a.isItalic + a.isUnderline + a.isLocked
                        + "|" + a.getText_color() + "|" + a.getBg_color() + "|" + a.getWidth() + "x" + a.getHeight() + "@"
                        + a.getCenterPX() + "," + a.getCenterPY() + "|" + a.getA() + "," + a.getC() + "," + a.getD() + ","
                        + a.getTx() + "," + a.getTy() + "|" + a.getWeb_url());
            }
        }
        return out;
    }
}
