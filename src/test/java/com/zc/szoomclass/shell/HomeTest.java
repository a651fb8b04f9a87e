/*
 * Checks the home screen after sign-in: the title, the student's grade and class, and the
 * four-tile module grid. Tiles are clicked in order, and each must start its module's activity.
 */
package com.zc.szoomclass.shell;

import com.zc.szoomclass.testsupport.TestSession;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.talnodex.ReadingMainActivity;
import com.zc.szoomclass.MainActivity;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.ApplicationTools.AppToolsIndexActivity;
import com.zc.szoomclass.UI.Course.Root.CourseRootActivity;
import com.zc.szoomclass.UI.Exercise.Root.ExerciseRootActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen after sign-in and its four module tiles. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        Shell.freshState();
    }

    @Test
    public void homeShowsTheStudentAndEachTileOpensItsModule() {
        MainActivity main = Shell.signedInMain("stu01", "123456");
        assertEquals("全景课堂", ((TextView) main.findViewById(R.id.main_title)).getText().toString());
        assertEquals("七年级 1班", ((TextView) main.findViewById(R.id.main_userinfo_grade)).getText().toString());

        GridView grid = main.findViewById(R.id.main_module_grid);
        assertEquals(4, grid.getAdapter().getCount());
        Class<?>[] modules = {CourseRootActivity.class, ExerciseRootActivity.class, AppToolsIndexActivity.class, ReadingMainActivity.class};
        String[] titles = {"课堂", "习题", "应用工具", "阅读"};
        for (int i = 0; i < 4; i++) {
            // Each tile view is built straight from the adapter, so titles can be read without
            // laying out the grid.
            TextView title = grid.getAdapter().getView(i, null, grid).findViewById(R.id.main_module_title);
            assertEquals(titles[i], title.getText().toString());
            // Clicks with a null view, using i as both position and id; modules and titles are in
            // the same order.
            grid.performItemClick(null, i, i);
            Intent started = TestSession.nextStarted(main, modules[i]);
            // Only the tools tile, index 2, is checked for the student id, school id and base URL
            // as extras.
            if (i == 2) {
                assertEquals("stu-0001", started.getStringExtra("user_gid"));
                assertEquals("sch-0001", started.getStringExtra("school_gid"));
                assertEquals("http://api.classroom.example", started.getStringExtra("base_url"));
            }
        }
    }
}
