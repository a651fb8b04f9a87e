/*
 * Holds a course node with its points, read from JSON by Gson and parceled together with its point
 * list so the nested points travel with it.
 */
package com.zc.szoomclass.DataManager.DataModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class KCNode implements Parcelable {
    @SerializedName("gid")
    public String gid;
    @SerializedName("title")
    public String title;
    public String order;

    @SerializedName("points")
    public List<KCPoint> pointList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.gid);
        dest.writeString(this.title);
        dest.writeString(this.order);
        // writeList records each KCPoint's class and the reader rebuilds them with the KCPoint
        // class loader; a null list comes back as an empty one.
        dest.writeList(this.pointList);
    }

    public KCNode() {
    }

    protected KCNode(Parcel in) {
        this.gid = in.readString();
        this.title = in.readString();
        this.order = in.readString();
        this.pointList = new ArrayList<KCPoint>();
        in.readList(this.pointList, KCPoint.class.getClassLoader());
    }

    public static final Creator<KCNode> CREATOR = new Creator<KCNode>() {
        @Override
        public KCNode createFromParcel(Parcel source) {
            return new KCNode(source);
        }

        @Override
        public KCNode[] newArray(int size) {
            return new KCNode[size];
        }
    };
}
