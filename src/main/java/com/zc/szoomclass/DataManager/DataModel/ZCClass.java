/*
 * Models a class parsed from JSON by Gson, holding its type, gid, names and a student list that
 * starts empty. handleProcessData rebuilds name from cName and layerName, overwriting the
 * full_name value Gson put there. CRoomDataManager fills studentList, and getMemberStudent
 * searches it by gid. The whole object, students included, can cross components as a Parcelable.
 */
package com.zc.szoomclass.DataManager.DataModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zc.szoomclass.Enum.EZCClassType;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级
 */
public class ZCClass implements Parcelable {
    // 类型
    @SerializedName("type")
    public EZCClassType type;

    // gid
    @SerializedName("gid")
    public String gid;

    // name
    @SerializedName("name")
    public String cName;

    // 年级名字
    @SerializedName("layer_name")
    public String layerName;

    // 完整名字
    @SerializedName("full_name")
    public String name;

    // 学生列表
    public List<Member> studentList = new ArrayList<>();

    /**
     * 处理解析后的数据
     */
    public void handleProcessData() {
        // For a Layer type, cName "1" with layerName "Grade 7" gives "1(Grade 7)"; any other type,
        // including a null type, just copies cName.
        if (type == EZCClassType.Layer) {
            name = cName + "(" + layerName + ")";
        } else {
            name = cName;
        }
    }

    /**
     * 获取学生
     */
    public Member getMemberStudent(String memberGid) {
        // Linear scan that returns the first student whose gid equals memberGid, or null when none
        // matches or the list is empty.
        for (Member member : studentList) {
            if (member.gid.equals(memberGid)) {
                return member;
            }
        }
        return null;
    }

    public ZCClass() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Stores the enum as its ordinal with -1 standing for null; the constructor reverses this,
        // so reordering EZCClassType constants changes how existing parcels decode.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.gid);
        dest.writeString(this.cName);
        dest.writeString(this.layerName);
        dest.writeString(this.name);
        dest.writeTypedList(this.studentList);
    }

    protected ZCClass(Parcel in) {
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : EZCClassType.values()[tmpType];
        this.gid = in.readString();
        this.cName = in.readString();
        this.layerName = in.readString();
        this.name = in.readString();
        // Rebuilds the students through Member.CREATOR, replacing the empty list created by the
        // field initializer.
        this.studentList = in.createTypedArrayList(Member.CREATOR);
    }

    public static final Parcelable.Creator<ZCClass> CREATOR = new Parcelable.Creator<ZCClass>() {
        @Override
        public ZCClass createFromParcel(Parcel source) {
            return new ZCClass(source);
        }

        @Override
        public ZCClass[] newArray(int size) {
            return new ZCClass[size];
        }
    };
}
