package com.zc.szoomclass.tools;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.zc.szoomclass.DataManager.DataModel.Course;
import com.zc.szoomclass.DataManager.Manager.CRoomDataManager;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.Network.HTTPMethod.ZCHttpResponseHandler;
import com.zc.szoomclass.Network.HTTPMethod.ZCRestClient;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Room.CRoomActivity;
import com.zc.szoomclass.UI.Course.Room.CWorkSpaceActivity;
import com.zc.szoomclass.testsupport.TestSession;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The way into the task workspace's input bar as stu01 takes it: sign in, open the course
 * 有理数的认识 in the class room, tap the first task's share button, and (permissions granted)
 * tap an input.
 */
public final class Workspace {
    private Workspace() {
    }

    public static CWorkSpaceActivity open() {
        TestSession.startServer();
        TestSession.signIn("stu01", "123456");
        final List<Course> courses = new ArrayList<>();
        RequestParams params = new RequestParams();
        params.add("school_gid", DataContainer.schoolGid());
        params.put("start_index", 0);
        params.put("count", 20);
        params.add("class_gid", DataContainer.zcClassGid());
        params.add("class_gids", DataContainer.getClassList().toString());
        ZCRestClient.zcPost("course/listbyclass", params, new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement json, Gson gson) {
                List<Course> list = gson.fromJson(json, new TypeToken<List<Course>>() {
                }.getType());
                for (Course c : list) {
                    c.handleProperty();
                    if ("crs-0001".equals(c.gid)) {
                        courses.add(c);
                    }
                }
            }

            @Override
            public void onFailed(int status, int code, String msg) {
                throw new AssertionError("course list: " + msg);
            }
        });
        TestSession.idleUntil(() -> !courses.isEmpty(), 20000);
        CRoomDataManager.getInstance().setCurCourse(courses.get(0));

        CRoomActivity room = Robolectric.buildActivity(CRoomActivity.class).setup().get();
        Ui.idleFor(400); // the class room loads its tasks 300 ms after opening
        TestSession.idleUntil(() -> courses.get(0).missionList.size() > 0, 20000);
        Ui.layout(room);
        room.findViewById(R.id.cr_taskdetail_module_share_btn).performClick();
        Intent intent = shadowOf(room).getNextStartedActivity();
        assertNotNull(intent);
        CWorkSpaceActivity ws = Robolectric.buildActivity(CWorkSpaceActivity.class, intent).setup().get();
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
