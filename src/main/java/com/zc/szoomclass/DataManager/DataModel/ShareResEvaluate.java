/*
 * Adds Parcelable support to the evaluation fields inherited from GroupEvaluate, so a like or
 * comment can be written into a Parcel with its SharedRes and rebuilt on the other side.
 * writeToParcel and the Parcel constructor handle seven inherited fields in one fixed order and
 * send both enums as ordinals, with -1 for null.
 */
package com.zc.szoomclass.DataManager.DataModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.zc.szoomclass.Enum.EAccountType;
import com.zc.szoomclass.Enum.EShareResEvaluateType;

/**
 * 分享的评价(点赞/评论): the same fields and keys as GroupEvaluate, Parcelable because SharedRes
 * travels in an Intent extra.
 */
public class ShareResEvaluate extends GroupEvaluate implements Parcelable {

    public ShareResEvaluate() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.gid);
        // Because enums go as ordinals, EShareResEvaluateType and EAccountType must keep their
        // constant order between writer and reader.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeInt(this.degree);
        dest.writeString(this.comment);
        dest.writeString(this.userGid);
        dest.writeString(this.userName);
        dest.writeInt(this.userType == null ? -1 : this.userType.ordinal());
    }

    /**
     * Fills the inherited fields directly, so a field added to GroupEvaluate does not survive a
     * Parcel until both methods here handle it.
     */
    protected ShareResEvaluate(Parcel in) {
        this.gid = in.readString();
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : EShareResEvaluateType.values()[tmpType];
        this.degree = in.readInt();
        this.comment = in.readString();
        this.userGid = in.readString();
        this.userName = in.readString();
        int tmpUserType = in.readInt();
        this.userType = tmpUserType == -1 ? null : EAccountType.values()[tmpUserType];
    }

    public static final Parcelable.Creator<ShareResEvaluate> CREATOR = new Parcelable.Creator<ShareResEvaluate>() {
        @Override
        public ShareResEvaluate createFromParcel(Parcel source) {
            return new ShareResEvaluate(source);
        }

        @Override
        public ShareResEvaluate[] newArray(int size) {
            return new ShareResEvaluate[size];
        }
    };
}
