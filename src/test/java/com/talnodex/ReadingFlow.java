package com.talnodex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpClient;
import com.zc.szoomclass.Network.HTTPMethod.ZCRestClient;
import com.zc.szoomclass.R;
import com.zc.szoomclass.testsupport.TestSession;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import space.sye.z.library.RefreshRecyclerView;

/** The way a student reaches the reading screens: sign in, home screen, reading tile, book. */
final class ReadingFlow {
    static final long WAIT = 10000;

    private ReadingFlow() {
    }

    /** Signs in as stu01, shows the home screen and taps its reading tile (tile 3). */
    static ReadingMainActivity openReading() {
        Intent intent = TestSession.openHomeTile(3, ReadingMainActivity.class, WAIT);
        ReadingMainActivity reading = Robolectric.buildActivity(ReadingMainActivity.class, intent).setup().get();
        TestSession.idleUntil(() -> bookList(reading).getAdapter().getItemCount() > 1, WAIT);
        return reading;
    }

    /** Shows "我的图书" and opens its book; returns the book's first page. */
    static View openMyBookFirstPage() {
        ReadingMainActivity reading = openReading();
        chooseBookType(reading, "我的图书");
        TestSession.idleUntil(() -> bookList(reading).getAdapter().getItemCount() == 2
                && "我的观察日记".equals(bookTitle(reading, 1)), WAIT);
        return pages(openBook(reading, 1)).getChildAt(0);
    }

    /**
     * Idles the main looper until ZCRestClient has finished at least done requests in all and runs
     * none, and their callbacks have run; returns how many it has finished.
     */
    static long awaitRequests(long done) {
        AsyncHttpClient client = ReflectionHelpers.getStaticField(ZCRestClient.class, "client");
        ThreadPoolExecutor pool = (ThreadPoolExecutor) client.getThreadPool();
        TestSession.idleUntil(() -> pool.getActiveCount() == 0 && pool.getCompletedTaskCount() >= done, WAIT);
        shadowOf(Looper.getMainLooper()).idle();
        return pool.getCompletedTaskCount();
    }

    static RecyclerView bookList(ReadingMainActivity reading) {
        return ((RefreshRecyclerView) reading.findViewById(R.id.read_recyclerView)).real();
    }

    /** Title of the book card at list position (the header is position 0). */
    static String bookTitle(ReadingMainActivity reading, int position) {
        return ((TextView) itemView(bookList(reading), position).findViewById(R.id.item_title)).getText().toString();
    }

    /** Taps a button of the header's book-type row ("公共图书" / "我的图书"). */
    static void chooseBookType(ReadingMainActivity reading, String type) {
        ViewGroup row = reading.findViewById(R.id.book_type_layout);
        for (int i = 0; i < row.getChildCount(); i++) {
            Button b = (Button) row.getChildAt(i);
            if (type.equals(b.getText().toString())) {
                b.performClick();
                return;
            }
        }
        fail("no book type " + type);
    }

    /** Taps a button of the header's grade or subject row ("八年级", "物理", ...). */
    static void chooseGradeOrSubject(ReadingMainActivity reading, String text) {
        for (int rowId : new int[] {R.id.gsc_selection_grade_tagslayout,
                R.id.gsc_selection_subject_tagslayout}) {
            ViewGroup row = reading.findViewById(rowId);
            for (int i = 0; i < row.getChildCount(); i++) {
                Button b = (Button) row.getChildAt(i);
                if (text.equals(b.getText().toString())) {
                    b.performClick();
                    return;
                }
            }
        }
        fail("no grade or subject " + text);
    }

    /** Taps the book card at list position and opens the reader it starts, waiting for its pages. */
    static PageViewActivity openBook(ReadingMainActivity reading, int position) {
        itemView(bookList(reading), position).performClick();
        Intent intent = TestSession.nextStarted(reading, PageViewActivity.class);
        PageViewActivity reader = Robolectric.buildActivity(PageViewActivity.class, intent).setup().windowFocusChanged(true).get();
        TestSession.idleUntil(() -> pages(reader).getChildCount() > 0, WAIT);
        return reader;
    }

    static ViewFlipper pages(PageViewActivity reader) {
        return reader.findViewById(R.id.viewflip);
    }

    static String title(PageViewActivity reader) {
        return ((TextView) reader.findViewById(R.id.tv_title)).getText().toString();
    }

    /** A horizontal swipe over the page, from x1 to x2. */
    static void swipe(PageViewActivity reader, float x1, float x2) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 300, 0);
        MotionEvent move = MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, 300, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, 300, 0);
        reader.onTouchEvent(down);
        reader.onTouchEvent(move);
        reader.onTouchEvent(up);
    }

    /** The direct children of a page that are of this class. */
    @SuppressWarnings("unchecked")
    static <T extends View> List<T> children(View page, Class<T> cls) {
        List<T> out = new ArrayList<>();
        ViewGroup group = (ViewGroup) page;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (cls.isInstance(group.getChildAt(i))) {
                out.add((T) group.getChildAt(i));
            }
        }
        return out;
    }

    /** The view of the item at adapter position, after laying the list out around it. */
    static View itemView(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1280, 800);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no item at " + position, holder);
        return holder.itemView;
    }

}
