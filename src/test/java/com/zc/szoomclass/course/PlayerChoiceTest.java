package com.zc.szoomclass.course;

import static org.junit.Assert.assertEquals;

import android.app.Fragment;
import android.view.View;

import com.zc.gsyvideoplayer.GSYvideoFragment;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Room.CRoomActivity;
import com.zc.szoomclass.UI.ResPlayer.BookPlayerFragment;
import com.zc.szoomclass.UI.ResPlayer.ExercisePlayerFragment;
import com.zc.szoomclass.UI.ResPlayer.GameTestFragment;
import com.zc.szoomclass.UI.ResPlayer.ImagePlayerFragment;
import com.zc.szoomclass.UI.ResPlayer.PaintBoardFragment;
import com.zc.szoomclass.UI.ResPlayer.UnknowPlayerFragment;
import com.zc.szoomclass.UI.ResPlayer.VotePlayerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Which player each resource type and file extension gets, and which of them may open full screen
 * (the zoom button: Text, Link and files that are not office documents).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerChoiceTest {

    @Test
    public void eachResourceTypeGetsItsPlayer() {
        CRoomActivity room = CourseFlow.openCourse("有理数的认识");
        CourseFlow.selectTask(room, 1);
        assertEquals("1/9", CourseFlow.text(room, R.id.task_res_count));

        expect(room, 0, ExercisePlayerFragment.class, false);   // ExamPaper
        expect(room, 1, UnknowPlayerFragment.class, false);     // App
        expect(room, 2, GSYvideoFragment.class, false);         // ScreenRecord, after its video downloads
        expect(room, 3, GameTestFragment.class, false);         // EGTestPaper
        expect(room, 4, ImagePlayerFragment.class, true);       // ShareSubmitFile png
        expect(room, 5, PaintBoardFragment.class, false);
        expect(room, 6, BookPlayerFragment.class, false);       // ZoomBook
        expect(room, 7, VotePlayerFragment.class, false);
        expect(room, 8, UnknowPlayerFragment.class, true);      // File .wav: not an audio extension of the app

        CourseFlow.selectTask(room, 0);
        expect(room, 0, com.zc.szoomclass.UI.ResPlayer.TextPlayerFragment.class, true);
        expect(room, 1, com.zc.szoomclass.UI.ResPlayer.LinkPlayerFragment.class, true);
        expect(room, 4, GSYvideoFragment.class, true);          // File .mp4
        expect(room, 5, com.zc.szoomclass.UI.ResPlayer.OfficePlayerFragment.class, false); // File .pdf
    }

    private static void expect(CRoomActivity room, int position, Class<? extends Fragment> player, boolean zoomable) {
        CourseFlow.selectResource(room, position);
        CourseFlow.waitForPlayer(room, player);
        assertEquals(player.getSimpleName() + " zoom", zoomable ? View.VISIBLE : View.GONE,
                room.findViewById(R.id.task_res_zoom_btn).getVisibility());
    }
}
