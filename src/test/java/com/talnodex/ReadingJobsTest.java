/*
 * These Robolectric tests drive the reading module end to end. They open it through ReadingFlow,
 * which signs in, taps the home tile and waits for the book list. From there they open books,
 * thumbnails and full-screen video, and change list filters and paging. Some tests change shared
 * state: ShadowMediaPlayer media info and ZCRestClient's static BaseUrl, which the load-more test
 * restores in a finally block. Tests that race requests use awaitRequests, which counts finished
 * requests on the client's thread pool.
 */
package com.talnodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.talnodex.view.PageAudioPlayerView;
import com.talnodex.view.PageImageView;
import com.talnodex.view.PageLinkPlayerView;
import com.talnodex.view.PageSpeakPlayerView;
import com.talnodex.view.PageTextView;
import com.zc.gsyvideoplayer.GSYVideoBar;
import com.zc.gsyvideoplayer.GSYVideoPlayerActivity;
import com.zc.gsyvideoplayer.SampleVideo;
import com.zc.kmkit.file.KMFolderManager;
import com.zc.szoomclass.Network.HTTPMethod.ZCRestClient;
import com.zc.szoomclass.R;
import com.zc.szoomclass.testsupport.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import space.sye.z.library.listener.OnBothRefreshListener;

/** The reading module, reached from the home screen's reading tile. */
@RunWith(RobolectricTestRunner.class)
public class ReadingJobsTest {

    /** Public books of the grade in a 4-column grid; "我的图书" lists the student's own. */
    @Test
    public void readingTileListsPublicBooksAndMyBooks() {
        // openReading returns once the list holds more than one item, the header plus at least one
        // book.
        ReadingMainActivity reading = ReadingFlow.openReading();
        RecyclerView list = ReadingFlow.bookList(reading);
        assertEquals(4, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // The count of 2 is the header plus the single public book.
        assertEquals(2, list.getAdapter().getItemCount()); // header + book-0001
        // itemView lays the grid out at 1280×800 so that a view holder exists for position 1.
        View card = ReadingFlow.itemView(list, 1);
        assertEquals("小兔子的一天", ((TextView) card.findViewById(R.id.item_title)).getText().toString());
        assertEquals("王老师", ((TextView) card.findViewById(R.id.item_username)).getText().toString());
        assertEquals("2024-08-30", ((TextView) card.findViewById(R.id.item_date)).getText().toString());

        // Switching type loads asynchronously, so the test idles until the list shows the
        // student's own book at position 1.
        ReadingFlow.chooseBookType(reading, "我的图书");
        TestSession.idleUntil(() -> list.getAdapter().getItemCount() == 2
                && "我的观察日记".equals(ReadingFlow.bookTitle(reading, 1)), ReadingFlow.WAIT);
    }

    /**
     * A tapped book is downloaded, unpacked and laid out page by page with its media; its
     * plist info names the book's music, which the music bar plays.
     */
    @Test
    public void tappedBookIsDownloadedAndLaidOut() throws Exception {
        // ShadowMediaPlayer needs media info for a data source before it can be prepared. This
        // provider gives every source 3000 ms, so the music player can reach the playing state.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ReadingMainActivity reading = ReadingFlow.openReading();
        PageViewActivity reader = ReadingFlow.openBook(reading, 1);
        File book = new File(KMFolderManager.bookFolderPath(reader), "book-0001");
        // The downloaded info file is in plist form, so this path goes through the plist parser.
        assertTrue(new String(Files.readAllBytes(new File(book, "info").toPath()), "UTF-8").contains("<plist"));
        assertEquals(2, ReadingFlow.pages(reader).getChildCount());
        assertEquals("封面(共2页)", ReadingFlow.title(reader));

        View cover = ReadingFlow.pages(reader).getChildAt(0);
        assertEquals("清晨，小兔子醒来了。", ReadingFlow.children(cover, PageTextView.class).get(0).getText().toString());
        assertEquals(1, ReadingFlow.children(cover, PageImageView.class).size());
        assertTrue(new File(book, "book_p1_rabbit.png").isFile());
        View second = ReadingFlow.pages(reader).getChildAt(1);
        assertEquals(1, ReadingFlow.children(second, PageSpeakPlayerView.class).size());
        assertTrue(new File(book, "book_p2_voice.wav").isFile());
        // landscape book (shape 3): 900 × 675 dp
        assertEquals(900 * reader.getResources().getDisplayMetrics().density,
                reader.findViewById(R.id.layout_book).getLayoutParams().width, 1);

        // This is the bar for the book's own music. It is laid out before its play button is
        // tapped.
        PageAudioPlayerView music = reader.findViewById(R.id.audioView);
        assertEquals(View.VISIBLE, music.getVisibility());
        TestSession.layout(reader.getWindow().getDecorView());
        music.findViewById(R.id.audio_player_bar_play_btn).performClick();
        // The private mediaPlayer field is read by reflection. Its data source must be the
        // unpacked book_music.wav, which shows that playback uses the local copy.
        MediaPlayer player = ReflectionHelpers.getField(music, "mediaPlayer");
        assertEquals(DataSource.toDataSource(new File(book, "book_music.wav").getPath()), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
    }

    /** The thumbnail screen shows every page; a tapped thumbnail is the page the reader shows. */
    @Test
    public void thumbnailTapJumpsToThatPage() {
        PageViewActivity reader = ReadingFlow.openBook(ReadingFlow.openReading(), 1);
        reader.findViewById(R.id.tv_thumbnail).performClick();
        // Robolectric records started activities instead of launching them, so the thumbnail
        // screen is built by hand from the recorded intent.
        Intent thumbsIntent = TestSession.nextStarted(reader, BookThumbnailActivity.class);
        BookThumbnailActivity thumbs = Robolectric.buildActivity(BookThumbnailActivity.class, thumbsIntent).setup().get();
        RecyclerView grid = thumbs.findViewById(R.id.recyclerview);
        assertEquals(6, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Six columns and two items: one thumbnail for each page of the book.
        assertEquals(2, grid.getAdapter().getItemCount());
        ImageView second = ReadingFlow.itemView(grid, 1).findViewById(R.id.book_thumbnail);
        // The cast and bitmap check make sure the thumbnail image was actually loaded, not just
        // its view created.
        assertNotNull(((BitmapDrawable) second.getDrawable()).getBitmap());

        second.performClick();
        assertTrue(thumbs.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(thumbs).getResultCode());
        // The result has to be handed to the reader explicitly, because activities built
        // separately do not pass results to each other.
        shadowOf(reader).receiveResult(thumbsIntent, Activity.RESULT_OK, shadowOf(thumbs).getResultIntent());
        // Child 1 is the second page, and the title shows it as page 1 of 2.
        assertEquals(1, ReadingFlow.pages(reader).getDisplayedChild());
        assertEquals("第1页(共2页)", ReadingFlow.title(reader));
    }

    /** A book page's video opens full screen from its player's full-screen button and plays there. */
    @Test
    public void bookPageVideoPlaysFullScreen() {
        ReadingMainActivity reading = ReadingFlow.openReading();
        ReadingFlow.chooseBookType(reading, "我的图书");
        TestSession.idleUntil(() -> ReadingFlow.bookList(reading).getAdapter().getItemCount() == 2
                && "我的观察日记".equals(ReadingFlow.bookTitle(reading, 1)), ReadingFlow.WAIT);
        PageViewActivity reader = ReadingFlow.openBook(reading, 1);
        View page = ReadingFlow.pages(reader).getChildAt(0);
        assertEquals(1, ReadingFlow.children(page, PageLinkPlayerView.class).size());
        GSYVideoBar bar = ReadingFlow.children(page, GSYVideoBar.class).get(0);
        SampleVideo pagePlayer = bar.findViewById(R.id.detail_player);

        long t = SystemClock.uptimeMillis();
        // This lone ACTION_DOWN on the full-screen button is the tap the test sends. The reader
        // reacts by starting GSYVideoPlayerActivity.
        pagePlayer.getFullscreenButton().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Intent intent = TestSession.nextStarted(reader, GSYVideoPlayerActivity.class);
        String video = intent.getStringExtra("videoPath");
        File local = new File(new File(KMFolderManager.bookFolderPath(reader), "book-0002"), "book2_p1_video.mp4");
        // The path is a file URL into the book-0002 folder, so the video was unpacked with the
        // book and is played locally.
        assertEquals("file://" + local.getPath(), video);
        assertTrue(local.isFile());

        // Media info is registered for exactly this data source, so the full-screen player can
        // prepare it and reach the playing state.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(3000, 0));
        GSYVideoPlayerActivity full = Robolectric.buildActivity(GSYVideoPlayerActivity.class, intent).setup().get();
        SampleVideo player = full.findViewById(R.id.detail_player);
        player.startPlayLogic();
        TestSession.idleUntil(() -> player.getCurrentState() == StandardGSYVideoPlayer.CURRENT_STATE_PLAYING, ReadingFlow.WAIT);
    }

    /** Of two quick book-type changes, only the last one's books are listed. */
    @Test
    public void quickBookTypeChangesListOnlyTheLastTypesBooks() {
        ReadingMainActivity reading = ReadingFlow.openReading();
        // Called with 0, it waits until no request is running and returns the total finished so
        // far, the baseline for the counts below.
        long done = ReadingFlow.awaitRequests(0);
        ReadingFlow.chooseBookType(reading, "我的图书");
        ReadingFlow.chooseBookType(reading, "公共图书");
        // The two taps each send a request. Waiting for both, callbacks included, means the
        // earlier type's response has also arrived. The list must still hold only the public book.
        ReadingFlow.awaitRequests(done + 2);
        assertEquals(2, ReadingFlow.bookList(reading).getAdapter().getItemCount());
        assertEquals("小兔子的一天", ReadingFlow.bookTitle(reading, 1));
    }

    /** A subject the tapped grade lacks is dropped, as the panel shows; its books come back. */
    @Test
    public void subjectTheNewGradeLacksIsDropped() {
        ReadingMainActivity reading = ReadingFlow.openReading();
        long done = ReadingFlow.awaitRequests(0);
        // A grade, then a subject, then another grade, each waited on as one more finished
        // request. The final grade lacks the subject, so the filter drops it and the original
        // public book returns.
        ReadingFlow.chooseGradeOrSubject(reading, "八年级");
        done = ReadingFlow.awaitRequests(done + 1);
        ReadingFlow.chooseGradeOrSubject(reading, "物理");
        done = ReadingFlow.awaitRequests(done + 1);
        ReadingFlow.chooseGradeOrSubject(reading, "七年级");
        ReadingFlow.awaitRequests(done + 1);
        assertEquals(2, ReadingFlow.bookList(reading).getAdapter().getItemCount());
        assertEquals("小兔子的一天", ReadingFlow.bookTitle(reading, 1));
    }

    /** A load-more that failed is asked for again by the next load-more. */
    @Test
    public void failedLoadMorePageIsLoadedByTheNextLoadMore() {
        ReadingMainActivity reading = ReadingFlow.openReading();
        // The listener is taken from the private field by reflection, so load-more can be
        // triggered without a scroll gesture.
        OnBothRefreshListener listener = ReflectionHelpers.getField(reading.findViewById(R.id.read_recyclerView), "onBothRefreshListener");
        long done = ReadingFlow.awaitRequests(0);
        String baseUrl = ZCRestClient.BaseUrl;
        // BaseUrl is static and shared by every test, so it is pointed at an unreachable local
        // port only for the failing request and restored in the finally block.
        ZCRestClient.BaseUrl = "http://127.0.0.1:1/";
        try {
            listener.onLoadMore();
            ReadingFlow.awaitRequests(done + 1);
        } finally {
            ZCRestClient.BaseUrl = baseUrl;
        }
        listener.onLoadMore();
        ReadingFlow.awaitRequests(done + 2);
        // startIndex is read by reflection. 10 is the value expected after exactly one successful
        // load-more, with no extra advance left by the failed one.
        assertEquals(10, (int) ReflectionHelpers.getField(reading, "startIndex"));
    }

    /** The list can be scrolled while a newly chosen book type is loading. */
    @Test
    public void listScrollsWhileANewBookTypeLoads() {
        ReadingMainActivity reading = ReadingFlow.openReading();
        RecyclerView list = ReadingFlow.bookList(reading);
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        // A 60 px tall layout shows only the header, so the following scroll runs while the new
        // type's data is still loading. The test passes if nothing throws and the new list
        // arrives.
        list.layout(0, 0, 1280, 60); // only the header is shown
        ReadingFlow.chooseBookType(reading, "我的图书");
        list.scrollBy(0, 300);
        TestSession.idleUntil(() -> list.getAdapter().getItemCount() == 2
                && "我的观察日记".equals(ReadingFlow.bookTitle(reading, 1)), ReadingFlow.WAIT);
    }

    /** A page script, which calls from a background thread, can hide a link page's toolbar. */
    @Test
    public void pageScriptHidesLinkToolbarFromItsThread() throws Exception {
        PageLinkPlayerView link = ReadingFlow.children(ReadingFlow.openMyBookFirstPage(), PageLinkPlayerView.class).get(0);
        // The page's JavaScript interface is registered on the WebView under the name handler and
        // is fetched from the shadow.
        Object handler = shadowOf((WebView) link.findViewById(R.id.link_player_webview)).getJavascriptInterface("handler");
        Throwable[] thrown = new Throwable[1];
        // setGone runs on its own thread. Whatever it throws is kept in thrown, because an
        // exception on another thread would not fail the test by itself.
        Thread script = new Thread(() -> {
            try {
                ReflectionHelpers.callInstanceMethod(handler, "setGone");
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        script.start();
        script.join();
        // After the join, the main looper is idled so that work posted to the main thread runs
        // before the visibility checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(thrown[0]);
        assertEquals(View.GONE, link.findViewById(R.id.link_player_tool_view).getVisibility());
        assertEquals(View.GONE, link.findViewById(R.id.link_player_tool_lineview).getVisibility());
    }

    /** A page video that is no local file is set up on the page's player to cache while playing. */
    @Test
    public void pageVideoBarSetsUpARemoteVideo() {
        GSYVideoBar bar = ReadingFlow.children(ReadingFlow.openMyBookFirstPage(), GSYVideoBar.class).get(0);
        // A URL that is no local file goes through isPlayWhileCache. The page player's private
        // mUrl must then hold it unchanged.
        bar.isPlayWhileCache("http://api.school.example/x.mp4");
        assertEquals("http://api.school.example/x.mp4", ReflectionHelpers.getField(bar.findViewById(R.id.detail_player), "mUrl"));
    }
}
