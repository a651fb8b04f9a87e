package com.zc.szoomclass.course;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Room.CRoomActivity;
import com.zc.szoomclass.UI.Course.Root.CourseRootActivity;
import com.zc.szoomclass.testsupport.TestSession;

import org.robolectric.Robolectric;

import java.time.Duration;

import space.sye.z.library.RefreshRecyclerView;

/**
 * The way a student reaches the course screens: sign in, home screen, course tile, course card,
 * task, resource.
 */
final class CourseFlow {
    static final long WAIT = 30000;

    private CourseFlow() {
    }

    /** Signs in as stu01, shows the home screen and taps its course tile (tile 0). */
    static CourseRootActivity openCourseRoot() {
        Intent intent = TestSession.openHomeTile(0, CourseRootActivity.class, WAIT);
        CourseRootActivity root = Robolectric.buildActivity(CourseRootActivity.class, intent).setup().get();
        TestSession.idleUntil(() -> courseList(root).getAdapter().getItemCount() > 1, WAIT);
        return root;
    }

    static RecyclerView courseList(CourseRootActivity root) {
        return ((RefreshRecyclerView) root.findViewById(R.id.course_root_recyclerView)).real();
    }

    /** Opens the course card with this title, as a tap on it does. */
    static CRoomActivity openCourse(String title) {
        CourseRootActivity root = openCourseRoot();
        RecyclerView list = courseList(root);
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            View card = itemView(list, i);
            if (title.equals(((TextView) card.findViewById(R.id.course_item_title)).getText().toString())) {
                card.performClick();
                Intent intent = TestSession.nextStarted(root, CRoomActivity.class);
                CRoomActivity room = Robolectric.buildActivity(CRoomActivity.class, intent).setup().get();
                // the task list is requested 300 ms after the room opens
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                TestSession.idleUntil(() -> text(room, R.id.cr_taskdetail_titleview).length() > 0, WAIT);
                return room;
            }
        }
        fail("no course card " + title);
        return null;
    }

    /** Taps row position of the room's task list. */
    static void selectTask(CRoomActivity room, int position) {
        itemView(room.findViewById(R.id.croom_task_recyclerview), position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps item position of the task's resource strip. */
    static void selectResource(Activity activity, int position) {
        itemView(activity.findViewById(R.id.task_reslist_recyclerview), position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The player fragment the resource pane shows now (added and not hidden), or null. */
    static Fragment shownPlayer(Activity activity) {
        Fragment detail = activity.getFragmentManager().findFragmentById(R.id.croom_taskdetail_layout);
        Fragment res = detail.getChildFragmentManager().findFragmentById(R.id.cr_taskdetail_res_layout);
        for (Fragment f : res.getChildFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    /** A view of the player the pane shows now (players reuse layouts, so ids repeat in the activity). */
    static View playerView(Activity activity, int id) {
        return shownPlayer(activity).getView().findViewById(id);
    }

    static String playerText(Activity activity, int id) {
        return ((TextView) playerView(activity, id)).getText().toString();
    }

    /** Waits until the pane shows a player of this class (downloads finish first). */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T waitForPlayer(Activity activity, Class<T> cls) {
        TestSession.idleUntil(() -> cls.isInstance(shownPlayer(activity)) && shownPlayer(activity).getView() != null, WAIT);
        return (T) shownPlayer(activity);
    }

    /** The view of the item at adapter position, after laying the list out around it. */
    static View itemView(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no item at " + position, holder);
        return holder.itemView;
    }

    static void layout(View view) {
        int w = view.getWidth() > 0 ? view.getWidth() : 1280;
        int h = view.getHeight() > 0 ? view.getHeight() : 800;
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getLeft() + w, view.getTop() + h);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

}
