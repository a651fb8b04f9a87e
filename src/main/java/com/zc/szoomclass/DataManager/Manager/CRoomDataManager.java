/*
 * Keeps the app-wide current selection of class, grade, group, course, mission and group activity
 * in one eagerly created instance. Changing the class reloads that class's students and its group
 * activity list from the server. Changing the course clears the mission and the activity list
 * before reloading activities. Both loads are asynchronous: students go into the ZCClass that was
 * current when the request started, and activity results are dropped unless both class and course
 * are still the ones requested.
 */
package com.zc.szoomclass.DataManager.Manager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.zc.szoomclass.DataManager.DataModel.Course;
import com.zc.szoomclass.DataManager.DataModel.Grade;
import com.zc.szoomclass.DataManager.DataModel.Group;
import com.zc.szoomclass.DataManager.DataModel.GroupActivity;
import com.zc.szoomclass.DataManager.DataModel.Member;
import com.zc.szoomclass.DataManager.DataModel.Mission;
import com.zc.szoomclass.DataManager.DataModel.ZCClass;
import com.zc.szoomclass.Network.HTTPMethod.ZCHttpResponseHandler;
import com.zc.szoomclass.Network.HTTPMethod.ZCRestClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * ZCClassRoom数据管理者
 */
public class CRoomDataManager {

    private static CRoomDataManager ourInstance = new CRoomDataManager();

    public static CRoomDataManager getInstance() {
        return ourInstance;
    }

    // 当前选中的班级
    public ZCClass curZCClass;

    // 当前选中的年级
    public Grade curClassGrade;

    // 当前班级的 Groups
    public Group curGroup;

    // 当前课程
    private Course curCourse;

    // 当前任务
    private Mission curMission;

    // 标记是否进入班级
    private boolean isGotoClass;

    // 当前选中的小组活动
    public GroupActivity curGroupActivity;

    // 当前班级和课程的小组活动列表
    public List<GroupActivity> groupActivityList = new ArrayList<GroupActivity>();

    private CRoomDataManager() {

    }

    /**
     * 设置当前班级
     * @param zcClass 班级
     */
    public void setCurZCClass(ZCClass zcClass) {
        // Compared by reference, so setting the same object again triggers no reload; passing null
        // clears the class, and both loaders then return early.
        if (curZCClass != zcClass) {
            curZCClass = zcClass;
            loadCurrentClassStudents();
            loadCurrentGroupActivityList();
        }
    }

    /**
     * 设置当前年级
     * @param grade 年级
     */
    public void setCurClassGrade(Grade grade) {
        curClassGrade = grade;
    }

    /**
     * 设置 是否进入班级
     * @param enter 是否进入
     */
    public void setGotoClass(boolean enter) {
        if (isGotoClass != enter) {
            isGotoClass = enter;
        }
    }

    /**
     * 设置当前课程.
     * @param course 课程.
     */
    public void setCurCourse(Course course) {
        if(curCourse != course) {
            curCourse = course;
            // A mission belongs to the previous course, so it is cleared, and the list is emptied
            // at once so readers see no activities from the old course while the new request is
            // pending.
            setCurMission(null);

            // 清除Group activities列表
            groupActivityList.clear();

            loadCurrentGroupActivityList();
        }
    }
    public Course getCurCourse() {
        return curCourse;
    }

    /**
     * 设置当前任务.
     * @param mission 任务.
     */
    public void setCurMission(Mission mission) {
        if(curMission != mission) {
            curMission = mission;
        }
    }
    public Mission getCurMission() {
        return curMission;
    }

    /**
     * 加载当前班级学生...
     */
    private void loadCurrentClassStudents() {
        if (curZCClass == null) {
            return;
        }

        // Captured so the response fills the class that was requested, even if curZCClass changes
        // before the reply arrives.
        final ZCClass zcClass = curZCClass;
        RequestParams params = new RequestParams();
        params.add("class_gid", curZCClass.gid);

        ZCRestClient.zcGet("student/getlistbyclass", params, new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement jsonElement, Gson gson) {
                Type type = new TypeToken<List<Member>>() {
                }.getType();
                List<Member> memberList = gson.fromJson(jsonElement, type);
                // Replaces the contents in place, so anyone holding this studentList sees the new
                // members; a failed request leaves the old list untouched.
                zcClass.studentList.clear();
                zcClass.studentList.addAll(memberList);
            }

            @Override
            public void onFailed(int zcErrCode, int httpErrCode, String message) {

            }
        });
    }

    /**
     * 加载当前小组活动列表
     */
    private void loadCurrentGroupActivityList() {
        // Needs both a class and a course; with either missing no request is sent and the list
        // keeps whatever it already held.
        if (curZCClass == null || curCourse == null) return;

        final Course course = curCourse;
        final ZCClass zcClass = curZCClass;
        RequestParams params = new RequestParams();
        params.add("school_gid", DataContainer.schoolGid());
        params.add("course_gid", curCourse.gid);
        params.add("class_gid", curZCClass.gid);

        ZCRestClient.zcGet("CGroupActivity/ActivityForTask", params, new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement jsonElement, Gson gson) {
                Type type = new TypeToken<List<GroupActivity>>() {
                }.getType();
                List<GroupActivity> activityList = gson.fromJson(jsonElement, type);
                // Discards a late response whose class or course no longer matches the current
                // selection, for example after the course is switched twice before the first reply
                // arrives.
                if (course != curCourse || zcClass != curZCClass) return;
                groupActivityList.clear();
                groupActivityList.addAll(activityList);
            }

            @Override
            public void onFailed(int zcErrCode, int httpErrCode, String message) {

            }
        });
    }
}
