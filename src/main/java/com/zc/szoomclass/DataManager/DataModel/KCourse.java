/*
 * Holds a course with its cover image and units; it is the root of the KCourse, KCUnit, KCNode,
 * KCPoint tree, and parceling it carries the whole tree.
 */
package com.zc.szoomclass.DataManager.DataModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class KCourse implements Parcelable {
    @SerializedName("gid")
    public String gid;
    @SerializedName("title")
    public String title;
    @SerializedName("cover_img")
    public String coverImg;

    public List<KCUnit> unitList = new ArrayList<>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.gid);
        dest.writeString(this.title);
        dest.writeString(this.coverImg);
        dest.writeList(this.unitList);
    }

    public KCourse() {
    }

    protected KCourse(Parcel in) {
        this.gid = in.readString();
        this.title = in.readString();
        this.coverImg = in.readString();
        this.unitList = new ArrayList<KCUnit>();
        // The KCUnit class loader lets readList rebuild each unit, and each unit in turn reads its
        // nodes.
        in.readList(this.unitList, KCUnit.class.getClassLoader());
    }

    public static final Parcelable.Creator<KCourse> CREATOR = new Parcelable.Creator<KCourse>() {
        @Override
        public KCourse createFromParcel(Parcel source) {
            return new KCourse(source);
        }

        @Override
        public KCourse[] newArray(int size) {
            return new KCourse[size];
        }
    };
}
