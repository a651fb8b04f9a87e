/*
 * Extends the member record with the logged-in student's grade, current class, school and class
 * list. After Gson parsing, handleProperty lets each ZCClass process its own data, and the
 * Parcelable methods place these fields after the ones Member writes.
 */
package com.zc.szoomclass.DataManager.DataModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 学生账号(登录用户): 成员信息加上年级、班级与学校
 */
public class Student extends Member {

    // 年级
    @SerializedName("grade")
    public Grade grade;

    // 所在班级
    @SerializedName("zc_class")
    public ZCClass zcClass;

    // 学校
    @SerializedName("school")
    public School school;

    // 所有班级
    @SerializedName("class_list")
    public List<ZCClass> classList;

    public Student() {
    }

    /**
     * 处理解析后的数据: 班级的显示名字
     */
    public void handleProperty() {
        // A null zcClass or classList is skipped, and an empty list does nothing.
        if (zcClass != null) {
            zcClass.handleProcessData();
        }
        if (classList != null) {
            for (ZCClass zcc : classList) {
                zcc.handleProcessData();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Member's fields come first, and the Parcel constructor calls super(in) first, so the two
        // sides stay in step; the student fields must follow in the same order.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.grade, flags);
        dest.writeParcelable(this.zcClass, flags);
        dest.writeParcelable(this.school, flags);
        dest.writeTypedList(this.classList);
    }

    protected Student(Parcel in) {
        super(in);
        this.grade = in.readParcelable(Grade.class.getClassLoader());
        this.zcClass = in.readParcelable(ZCClass.class.getClassLoader());
        this.school = in.readParcelable(School.class.getClassLoader());
        this.classList = in.createTypedArrayList(ZCClass.CREATOR);
    }

    /**
     * Student declares its own CREATOR so that a Parcel rebuilds a Student rather than a plain
     * Member.
     */
    public static final Parcelable.Creator<Student> CREATOR = new Parcelable.Creator<Student>() {
        @Override
        public Student createFromParcel(Parcel source) {
            return new Student(source);
        }

        @Override
        public Student[] newArray(int size) {
            return new Student[size];
        }
    };
}
