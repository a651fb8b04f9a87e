/*
 * Exercises the interaction socket between the signed-in student and the stub server. A GotoClass
 * message from the teacher side must start the class room activity for the named course. Signing
 * in as another user, or destroying the main screen, must drop the earlier connection. Each test
 * starts from Shell.freshState. Online status is read from StubServer and polled, because the
 * socket connects and closes asynchronously.
 */
package com.zc.szoomclass.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zc.stubserver.StubServer;
import com.zc.szoomclass.DataManager.Manager.CRoomDataManager;
import com.zc.szoomclass.MainActivity;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Room.CRoomActivity;
import com.zc.szoomclass.UI.Setting.MainSettingActivity;
import com.zc.szoomclass.testsupport.TestSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The teacher's GotoClass over the interaction socket takes the signed-in student into the class room. */
@RunWith(RobolectricTestRunner.class)
public class GotoClassTest {

    @Before
    public void setUp() {
        Shell.freshState();
    }

    /**
     * Drains the queue of activities started by main and returns true on the first intent for
     * CRoomActivity; intents checked before it are consumed, so a later call sees only newer
     * starts.
     */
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
        // The socket must be online before the message can be delivered; sendGotoClass reports
        // whether it went out.
        TestSession.idleUntil(() -> StubServer.isOnline("stu-0001"), 10000);

        assertTrue(StubServer.sendGotoClass("stu-0001", "crs-0001"));
        TestSession.idleUntil(() -> startedClassRoom(main), 10000);
        // The room data manager's current course is the one named in the message.
        assertEquals("crs-0001", CRoomDataManager.getInstance().getCurCourse().gid);
    }

    /** Signing in again closes the earlier socket, and closing the main screen closes the last one. */
    @Test
    public void signingInAgainAndClosingTheMainScreenCloseTheEarlierSocket() {
        // Builds the main activity through a controller rather than a helper so the test can
        // destroy it at the end.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TestSession.idleUntil(() -> main.findViewById(R.id.sign_in_btn) != null, 5000);
        Shell.typeAndSignIn(main, "stu02", "123456");
        TestSession.idleUntil(() -> main.findViewById(R.id.main_userinfo_name) != null && StubServer.isOnline("stu-0002"), 10000);

        exitAndSignIn(main, "stu01");
        // Signing in as stu01 must close stu02's socket.
        TestSession.idleUntil(() -> !StubServer.isOnline("stu-0002"), 10000);
        exitAndSignIn(main, "stu02");
        TestSession.idleUntil(() -> StubServer.isOnline("stu-0002"), 10000);
        // Destroying the main screen must close the socket of the user still signed in.
        controller.pause().stop().destroy();
        TestSession.idleUntil(() -> !StubServer.isOnline("stu-0002"), 10000);
    }

    /** Exits through the settings screen and signs in again on the sign-in screen it shows. */
    private static void exitAndSignIn(MainActivity main, String user) {
        main.findViewById(R.id.main_setting_btn).performClick();
        // Returns result code 1 from the settings screen, which is the path by which the test gets
        // back to the sign-in screen.
        shadowOf(main).receiveResult(TestSession.nextStarted(main, MainSettingActivity.class), 1, null);
        TestSession.idleUntil(() -> main.findViewById(R.id.sign_in_btn) != null, 5000);
        Shell.typeAndSignIn(main, user, "123456");
        TestSession.idleUntil(() -> main.findViewById(R.id.main_userinfo_name) != null, 10000);
    }
}
