/*
 * Carries a vote's gid and name between Android components as a Parcelable; writeToParcel and the
 * Parcel constructor must handle the two strings in the same order, and CREATOR is what the
 * platform calls to rebuild instances and arrays.
 */
package com.zc.szoomclass.DataManager.DataModel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Info of Vote
 */
public class VoteInfo implements Parcelable {

    public String gid;

    public String name;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gid);
        dest.writeString(name);
    }

    public static final Creator<VoteInfo> CREATOR = new Creator<VoteInfo>() {
        @Override
        public VoteInfo createFromParcel(Parcel source) {
            return new VoteInfo(source);
        }

        @Override
        public VoteInfo[] newArray(int size) {
            return new VoteInfo[size];
        }
    };


    /**
     * Reads gid then name, matching the order writeToParcel writes them; swapping either side
     * would put each value in the other field.
     */
    protected VoteInfo(Parcel in) {
        gid = in.readString();
        name = in.readString();
    }

    public VoteInfo() {
    }
}
