package com.zc.szoomclass.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zc.stubserver.StubServer;
import com.zc.szoomclass.DataManager.Manager.CRoomDataManager;
import com.zc.szoomclass.MainActivity;
import com.zc.szoomclass.UI.Course.Room.CRoomActivity;
import com.zc.szoomclass.testsupport.TestSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The teacher's GotoClass over the interaction socket takes the signed-in student into the class room. */
@RunWith(RobolectricTestRunner.class)
public class GotoClassTest {

    @Before
    public void setUp() {
        Shell.freshState();
    }

    private static boolean startedClassRoom(MainActivity main) {
        Intent intent;
        while ((intent = shadowOf(main).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(CRoomActivity.class.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void gotoClassOpensTheClassRoomOfThatCourse() {
        MainActivity main = Shell.signedInMain("stu01", "123456");
        TestSession.idleUntil(() -> StubServer.isOnline("stu-0001"), 10000);

        assertTrue(StubServer.sendGotoClass("stu-0001", "crs-0001"));
        TestSession.idleUntil(() -> startedClassRoom(main), 10000);
        assertEquals("crs-0001", CRoomDataManager.getInstance().getCurCourse().gid);
    }
}
