package com.zc.szoomclass.share;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.zc.szoomclass.DataManager.DataModel.Course;
import com.zc.szoomclass.DataManager.DataModel.SharedRes;
import com.zc.szoomclass.DataManager.Manager.CRoomDataManager;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.Network.HTTPMethod.ZCHttpResponseHandler;
import com.zc.szoomclass.Network.HTTPMethod.ZCRestClient;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Course.Room.CRoomActivity;
import com.zc.szoomclass.UI.Course.Room.CWorkSpaceActivity;
import com.zc.szoomclass.testsupport.TestSession;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Test support of the share/group jobs: the way into the task workspace as a student takes it
 * (sign in, open the course in the class room, pick a task, tap its share or group button), and
 * small helpers to reach rows and dialogs.
 */
public final class Room {
    static final String COURSE = "crs-0001";
    /** Task 1 (课前预习): class feed with my shares in each correction state. */
    static final int TASK_SHARES = 0;
    /** Task 2 (课堂活动): the group activity, and shares of each resource type. */
    static final int TASK_GROUPS = 1;
    public static final int FLAG_SHARE = 1;
    static final int FLAG_GROUP = 2;

    private Room() {
    }

    /** Signs stu01 (张小明) in and makes 有理数的认识 the current course, as the course list does. */
    static void signInWithCourse() {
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
                }
                courses.addAll(list);
            }

            @Override
            public void onFailed(int status, int code, String msg) {
                throw new AssertionError("course list: " + msg);
            }
        });
        TestSession.idleUntil(() -> !courses.isEmpty(), 10000);
        for (Course c : courses) {
            if (COURSE.equals(c.gid)) {
                CRoomDataManager.getInstance().setCurCourse(c);
            }
        }
        assertNotNull(CRoomDataManager.getInstance().getCurCourse());
    }

    /**
     * Opens the class room (the course set by signInWithCourse), selects the task at taskIndex and taps the detail pane's share (flag 1)
     * or group (flag 2) button; returns the intent the class room starts.
     */
    static Intent workspaceIntent(int taskIndex, int flag) {
        CRoomActivity room = Robolectric.buildActivity(CRoomActivity.class).setup().get();
        final Course course = CRoomDataManager.getInstance().getCurCourse();
        idleFor(400); // the class room starts loading its tasks 300 ms after opening
        TestSession.idleUntil(() -> course.missionList.size() > 2
                && CRoomDataManager.getInstance().getCurMission() == course.missionList.get(0)
                && room.findViewById(R.id.cr_taskdetail_titleview) != null
                && ((TextView) room.findViewById(R.id.cr_taskdetail_titleview)).getText().length() > 0
                && CRoomDataManager.getInstance().groupActivityList.size() > 0
                && CRoomDataManager.getInstance().curZCClass.studentList.size() > 0, 10000);
        layout(room);
        if (taskIndex > 0) {
            RecyclerView tasks = room.findViewById(R.id.croom_task_recyclerview);
            row(tasks, taskIndex).performClick();
            idle();
        }
        room.findViewById(flag == FLAG_SHARE ? R.id.cr_taskdetail_module_share_btn : R.id.cr_taskdetail_module_group_btn).performClick();
        Intent intent = shadowOf(room).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** The workspace as the class room starts it, laid out and with its first feed or groups shown. */
    public static CWorkSpaceActivity enter(int taskIndex, int flag) {
        signInWithCourse();
        return open(taskIndex, flag);
    }

    /** As enter, for a student already signed in with the course (signInWithCourse). */
    static CWorkSpaceActivity open(int taskIndex, int flag) {
        Intent intent = workspaceIntent(taskIndex, flag);
        ActivityController<CWorkSpaceActivity> c = Robolectric.buildActivity(CWorkSpaceActivity.class, intent).setup();
        layout(c.get());
        return c.get();
    }

    /** The share feed's rows (the inner list of the workspace's RefreshRecyclerView). */
    static RecyclerView feed(Activity a, int id) {
        View v = a.findViewById(id);
        return ((space.sye.z.library.RefreshRecyclerView) v).real();
    }

    /** Waits until the list holds at least n rows. */
    static void waitRows(Activity a, RecyclerView rv, int n) {
        TestSession.idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= n, 10000);
        layout(a);
    }

    /** The row view at position, scrolled into view. */
    static View row(RecyclerView rv, int position) {
        RecyclerView.ViewHolder vh = null;
        // a row being redrawn (change animation, pending update) is found after another pass
        for (int i = 0; i < 5 && vh == null; i++) {
            rv.scrollToPosition(position);
            layout(rv.getRootView());
            vh = rv.findViewHolderForAdapterPosition(position);
        }
        assertNotNull("row " + position, vh);
        return vh.itemView;
    }

    /** The row whose sharer name and text/title match (searching every position). */
    static View rowWith(RecyclerView rv, String text) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = row(rv, i);
            if (contains(v, text)) {
                return v;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    static boolean contains(View v, String text) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && String.valueOf(((TextView) v).getText()).contains(text)) {
            return true;
        }
        if (v instanceof android.view.ViewGroup && v.getVisibility() == View.VISIBLE) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (contains(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static String text(View row, int id) {
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }

    static void layout(Activity a) {
        layout(a.getWindow().getDecorView());
    }

    static void layout(View root) {
        TestSession.layout(root);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets delayed posts (dialog timers, closing a window) run. */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Clicks the confirm button of the sweet dialog on top. */
    static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        d.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle();
    }

    /** The title shown by the sweet dialog on top. */
    static String dialogTitle() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : String.valueOf(((TextView) d.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText());
    }

    /** Waits until the sweet dialog on top shows the title. */
    static void waitDialog(String title) {
        TestSession.idleUntil(() -> title.equals(dialogTitle()), 10000);
    }

    /** Shares a text as the classmate stu-0002 through the server's share call (as the classmate's app would). */
    static void classmateShares(String taskGid, String text) {
        final boolean[] done = {false};
        RequestParams params = new RequestParams();
        params.add("school_gid", DataContainer.schoolGid());
        params.add("course_gid", COURSE);
        params.add("class_gid", "cls-0701");
        params.add("task_gid", taskGid);
        params.add("user_gid", "stu-0002");
        params.add("user_name", "李小红");
        params.put("share_type", 2);
        params.add("recv_gid", "cls-0701");
        params.add("title", text);
        params.put("res_type", 1);
        params.add("text", text);
        ZCRestClient.zcPost("CShareRes/ShareRes", params, new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement json, Gson gson) {
                done[0] = true;
            }

            @Override
            public void onFailed(int status, int code, String msg) {
                throw new AssertionError("share: " + msg);
            }
        });
        TestSession.idleUntil(() -> done[0], 10000);
    }

    /**
     * What the server now lists for user: the shares of the current course and class (any task)
     * with the given share_type code, optionally of one group.
     */
    static List<SharedRes> serverShares(String userGid, int shareType, String groupGid) {
        final List<SharedRes> out = new ArrayList<>();
        final boolean[] done = {false};
        RequestParams params = new RequestParams();
        params.add("course_gid", COURSE);
        params.add("class_gid", "cls-0701");
        params.put("start_index", 0);
        params.put("count", 100);
        params.put("share_type", shareType);
        params.add("user_gid", userGid);
        if (groupGid != null) {
            params.add("group_gid", groupGid);
        }
        ZCRestClient.zcGet("CShareRes/GetResShareList", params, new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement json, Gson gson) {
                out.addAll(gson.fromJson(json, new TypeToken<List<SharedRes>>() {
                }.getType()));
                done[0] = true;
            }

            @Override
            public void onFailed(int status, int code, String msg) {
                throw new AssertionError("list: " + msg);
            }
        });
        TestSession.idleUntil(() -> done[0], 10000);
        return out;
    }

    /** The first of the shares with that title, or null. */
    static SharedRes titled(List<SharedRes> shares, String title) {
        for (SharedRes s : shares) {
            if (s.res != null && title.equals(s.res.title)) {
                return s;
            }
        }
        return null;
    }

    /** Writes a small real JPEG photo at file (what a camera or the gallery holds). */
    static File jpeg(File file) {
        try {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(java.awt.Color.ORANGE);
            g.fillRect(8, 8, 40, 30);
            g.dispose();
            file.getParentFile().mkdirs();
            javax.imageio.ImageIO.write(img, "jpg", file);
            return file;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The view of the given type inside the popup window showing over activity a. */
    static <T extends View> T popup(Activity a, Class<T> type) {
        android.view.WindowManagerImpl wm = (android.view.WindowManagerImpl) a.getSystemService(Activity.WINDOW_SERVICE);
        List<View> windows = org.robolectric.shadow.api.Shadow.<org.robolectric.shadows.ShadowWindowManagerImpl>extract(wm).getViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            T found = find(windows.get(i), type);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no popup with " + type.getSimpleName());
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
