/*
 * Carries a school's gid and name from JSON through Gson and across Parcel boundaries, writing and
 * reading the two strings in the same order.
 */
package com.zc.szoomclass.DataManager.DataModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 学校
 */
public class School implements Parcelable {

    // gid
    @SerializedName("gid")
    public String gid;

    // 名字
    @SerializedName("name")
    public String name;

    public School() {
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
     * Reads gid and then name, mirroring writeToParcel; both are strings, so swapping the order
     * would silently swap the values.
     */
    protected School(Parcel in) {
        this.gid = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<School> CREATOR = new Parcelable.Creator<School>() {
        @Override
        public School createFromParcel(Parcel source) {
            return new School(source);
        }

        @Override
        public School[] newArray(int size) {
            return new School[size];
        }
    };
}
