/*
 * Opens a course through CourseFlow and checks its task screen. The course has three tasks, the
 * first selected with its detail panel filled, and a locked third row that ignores taps. The
 * refresh asks for confirmation, reloads the tasks and selects the first one again. The wait for
 * the reload uses TestSession.idleUntil with CourseFlow.WAIT.
 */
package com.zc.szoomclass.course;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Room.CRoomActivity;
import com.zc.szoomclass.testsupport.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A course opens on its task list with lock states, the first task selected. */
@RunWith(RobolectricTestRunner.class)
public class CRoomJobTest {

    @Test
    public void courseOpensOnItsTasksFirstSelected() {
        CRoomActivity room = CourseFlow.openCourse("有理数的认识");
        assertEquals("有理数的认识", CourseFlow.text(room, R.id.croom_title));
        RecyclerView tasks = room.findViewById(R.id.croom_task_recyclerview);
        assertEquals(3, tasks.getAdapter().getItemCount());
        // The detail panel shows task 1, and task_res_count reads 1/6 for it.
        assertEquals("1", CourseFlow.text(room, R.id.cr_taskdetail_indexview));
        assertEquals("课前预习", CourseFlow.text(room, R.id.cr_taskdetail_titleview));
        assertEquals("10 分钟", CourseFlow.text(room, R.id.cr_taskdetail_timeview));
        assertEquals("1/6", CourseFlow.text(room, R.id.task_res_count));
    }

    /** Locked rows show the lock instead of the title and ignore taps; the refresh re-reads the locks and re-selects the first task. */
    @Test
    public void lockedTaskIgnoresTapsAndRefreshReselectsFirst() {
        CRoomActivity room = CourseFlow.openCourse("有理数的认识");
        RecyclerView tasks = room.findViewById(R.id.croom_task_recyclerview);
        // Row 2 is the locked task in this course's data.
        View locked = CourseFlow.itemView(tasks, 2);
        assertEquals(View.VISIBLE, locked.findViewById(R.id.cr_task_list_item_lock_img).getVisibility());
        assertEquals(View.GONE, locked.findViewById(R.id.cr_task_list_item_titleview).getVisibility());
        assertEquals(View.GONE, CourseFlow.itemView(tasks, 0).findViewById(R.id.cr_task_list_item_lock_img).getVisibility());

        locked.performClick();
        // The detail still shows the first task, so the tap on the locked row was ignored.
        assertEquals("课前预习", CourseFlow.text(room, R.id.cr_taskdetail_titleview));

        CourseFlow.selectTask(room, 1);
        assertEquals("课堂活动", CourseFlow.text(room, R.id.cr_taskdetail_titleview));
        // The second task's time text differs from the first's, showing the panel follows the
        // selection.
        assertEquals("无限制", CourseFlow.text(room, R.id.cr_taskdetail_timeview));

        room.findViewById(R.id.refresh_task_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation is the latest dialog once the looper has run.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("刷新任务吗?", ((TextView) confirm.findViewById(R.id.km_custom_dialog_message)).getText().toString());
        confirm.findViewById(R.id.km_custom_dialog_positive_btn).performClick();
        // The first task being selected again is what marks the refresh as finished.
        TestSession.idleUntil(() -> "课前预习".equals(CourseFlow.text(room, R.id.cr_taskdetail_titleview)), CourseFlow.WAIT);
        // After the locks are read again, row 2 is still locked.
        assertEquals(View.VISIBLE, CourseFlow.itemView(tasks, 2).findViewById(R.id.cr_task_list_item_lock_img).getVisibility());
    }
}
