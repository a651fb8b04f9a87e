/*
 * Remembers the grade, subject and course-tree selections in one shared instance and turns them
 * into display titles. kcTitle joins only the course, directory and point titles. gsTitle always
 * starts with grade and subject, putting fixed "all" labels in place of unselected ones.
 */
package com.zc.szoomclass.DataManager.Manager;

import com.zc.szoomclass.DataManager.DataModel.Grade;
import com.zc.szoomclass.DataManager.DataModel.KCNode;
import com.zc.szoomclass.DataManager.DataModel.KCPoint;
import com.zc.szoomclass.DataManager.DataModel.KCourse;
import com.zc.szoomclass.DataManager.DataModel.Subject;

/**
 * GradeSubject选择管理者
 */
public class GSSelectedManager {

    private static GSSelectedManager ourInstance = new GSSelectedManager();

    public static GSSelectedManager getInstance() {
        return ourInstance;
    }

    // 选中的年级
    public Grade selectedGrade;

    // 选中的学科
    public Subject selectedSubject;

    // 选中的课程主题
    public KCourse selectedKCourse;

    // 选中的课程目录
    public KCNode selectedKCNode;

    // 选中的课程目标点
    public KCPoint selectedKCPoint;

    private GSSelectedManager() {

    }

    /**
     * 获取课程标题
     * @return 标题
     */
    public String kcTitle() {
        StringBuilder sb = new StringBuilder();

        // Each selected level adds its title after " - "; if the course is unset but the node is
        // set, the result starts with " - ".
        if (selectedKCourse != null) {
            sb.append(selectedKCourse.title);
        }

        if (selectedKCNode != null) {
            sb.append(" - " + selectedKCNode.title);
        }

        if (selectedKCPoint != null) {
            sb.append(" - " + selectedKCPoint.title);
        }

        String title = sb.toString();
        // With nothing selected the builder is empty, so the fixed all-courses label is returned
        // instead.
        if (title.length() > 0) {
            return title;
        } else {
            return "全部课程";
        }
    }

    /**
     * GS标题（显示用）
     * @return GS的标题
     */
    public String gsTitle() {
        StringBuilder sb = new StringBuilder();

        // Grade and subject always contribute a part, so the result is never empty; a grade G with
        // no subject gives "G - " followed by the all-subjects label.
        if (selectedGrade != null) {
            sb.append(selectedGrade.name);
        } else {
            sb.append("全部年级");
        }

        if (selectedSubject != null) {
            sb.append(" - " + selectedSubject.name);
        } else {
            sb.append(" - 全部学科");
        }

        if (selectedKCourse != null) {
            sb.append(" - " + selectedKCourse.title);
        }

        if (selectedKCNode != null) {
            sb.append(" - " + selectedKCNode.title);
        }

        if (selectedKCPoint != null) {
            sb.append(" - " + selectedKCPoint.title);
        }

        return sb.toString();
    }
}
