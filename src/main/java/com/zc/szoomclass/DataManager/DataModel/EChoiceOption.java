/*
 * One option of a choice exercise, filled by Gson and parceled field by field.
 */
package com.zc.szoomclass.DataManager.DataModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 选择题选项
 */

public class EChoiceOption implements Parcelable {

    @SerializedName("gid")
    public String gid;
    @SerializedName("content")
    public String title;  // 选项标题
    /**
     * EAnswer uses this value as the letter offset from 'A', so order 0 is shown as "A".
     */
    @SerializedName("order")
    public int order;  // 顺序
    @SerializedName("isright")
    public boolean isRight;  // 是否是正确选项


    /**
     * Fields are written in the same order the Parcel constructor reads them, so a change to one
     * side needs the same change to the other.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.gid);
        dest.writeString(this.title);
        dest.writeInt(this.order);
        dest.writeByte(this.isRight ? (byte) 1 : (byte) 0);
    }

    public EChoiceOption() {
    }

    protected EChoiceOption(Parcel in) {
        this.gid = in.readString();
        this.title = in.readString();
        this.order = in.readInt();
        this.isRight = in.readByte() != 0;
    }

    /**
     * Android uses CREATOR to rebuild options from a Parcel.
     */
    public static final Parcelable.Creator<EChoiceOption> CREATOR = new Parcelable.Creator<EChoiceOption>() {
        @Override
        public EChoiceOption createFromParcel(Parcel source) {
            return new EChoiceOption(source);
        }

        @Override
        public EChoiceOption[] newArray(int size) {
            return new EChoiceOption[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
