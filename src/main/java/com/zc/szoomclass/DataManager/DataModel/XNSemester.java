package com.zc.szoomclass.DataManager.DataModel;

/**
 * 学年和学期
 */
public class XNSemester {

    // 当前学年
    public XNYear curXNYear;

    // 当前学期
    public Semester curSemester;
}
