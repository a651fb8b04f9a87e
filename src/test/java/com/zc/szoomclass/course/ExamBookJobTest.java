/*
 * Follows a task to two resources whose player shows only a card with an open button: the exam
 * paper, which starts ExamPaperActivity, and the book, which starts PageViewActivity. Each click
 * only records the start, so the test checks the intent's extras and then builds the started
 * activity itself with Robolectric. It then checks the screen the activity shows.
 */
package com.zc.szoomclass.course;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.talnodex.PageViewActivity;
import com.talnodex.modelInfo.ReadModel;
import com.zc.szoomclass.DataManager.DataModel.ExamPaper;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Room.CRoomActivity;
import com.zc.szoomclass.UI.Exercise.ExamPaperActivity;
import com.zc.szoomclass.UI.ResPlayer.BookPlayerFragment;
import com.zc.szoomclass.UI.ResPlayer.ExercisePlayerFragment;
import com.zc.szoomclass.testsupport.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Exam-paper and book resources of a task show a card whose button opens the paper or the book. */
@RunWith(RobolectricTestRunner.class)
public class ExamBookJobTest {

    @Test
    public void examPaperAndBookOpenFromTheTask() {
        CRoomActivity room = CourseFlow.openCourse("有理数的认识");
        // Task row 1 starts on its exam-paper resource, so the pane shows that player without
        // selecting a resource.
        CourseFlow.selectTask(room, 1);
        CourseFlow.waitForPlayer(room, ExercisePlayerFragment.class);
        assertEquals("试卷：有理数随堂小测", CourseFlow.playerText(room, R.id.office_player_prompt_textview));
        // The exercise player's card uses the office player's view ids.
        CourseFlow.playerView(room, R.id.office_player_open_btn).performClick();
        // nextStarted returns the intent the room recorded for ExamPaperActivity; the paper
        // travels as a parcelable under exam_paper.
        Intent paper = TestSession.nextStarted(room, ExamPaperActivity.class);
        assertEquals("tp-0001", ((ExamPaper) paper.getParcelableExtra("exam_paper")).gid);
        ExamPaperActivity exam = Robolectric.buildActivity(ExamPaperActivity.class, paper).setup().get();
        // Runs the exam activity's posted work before its paper name is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("有理数随堂小测", CourseFlow.text(exam, R.id.ex_paper_pre_paper_name));

        // Position 6 of this task's resource strip is the book.
        CourseFlow.selectResource(room, 6);
        CourseFlow.waitForPlayer(room, BookPlayerFragment.class);
        assertEquals("小兔子的一天", CourseFlow.playerText(room, R.id.book_player_title));
        CourseFlow.playerView(room, R.id.book_player_open_btn).performClick();
        Intent book = TestSession.nextStarted(room, PageViewActivity.class);
        // The book reaches the reader as a serializable ReadModel under readModel.
        assertEquals("book-0001", ((ReadModel) book.getSerializableExtra("readModel")).getGid());
        // fromTaskTo marks the reader as opened from a task; the next assertion expects its back
        // label to be 关闭.
        assertEquals("fromTask", book.getStringExtra("fromTaskTo"));
        PageViewActivity reader = Robolectric.buildActivity(PageViewActivity.class, book).setup().get();
        assertEquals("关闭", CourseFlow.text(reader, R.id.tv_back));
        // the book's pages are downloaded and shown
        TestSession.idleUntil(() -> reader.findViewById(R.id.progressbar).getVisibility() == View.GONE, CourseFlow.WAIT);
    }
}
