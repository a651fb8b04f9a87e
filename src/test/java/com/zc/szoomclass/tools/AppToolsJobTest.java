/*
 * Drives the tools hub as the home screen does: a signed-in student opens it through an intent
 * carrying their ids, taps the screen-record tool, and the test checks what the recorder is
 * started with before switching between the hub's two tabs. The hub's window is laid out before
 * any tap so its views can be found and clicked. Each tab click is followed by idling the main
 * looper so the fragment transaction has run before visibility is checked.
 */
package com.zc.szoomclass.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.zc.screenrecord.ScreenRecordIndexActivity;
import com.zc.szoomclass.DataManager.DataModel.Student;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.ApplicationTools.AppToolsIndexActivity;
import com.zc.szoomclass.UI.ApplicationTools.ToolsFragment;
import com.zc.szoomclass.testsupport.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The home screen's third tile opens the tools hub with the signed-in student's ids; its tools
 * tab hands them on to the screen recorder, and the tabs switch without being rebuilt.
 */
@RunWith(RobolectricTestRunner.class)
public class AppToolsJobTest {

    @Test
    public void toolsHubOpensTheScreenRecorderWithMyIdsAndSwitchesTabs() {
        // The server is started before signing in; stu01's gid and school gid carried in the
        // intent are expected below as stu-0001 and sch-0001.
        TestSession.startServer();
        Student me = TestSession.signIn("stu01", "123456");
        // as MainActivity.didSelectModuleIndex(2) starts the hub
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppToolsIndexActivity.class)
                .putExtra("user_gid", me.gid)
                .putExtra("school_gid", me.school.gid)
                .putExtra("base_url", "http://api.classroom.example");
        // setup() takes the hub through create, start and resume and makes it visible, so the
        // tools tab is already showing.
        AppToolsIndexActivity hub = Robolectric.buildActivity(AppToolsIndexActivity.class, intent).setup().get();
        Ui.layout(hub);
        ToolsFragment tools = hub.toolsFragment;
        assertTrue(tools.isVisible());

        hub.findViewById(R.id.tools_screen_record).performClick();
        Intent recorder = TestSession.nextStarted(hub, ScreenRecordIndexActivity.class);
        // The recorder gets the three values bundled under userMsg, not as top-level extras as the
        // hub received them.
        Bundle userMsg = recorder.getBundleExtra("userMsg");
        assertEquals("stu-0001", userMsg.getString("user_gid"));
        assertEquals("sch-0001", userMsg.getString("school_gid"));
        assertEquals("http://api.classroom.example", userMsg.getString("base_url"));

        hub.findViewById(R.id.tv_application).performClick();
        Ui.idle();
        assertTrue(hub.applicationFragment.isVisible());
        assertTrue(tools.isHidden());
        hub.findViewById(R.id.tv_tools).performClick();
        Ui.idle();
        // assertSame shows that switching back reuses the same fragment instance instead of
        // building a new one.
        assertSame(tools, hub.toolsFragment);
        assertTrue(tools.isVisible());
        assertTrue(hub.applicationFragment.isHidden());
    }
}
