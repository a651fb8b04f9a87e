package com.game;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.game.data.GameInfo;
import com.google.gson.Gson;
import com.zc.szoomclass.R;
import com.zc.szoomclass.testsupport.TestSession;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;

/** Drives GameMainActivity the way a player does: opened with GameTestFragment's extras, pages tapped. */
final class GamePlay {
    private GamePlay() {
    }

    /** Signs in and opens the paper as GameTestFragment's "打开游戏试卷" does, with the resource's game_info. */
    static GameMainActivity open(String paperGid, int ansPattern) {
        TestSession.startServer();
        TestSession.signIn("stu01", "123456");
        GameInfo info = new Gson().fromJson("{\"gid\":\"" + paperGid + "\",\"ans_pattern\":" + ansPattern + "}", GameInfo.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameMainActivity.class);
        intent.putExtra("gameInfo", info);
        intent.putExtra("resGid", "res-game");
        GameMainActivity a = Robolectric.buildActivity(GameMainActivity.class, intent).setup().get();
        TestSession.idleUntil(() -> page(a) != null, 10000);
        layout(a);
        return a;
    }

    /** "第i题" + "/共N题" as shown in the top bar. */
    static String counter(GameMainActivity a) {
        return text(a, R.id.tv_current_game_sort) + " " + text(a, R.id.tv_total_size);
    }

    /** The page on screen (added and not hidden). */
    static Fragment page(GameMainActivity a) {
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden() && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    /** Lets the page's delayed move-on run and lays the next page out. */
    static void waitFor(GameMainActivity a, long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        layout(a);
    }

    static void layout(GameMainActivity a) {
        TestSession.layout(a.getWindow().getDecorView());
    }

    static String text(GameMainActivity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    static void click(View v) {
        assertNotNull(v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view under root whose text is exactly t (the view itself when clickable, else its clickable parent). */
    static View withText(View root, String t) {
        return TestSession.withText(root, t);
    }

    /** Word i of the make-a-sentence pool, by text. */
    static void tapWord(Fragment page, String word) {
        click(withText(page.getView().findViewById(R.id.layout_words), word));
    }

    /** Taps the line-game node showing t (the node view is the row's child). */
    static void tapNode(Fragment page, String t) {
        View node = withText(page.getView().findViewById(R.id.lineOptionView), t);
        while (!(node.getParent() instanceof com.game.view.LineOptionView)) {
            node = (View) node.getParent();
        }
        click(node);
    }

    /** Drags the fill-in chip showing word onto line (0-based) of the text, at x. */
    static void dragChip(Fragment page, String word, int line, float x) {
        View chip = withText(page.getView().findViewById(R.id.layoutContainer), word);
        TextView lineView = page.getView().findViewById(line + 1);
        int[] onScreen = new int[2];
        lineView.getLocationOnScreen(onScreen);
        float y = onScreen[1] + lineView.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent move = MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0);
        chip.dispatchTouchEvent(move);
        MotionEvent up = MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0);
        chip.dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the balloon whose text is t. */
    static void tapBalloon(Fragment page, String t) {
        View v = page.getView();
        int id = t.equals(String.valueOf(((TextView) v.findViewById(R.id.tv_answer_one)).getText()))
                ? R.id.answerOneLayout : R.id.answerTwoLayout;
        click(v.findViewById(id));
    }

    /** Whether the page played the given feedback sound (R.raw.*). */
    static boolean played(Fragment page, int rawId) {
        return shadowOf((SoundPool) field(page, "soundPool")).wasResourcePlayed(rawId);
    }

    /** A page's own field (its sound pool or player). */
    static Object field(Fragment page, String name) {
        try {
            Field f = page.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(page);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The page's pass / submit button. */
    static View pass(Fragment page) {
        View b = page.getView().findViewById(R.id.tv_pass);
        return b != null ? b : page.getView().findViewById(R.id.btn_pass);
    }
}
