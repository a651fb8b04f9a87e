package com.zc.szoomclass.tools;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.zc.szoomclass.UI.Course.Room.CWorkSpaceActivity;
import com.zc.szoomclass.share.Room;

/**
 * The way into the task workspace's input bar as stu01 takes it: sign in, open the course
 * 有理数的认识 in the class room, tap the first task's share button, and (permissions granted)
 * tap an input.
 */
public final class Workspace {
    private Workspace() {
    }

    public static CWorkSpaceActivity open() {
        CWorkSpaceActivity ws = Room.enter(0, Room.FLAG_SHARE);
        shadowOf(ws.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Ui.layout(ws);
        return ws;
    }

    /** Taps one of the input bar's buttons (R.id.cinput_function_*) and lays the screen out. */
    public static void tapInput(CWorkSpaceActivity ws, int button) {
        ws.findViewById(button).performClick();
        Ui.layout(ws);
    }
}
