/*
 * Checks the course list reached from the home tile. CourseFlow.openCourseRoot waits until the
 * adapter holds more than one item; the test then reads the grid and the first course card, taps a
 * subject tag in the header and waits for the list to reload. Adapter position 0 is the header, so
 * course cards start at position 1.
 */
package com.zc.szoomclass.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Root.CourseRootActivity;
import com.zc.szoomclass.testsupport.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The course tile lists my class's courses; the subject buttons of the header reload it. */
@RunWith(RobolectricTestRunner.class)
public class CourseRootJobTest {

    @Test
    public void courseTileListsClassCoursesAndSubjectFilterReloads() {
        CourseRootActivity root = CourseFlow.openCourseRoot();
        RecyclerView list = CourseFlow.courseList(root);
        // A span count of 4 gives up to four cards per row of the grid.
        assertEquals(4, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // header (grade/subject selection) + the three courses of class 7-1, newest first
        assertEquals(4, list.getAdapter().getItemCount());
        // itemView scrolls to the position and forces a measure and layout, so the holder exists
        // even though nothing is drawn under Robolectric.
        View card = CourseFlow.itemView(list, 1);
        assertEquals("Unit 1 Greetings", ((TextView) card.findViewById(R.id.course_item_title)).getText().toString());
        // Author and date are only checked for being non-empty.
        assertTrue(((TextView) card.findViewById(R.id.course_item_username)).getText().length() > 0);
        assertTrue(((TextView) card.findViewById(R.id.course_item_date)).getText().length() > 0);

        clickTag((ViewGroup) root.findViewById(R.id.gsc_selection_subject_tagslayout), "数学");
        // The reload is asynchronous, so the test waits; 2 items means the header plus one course.
        TestSession.idleUntil(() -> list.getAdapter().getItemCount() == 2, CourseFlow.WAIT);
        assertEquals("有理数的认识", ((TextView) CourseFlow.itemView(list, 1).findViewById(R.id.course_item_title)).getText().toString());
    }

    /**
     * Clicks the first child whose text equals label. Every child is cast to Button, so a child of
     * another type throws ClassCastException; if no label matches, the AssertionError fails the
     * test.
     */
    private static void clickTag(ViewGroup tags, String label) {
        for (int i = 0; i < tags.getChildCount(); i++) {
            Button b = (Button) tags.getChildAt(i);
            if (label.equals(b.getText().toString())) {
                b.performClick();
                return;
            }
        }
        throw new AssertionError("no tag " + label);
    }
}
