/*
 * Class member (student) model that Gson fills from the server's JSON keys and that is passed
 * between components as a Parcelable. The parcel holds the three strings and then the gender, and
 * the reading constructor must read them back in that same order.
 */
package com.zc.szoomclass.DataManager.DataModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zc.szoomclass.Enum.EGenderType;

/**
 * 班级成员(学生)
 */
public class Member implements Parcelable {

    // gid
    @SerializedName("gid")
    public String gid;

    // 真实姓名
    @SerializedName("real_name")
    public String realName;

    // 头像地址
    @SerializedName("avatar_url")
    public String avatarUrl;

    // 性别
    @SerializedName("gender")
    public EGenderType gender;

    /**
     * Gson and callers start from an empty object, so every field, gender included, stays null
     * until it is set.
     */
    public Member() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.gid);
        dest.writeString(this.realName);
        dest.writeString(this.avatarUrl);
        // Gender is written as its ordinal, with -1 for null, because writeInt cannot carry null.
        dest.writeInt(this.gender == null ? -1 : this.gender.ordinal());
    }

    protected Member(Parcel in) {
        this.gid = in.readString();
        this.realName = in.readString();
        this.avatarUrl = in.readString();
        int tmpGender = in.readInt();
        // Any value other than -1 indexes values(), so writer and reader need the same EGenderType
        // order: a written 1 comes back as values()[1].
        this.gender = tmpGender == -1 ? null : EGenderType.values()[tmpGender];
    }

    public static final Parcelable.Creator<Member> CREATOR = new Parcelable.Creator<Member>() {
        @Override
        public Member createFromParcel(Parcel source) {
            return new Member(source);
        }

        @Override
        public Member[] newArray(int size) {
            return new Member[size];
        }
    };
}
