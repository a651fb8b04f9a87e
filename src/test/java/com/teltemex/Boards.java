/*
 * Static support shared by the paint-board tests. It runs the paused Robolectric main looper,
 * draws a window once, sends a three-event finger stroke, and fetches the content of the latest
 * popup. It also taps a recycler row after forcing a layout, and fetches the signed-in user's
 * boards over REST, blocking with TestSession.idleUntil until the callback has run. The tests call
 * these in the order a user would: a tap, then popup(), then tapRow().
 */
package com.teltemex;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.zc.paintboard.data.PBPaintInfo;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.Network.HTTPMethod.ZCHttpResponseHandler;
import com.zc.szoomclass.Network.HTTPMethod.ZCRestClient;
import com.zc.szoomclass.testsupport.TestSession;


import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Test support of the paint-board jobs: touches, tool popups, and the boards the server lists. */
final class Boards {
    private Boards() {
    }

    static void idle() {
        // This runs every task on the main looper that is due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper 300 ms on, past the boards' 200 ms page-load delay. */
    static void idleDelayed() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Draws the window once, as the screen would. */
    static void drawFrame(android.app.Activity a) {
        View root = a.getWindow().getDecorView();
        // The bitmap matches the decor view's size. createBitmap throws IllegalArgumentException
        // if the view is not yet laid out and has a width or height of 0.
        root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
    }

    /** One finger from (x0, y0) over the midpoint to (x1, y1). */
    static void stroke(View v, float x0, float y0, float x1, float y1) {
        // All three events use down time t and are 10 ms apart; metaState is 0.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // The move goes to the midpoint. For example, (100,100) to (300,300) passes through
        // (200,200).
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** The content of the popup the last tap opened. */
    static View popup() {
        // Idling first lets the popup the tap posted get shown before it is looked up.
        idle();
        // This is the latest popup in the whole application, so the tap must have opened a new one
        // or an older popup is returned.
        PopupWindow w = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(w);
        return w.getContentView();
    }

    /** Taps the row at position of the list with this id inside view. */
    static void tapRow(View in, int listId, int position) {
        RecyclerView list = in.findViewById(listId);
        idle();
        // Without a measure and layout the RecyclerView binds no rows. A fixed 800 by 1200 area is
        // used, and a position that does not fit in it finds no holder, which fails the assert
        // below.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1200);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, row);
        row.itemView.performClick();
        idle();
    }

    /** My boards as PaintBoardRootFragment requests them (PaintBoard/ListForMine from 0). */
    static List<PBPaintInfo> myBoards() {
        final List<PBPaintInfo> boards = new ArrayList<>();
        // A one-element array is used because the anonymous handler can only capture effectively
        // final locals; it sets the flag the wait below polls.
        final boolean[] done = new boolean[1];
        RequestParams params = new RequestParams();
        params.add("user_gid", DataContainer.accountGid());
        // Only the first page of up to 10 boards is requested, so boards beyond ten are never
        // returned.
        params.put("start_index", 0);
        params.put("count", 10);
        ZCRestClient.zcGet("PaintBoard/ListForMine", params, new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement data, Gson json) {
                // The TypeToken keeps the generic List type, so Gson builds PBPaintInfo objects.
                List<PBPaintInfo> list = json.fromJson(data, new TypeToken<List<PBPaintInfo>>() {
                }.getType());
                boards.addAll(list);
                done[0] = true;
            }

            @Override
            public void onFailed(int statusCode, int errorCategary, String errorMsg) {
                // A failed request ends the test with an AssertionError that carries the server's
                // message.
                throw new AssertionError("ListForMine: " + errorMsg);
            }
        });
        // The method waits up to 10000 ms for onSuccess.
        TestSession.idleUntil(() -> done[0], 10000);
        return boards;
    }

    static PBPaintInfo board(List<PBPaintInfo> boards, String title) {
        for (PBPaintInfo b : boards) {
            // The first board with an equal title wins when titles repeat. A null title argument
            // throws a NullPointerException.
            if (title.equals(b.title)) return b;
        }
        throw new AssertionError("no board " + title);
    }
}
