/*
 * Holds a grade with its subjects and classes, read from JSON by Gson and passed between
 * components as a Parcelable that writes and reads id, name, subjects and classes in one fixed
 * order.
 */
package com.zc.szoomclass.DataManager.DataModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Grade implements Parcelable {
    public int id;
    public String name;
    @SerializedName("subjects")
    public List<Subject> subjectList;
    //该年级下的班级
    public List<ZCClass> zcClassList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        // Subjects use the typed-list calls with Subject.CREATOR, which store no class names;
        // classes go through writeList, so ZCClass elements are read back with their class loader.
        dest.writeTypedList(this.subjectList);
        dest.writeList(this.zcClassList);
    }

    public Grade() {
    }

    protected Grade(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.subjectList = in.createTypedArrayList(Subject.CREATOR);
        this.zcClassList = new ArrayList<ZCClass>();
        in.readList(this.zcClassList, ZCClass.class.getClassLoader());
    }

    public static final Parcelable.Creator<Grade> CREATOR = new Parcelable.Creator<Grade>() {
        @Override
        public Grade createFromParcel(Parcel source) {
            return new Grade(source);
        }

        @Override
        public Grade[] newArray(int size) {
            return new Grade[size];
        }
    };
}
