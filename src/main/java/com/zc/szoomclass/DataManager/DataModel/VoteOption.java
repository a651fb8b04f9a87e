/*
 * Holds one vote option, filled from the JSON keys gid, content and order through the Gson
 * annotations, and passed between components as a Parcelable.
 */
package com.zc.szoomclass.DataManager.DataModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 投票选项
 */
public class VoteOption implements Parcelable {

    /**
     * The JSON key is gid while the Java field is id, so code reading the parsed option must use
     * id.
     */
    @SerializedName("gid")
    public String id;

    @SerializedName("content")
    public String content;

    @SerializedName("order")
    public int order;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(content);
        dest.writeInt(order);
    }

    public static final Parcelable.Creator<VoteOption> CREATOR = new Parcelable.Creator<VoteOption>() {

        @Override
        public VoteOption createFromParcel(Parcel source) {
            return new VoteOption(source);
        }

        @Override
        public VoteOption[] newArray(int size) {
            return new VoteOption[size];
        }

    };

    /**
     * Rebuilds the option from a Parcel written by writeToParcel, reading the two strings before
     * the int.
     */
    public VoteOption(Parcel sourcce) {
        id = sourcce.readString();
        content = sourcce.readString();
        order = sourcce.readInt();
    }

    public VoteOption() {
    }
}
