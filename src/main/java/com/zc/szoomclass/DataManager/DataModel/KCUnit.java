/*
 * Sits between KCourse and KCNode in the course tree: a course parcels a list of units, each unit
 * a list of nodes, and each node a list of points.
 */
package com.zc.szoomclass.DataManager.DataModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Unit whose nodes are parceled along with it, so a course parcels with its units. The "nodes"
 * key fills nodeList.
 */
public class KCUnit implements Parcelable {
    public String gid;
    public String title;
    @SerializedName("nodes")
    public List<KCNode> nodeList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.gid);
        dest.writeString(this.title);
        dest.writeList(this.nodeList);
    }

    public KCUnit() {
    }

    protected KCUnit(Parcel in) {
        this.gid = in.readString();
        this.title = in.readString();
        this.nodeList = new ArrayList<KCNode>();
        // readList fills the fresh list and uses the KCNode class loader to find each element's
        // CREATOR; a null nodeList that was written comes back empty.
        in.readList(this.nodeList, KCNode.class.getClassLoader());
    }

    public static final Creator<KCUnit> CREATOR = new Creator<KCUnit>() {
        @Override
        public KCUnit createFromParcel(Parcel source) {
            return new KCUnit(source);
        }

        @Override
        public KCUnit[] newArray(int size) {
            return new KCUnit[size];
        }
    };
}
