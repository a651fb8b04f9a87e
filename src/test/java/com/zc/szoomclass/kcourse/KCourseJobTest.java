/*
 * Tests the KCourseActivity course picker against TestSession's server. open signs in, resets
 * GSSelectedManager's selection to the student's grade with nothing else chosen, builds the
 * activity and waits for its two courses. chooseCourse, nodeTitles and clickRow act on the course
 * RecyclerView and the node ExpandableListView, laying them out at a fixed 800×1200 first. Results
 * are read back from the GSSelectedManager singleton, which is why open clears every selected
 * field before each test. The parcel test needs no server.
 */
package com.zc.szoomclass.kcourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zc.szoomclass.DataManager.DataModel.KCNode;
import com.zc.szoomclass.DataManager.DataModel.KCUnit;
import com.zc.szoomclass.DataManager.DataModel.KCourse;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.DataManager.Manager.GSSelectedManager;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.KCourse.KCourseActivity;
import com.zc.szoomclass.testsupport.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The course catalogue picker (kcourse/listbystu, kcourse/unitlist). */
@RunWith(RobolectricTestRunner.class)
public class KCourseJobTest {
    /**
     * Timeout in milliseconds for each idleUntil wait.
     */
    private static final long WAIT = 10000;

    /** Pick a course, a unit node and a point; "done" stores them and answers RESULT_FIRST_USER. */
    @Test
    public void pickedCourseNodeAndPointAreStoredOnDone() {
        KCourseActivity kc = open();
        chooseCourse(kc, "七年级数学(上)");
        // Two node groups appear once the chosen course's units have loaded.
        TestSession.idleUntil(() -> nodeTitles(kc).size() == 2, WAIT);
        // With every group collapsed, the groups sit at flat positions 0 and 1. Tapping group 1
        // expands it, so its points take positions 2 and 3.
        clickRow(kc, 1);                                  // group "1.2 有理数"
        clickRow(kc, 3);                                  // its second point "相反数"
        kc.findViewById(R.id.kc_done_btn).performClick();

        GSSelectedManager selected = GSSelectedManager.getInstance();
        assertEquals("kc-math7", selected.selectedKCourse.gid);
        assertEquals("kcn-1-2", selected.selectedKCNode.gid);
        assertEquals("kcp-1-2-2", selected.selectedKCPoint.gid);
        // The title joins the course, node and point titles with " - " in that order.
        assertEquals("七年级数学(上) - 1.2 有理数 - 相反数", selected.kcTitle());
        assertTrue(kc.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(kc).getResultCode());
    }

    /** Choosing a course lists the nodes of its units; choosing another replaces them and drops the node choice. */
    @Test
    public void chosenCourseListsItsUnitNodes() {
        KCourseActivity kc = open();
        chooseCourse(kc, "七年级数学(上)");
        TestSession.idleUntil(() -> nodeTitles(kc).equals(List.of("1.1 正数和负数", "1.2 有理数")), WAIT);
        // A node is chosen first, so that the null checks below show that switching course drops
        // it.
        clickRow(kc, 0);

        chooseCourse(kc, "七年级语文(上)");
        // The node list is replaced, not added to: only the second course's single node remains.
        TestSession.idleUntil(() -> nodeTitles(kc).equals(List.of("观沧海")), WAIT);
        kc.findViewById(R.id.kc_done_btn).performClick();
        assertEquals("kc-chn7", GSSelectedManager.getInstance().selectedKCourse.gid);
        assertNull(GSSelectedManager.getInstance().selectedKCNode);
        assertNull(GSSelectedManager.getInstance().selectedKCPoint);
    }

    /** A course parcels with its units and their nodes, as an Intent extra carries it. */
    @Test
    public void courseWithUnitsIsParceledWithThem() {
        KCNode node = new KCNode();
        node.title = "1.1 正数和负数";
        KCUnit unit = new KCUnit();
        unit.title = "第一章 有理数";
        unit.nodeList = new ArrayList<>(List.of(node));
        KCourse course = new KCourse();
        // A new KCourse must already hold a usable unitList for add to work.
        course.unitList.add(unit);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(course, 0);
        // The read must start from the beginning of the parcel.
        parcel.setDataPosition(0);
        // The class loader lets the parcel resolve the KCourse class name that writeParcelable
        // stored.
        KCourse back = parcel.readParcelable(KCourse.class.getClassLoader());
        assertEquals("第一章 有理数", back.unitList.get(0).title);
        assertEquals("1.1 正数和负数", back.unitList.get(0).nodeList.get(0).title);
    }

    /** Signs in and opens the picker the way a host screen would, with the student's grade and no subject chosen. */
    private static KCourseActivity open() {
        TestSession.startServer();
        TestSession.signIn("stu01", "123456");
        GSSelectedManager selected = GSSelectedManager.getInstance();
        // The grade comes from the signed-in account, so the course list matches that student.
        selected.selectedGrade = DataContainer.getInstance().sAccount.grade;
        selected.selectedSubject = null;
        selected.selectedKCourse = null;
        selected.selectedKCNode = null;
        selected.selectedKCPoint = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KCourseActivity.class);
        KCourseActivity kc = Robolectric.buildActivity(KCourseActivity.class, intent).setup().get();
        // the course list is requested 300 ms after the window opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The test waits until both of the student's courses are listed.
        TestSession.idleUntil(() -> courses(kc).getAdapter().getItemCount() == 2, WAIT);
        return kc;
    }

    private static RecyclerView courses(KCourseActivity kc) {
        return kc.findViewById(R.id.kc_recyclerview);
    }

    private static void chooseCourse(KCourseActivity kc, String title) {
        RecyclerView list = courses(kc);
        // Only laid-out children exist, so only courses within the 1200 px height can be found and
        // tapped.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.kc_list_item_title)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        fail("no course " + title);
    }

    private static ExpandableListView nodes(KCourseActivity kc) {
        return kc.findViewById(R.id.kc_node_expandview);
    }

    private static List<String> nodeTitles(KCourseActivity kc) {
        ExpandableListView list = nodes(kc);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            // getGroupView builds a fresh row for each group, so titles are read even for groups
            // that are not on screen.
            View row = list.getExpandableListAdapter().getGroupView(i, false, null, list);
            titles.add(((TextView) row.findViewById(R.id.kc_node_item_name)).getText().toString());
        }
        return titles;
    }

    /** Taps the row at this flat position of the node list (groups and the expanded group's points). */
    private static void clickRow(KCourseActivity kc, int flatPosition) {
        ExpandableListView list = nodes(kc);
        layout(list);
        // The child index is the flat position minus the first visible one. A row scrolled off
        // screen gives null.
        View row = list.getChildAt(flatPosition - list.getFirstVisiblePosition());
        list.performItemClick(row, flatPosition, list.getItemIdAtPosition(flatPosition));
        // Idling runs the expand or select work the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layout(View view) {
        // Exact 800×1200 specs give the list a real size, so it creates child rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 1200);
    }
}
