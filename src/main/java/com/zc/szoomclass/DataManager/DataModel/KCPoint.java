/*
 * Holds a course point with its gid and title, read from JSON by Gson and made Parcelable so it
 * can travel inside KCNode and Exercise parcels.
 */
package com.zc.szoomclass.DataManager.DataModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class KCPoint implements Parcelable {
    @SerializedName("gid")
    public String gid;
    @SerializedName("title")
    public String title;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes gid then title; the Parcel constructor must read them in this same order.
        dest.writeString(this.gid);
        dest.writeString(this.title);
    }

    public KCPoint() {
    }

    protected KCPoint(Parcel in) {
        this.gid = in.readString();
        this.title = in.readString();
    }

    /**
     * The framework, and readParcelable in Exercise through the class loader, use CREATOR to
     * rebuild a KCPoint.
     */
    public static final Parcelable.Creator<KCPoint> CREATOR = new Parcelable.Creator<KCPoint>() {
        @Override
        public KCPoint createFromParcel(Parcel source) {
            return new KCPoint(source);
        }

        @Override
        public KCPoint[] newArray(int size) {
            return new KCPoint[size];
        }
    };
}
