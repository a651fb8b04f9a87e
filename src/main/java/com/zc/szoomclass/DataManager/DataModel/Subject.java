/*
 * Holds a subject's gid and name, filled by Gson from the JSON keys "gid" and "name", and passed
 * between Android components as a Parcelable.
 */
package com.zc.szoomclass.DataManager.DataModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 学科
 */
public class Subject implements Parcelable {

    // gid
    @SerializedName("gid")
    public String gid;

    // 名字
    @SerializedName("name")
    public String name;

    public Subject() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.gid);
        dest.writeString(this.name);
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, gid then name; changing one
     * order without the other swaps the values.
     */
    protected Subject(Parcel in) {
        this.gid = in.readString();
        this.name = in.readString();
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild a Subject from a Parcel.
     */
    public static final Parcelable.Creator<Subject> CREATOR = new Parcelable.Creator<Subject>() {
        @Override
        public Subject createFromParcel(Parcel source) {
            return new Subject(source);
        }

        @Override
        public Subject[] newArray(int size) {
            return new Subject[size];
        }
    };
}
