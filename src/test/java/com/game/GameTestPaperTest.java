/*
 * Plays the five-game paper "egtp-0001" through the GamePlay helpers under Robolectric. Each test
 * opens GameMainActivity, acts on whichever fragment page is showing, and idles the main looper
 * long enough for that page's delayed move-on. It then reads the top-bar counter to confirm the
 * next page came. The first test also hooks a request interceptor onto the HttpClient behind
 * ZCRestClient's static AsyncHttpClient and captures the body of every SubmitAnswer POST. Once
 * play ends it decodes that form body and checks each game's recorded answer. The other two tests
 * check that pattern 0 moves on from every page, and that the move-on still happens after the
 * activity was paused and its state saved.
 */
package com.game;

import static com.game.GamePlay.click;
import static com.game.GamePlay.counter;
import static com.game.GamePlay.dragChip;
import static com.game.GamePlay.pass;
import static com.game.GamePlay.tapBalloon;
import static com.game.GamePlay.tapNode;
import static com.game.GamePlay.tapWord;
import static com.game.GamePlay.waitFor;
import static com.game.GamePlay.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.app.Instrumentation;
import android.os.Bundle;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.zc.szoomclass.Network.HTTPMethod.ZCRestClient;
import com.zc.szoomclass.testsupport.TestSession;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** A task's English game test paper, played page by page and handed in. */
@RunWith(RobolectricTestRunner.class)
public class GameTestPaperTest {

    @Test
    public void playsEveryGameOnItsOwnPageAndSubmitsTheAnswers() throws Exception {
        GameMainActivity a = GamePlay.open("egtp-0001", 1);
        // The interceptor runs on the HTTP client's worker thread while the test thread reads the
        // list, so a thread-safe list is used.
        List<String> posted = new CopyOnWriteArrayList<>();
        HttpRequestInterceptor capture = (req, ctx) -> {
            // Only requests that carry a body and whose URI ends with "EGTPAnswer/SubmitAnswer"
            // are kept; other requests made while the paper opens pass through unrecorded.
            if (req instanceof HttpEntityEnclosingRequest && req.getRequestLine().getUri().endsWith("EGTPAnswer/SubmitAnswer")) {
                posted.add(EntityUtils.toString(((HttpEntityEnclosingRequest) req).getEntity(), "UTF-8"));
            }
        };
        // The client is reached through a static field, so the interceptor added here would stay
        // on it for later tests unless the finally block removes it.
        DefaultHttpClient http = loopjClient();
        http.addRequestInterceptor(capture);
        try {
            // 1 make a sentence
            assertEquals("第1题 /共5题", counter(a));
            Fragment page = GamePlay.page(a);
            assertTrue(page instanceof MakeSentenceFragment);
            // Words are tapped in answer order; the submitted answer for this game joins them with
            // "|", giving "I|like|apples".
            tapWord(page, "I");
            tapWord(page, "like");
            tapWord(page, "apples");
            click(pass(page));
            click(pass(page)); // a second tap while the page waits to move on changes nothing
            // 4000 ms of looper time covers this page's delayed switch to the next page; the
            // layout pass that follows lets the next page's views be found.
            waitFor(a, 4000);

            // 2 match with lines
            assertEquals("第2题 /共5题", counter(a));
            page = GamePlay.page(a);
            assertTrue(page instanceof NodeLineGameFragment);
            // Each tap pair matches a word to its partner; the submitted answer is expected as
            // "n-1|n-2@n-3|n-4", with the two node ids of a pair joined by "|" and pairs joined by
            // "@".
            tapNode(page, "apple");
            tapNode(page, "苹果");
            tapNode(page, "cat");
            // The cat's partner is a picture with no text to search for, so it is picked by its
            // position among the line view's children.
            click(nodeOf(page, 3)); // the picture of a cat
            click(pass(page));
            click(pass(page));
            waitFor(a, 4000);

            // 3 fill in the blanks
            assertEquals("第3题 /共5题", counter(a));
            page = GamePlay.page(a);
            assertTrue(page instanceof FillBlanksFragment);
            dragChip(page, "am", 0, 300);
            dragChip(page, "is", 1, 300);
            click(pass(page));
            click(pass(page));
            waitFor(a, 4000);

            // 4 balloons: a wrong pick still moves on in pattern 1
            assertEquals("第4题 /共5题", counter(a));
            page = GamePlay.page(a);
            assertTrue(page instanceof BalloonFragment);
            tapBalloon(page, "香蕉");
            click(pass(page));
            tapBalloon(page, "香蕉"); // a pick and a tap while the page waits change nothing
            click(pass(page));
            // This page needs only 1000 ms before the counter shows the last page.
            waitFor(a, 1000);

            // 5 listening, the last page hands everything in
            assertEquals("第5题 /共5题", counter(a));
            page = GamePlay.page(a);
            assertTrue(page instanceof ReadGameFragment);
            // On the last page the pass button reads "提交" and hands in the whole paper instead of
            // moving on.
            assertEquals("提交", String.valueOf(((android.widget.TextView) pass(page)).getText()));
            click(withText(page.getView(), "cat"));
            click(pass(page));
            click(pass(page)); // handed in once
            // Waits up to 10000 ms for the success toast, and then the activity must be finishing.
            TestSession.idleUntil(() -> "提交给老师成功!".equals(ShadowToast.getTextOfLatestToast()), 10000);
            assertTrue(a.isFinishing());
        } finally {
            // The lambda's class identifies this interceptor, so removing by class leaves other
            // interceptors on the client in place.
            http.removeRequestInterceptorByClass(capture.getClass());
        }

        // Exactly one submission is expected, despite the repeated taps on the last page.
        assertEquals(1, posted.size());
        Map<String, String> form = form(posted.get(0));
        assertEquals("egtp-0001", form.get("paper_gid"));
        assertEquals("stu-0001", form.get("user_gid"));
        assertEquals("cls-0701", form.get("class_gid"));
        // The "data" field holds a JSON array with one object per game, each carrying user_gid,
        // game_gid and ans_content.
        JsonArray data = JsonParser.parseString(form.get("data")).getAsJsonArray();
        Map<String, String> answers = new HashMap<>();
        for (int i = 0; i < data.size(); i++) {
            JsonObject o = data.get(i).getAsJsonObject();
            assertEquals("stu-0001", o.get("user_gid").getAsString());
            answers.put(o.get("game_gid").getAsString(), o.get("ans_content").getAsString());
        }
        assertEquals("I|like|apples", answers.get("game-0001"));
        assertEquals("n-1|n-2@n-3|n-4", answers.get("game-0002"));
        assertEquals("am|is", answers.get("game-0003"));
        assertEquals("香蕉", answers.get("game-0004"));
        assertEquals("cat", answers.get("game-0005"));
        // Five entries, one per page, so no game is missing and none is sent twice.
        assertEquals(5, data.size());
    }

    /** Pattern 0 (single or multiple choice) moves on from every page, as pattern 1 does. */
    @Test
    public void eachGameMovesOnInPatternZero() {
        // Opens the same paper with ans_pattern 0 rather than 1.
        GameMainActivity a = GamePlay.open("egtp-0001", 0);
        Fragment page = GamePlay.page(a);
        // Only one word is tapped, so an incomplete answer must still let the page move on.
        tapWord(page, "I");
        click(pass(page));
        waitFor(a, 4000);
        assertEquals("第2题 /共5题", counter(a));
        page = GamePlay.page(a);
        tapNode(page, "apple");
        tapNode(page, "苹果");
        click(pass(page));
        waitFor(a, 4000);
        assertEquals("第3题 /共5题", counter(a));
        page = GamePlay.page(a);
        // The chips are swapped relative to the first test, so a wrong fill-in still moves on.
        dragChip(page, "is", 0, 300);
        dragChip(page, "am", 1, 300);
        click(pass(page));
        waitFor(a, 4000);
        assertEquals("第4题 /共5题", counter(a));
        page = GamePlay.page(a);
        tapBalloon(page, "香蕉");
        click(pass(page));
        waitFor(a, 1000);
        assertEquals("第5题 /共5题", counter(a));
    }

    /** The player leaves the app while a page waits to move on; the next page comes without a crash. */
    @Test
    public void movesOnAfterTheAppWentToTheBackgroundDuringTheWait() {
        GameMainActivity a = GamePlay.open("egtp-0001", 1);
        Fragment page = GamePlay.page(a);
        tapWord(page, "I");
        tapWord(page, "like");
        tapWord(page, "apples");
        click(pass(page));
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pausing and saving state before the delay runs means the page switch happens after
        // onSaveInstanceState. A plain fragment commit at that point throws IllegalStateException,
        // so the counter check proves the app handles it.
        instrumentation.callActivityOnPause(a);
        instrumentation.callActivityOnSaveInstanceState(a, new Bundle());
        waitFor(a, 4000);
        assertEquals("第2题 /共5题", counter(a));
    }

    /**
     * Returns child i of the line-game container, counted from 0, with no check on how many
     * children there are.
     */
    private static android.view.View nodeOf(Fragment page, int i) {
        return ((android.view.ViewGroup) page.getView().findViewById(com.zc.szoomclass.R.id.lineOptionView)).getChildAt(i);
    }

    /**
     * Reads ZCRestClient's static "client" field by reflection (hence f.get(null)) and returns the
     * Apache HttpClient that the AsyncHttpClient wraps.
     */
    static DefaultHttpClient loopjClient() throws ReflectiveOperationException {
        Field f = ZCRestClient.class.getDeclaredField("client");
        f.setAccessible(true);
        return (DefaultHttpClient) ((AsyncHttpClient) f.get(null)).getHttpClient();
    }

    /**
     * Parses a URL-encoded form body into a map, splitting pairs on "&" and each pair at its first
     * "=". Keys and values are decoded as UTF-8, so "data=%5B%5D" gives data → "[]". A repeated
     * key keeps its last value. A pair with no "=" makes indexOf return -1, and substring then
     * throws.
     */
    static Map<String, String> form(String body) throws Exception {
        Map<String, String> m = new HashMap<>();
        for (String kv : body.split("&")) {
            int eq = kv.indexOf('=');
            m.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
        return m;
    }
}
