/*
 * Holds the metadata of one screen recording. Gson fills it from JSON using the serialized names,
 * and it travels between Android components as a Parcelable. A Parcel is read back strictly in
 * sequence, so writeToParcel and the Parcel constructor must handle the same fields in the same
 * order with the same types. CREATOR exposes that constructor to the Parcelable mechanism.
 * localSaveFilePath builds a local file path from videoUrl.
 */
package com.lorlanor;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zc.szoomclass.DataManager.DataModel.Grade;
import com.zc.szoomclass.DataManager.DataModel.KCNode;
import com.zc.szoomclass.DataManager.DataModel.KCPoint;
import com.zc.szoomclass.DataManager.DataModel.KCourse;
import com.zc.szoomclass.DataManager.DataModel.Subject;
import com.zc.szoomclass.Enum.EGenderType;

import java.io.File;

/**
 * 录屏数据源
 */
public class RSTrackInfo implements Parcelable {
    @SerializedName("gid")
    public String gid;

    @SerializedName("title")
    public String title;

    @SerializedName("create_on")
    public String recTime;

    @SerializedName("thumbnail")
    public String thumbnailUrl;

    /**
     * Stored as a float both in JSON and in the Parcel, which uses writeFloat and readFloat.
     */
    @SerializedName("durcation")
    public float durcation;

    @SerializedName("video_path")
    public String videoUrl;

    @SerializedName("is_publish")
    public boolean isPublish;

    @SerializedName("user_gid")
    public String userGid;

    @SerializedName("user_name")
    public String userName;

    @SerializedName("user_avatar")
    public String userAvatar;

    /**
     * Goes into the Parcel as its enum ordinal, or -1 when null, so the constant order of
     * EGenderType must match on the writing and reading sides.
     */
    @SerializedName("user_gender")
    public EGenderType userGender;

    /**
     * These nested objects are written and read as Parcelables in this field order, and each may
     * be null.
     */
    public Subject subject;

    public Grade grade;

    public KCourse kCourse;

    public KCNode kcNode;

    public KCPoint kcPoint;

    public String formatRecDate;

    /**
     * 根据录屏下载地址获取本地保存路径
     */
    public String localSaveFilePath(String savePathDir) {
        StringBuilder sb = new StringBuilder();
        // The separator is always appended. Example: a directory of /sdcard/rec with a videoUrl of
        // a/b/clip.mp4 gives /sdcard/rec/clip.mp4, and a null videoUrl leaves just the directory
        // plus the separator.
        sb.append(savePathDir + File.separator);
        if (videoUrl != null) {
            // When the URL has no slash, lastIndexOf returns -1, so the substring starts at 0 and
            // keeps the whole URL.
            sb.append(videoUrl.substring(videoUrl.lastIndexOf("/") + 1));
        }
        return sb.toString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.gid);
        dest.writeString(this.title);
        dest.writeString(this.recTime);
        dest.writeString(this.thumbnailUrl);
        dest.writeFloat(this.durcation);
        dest.writeString(this.videoUrl);
        // The boolean is encoded as byte 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte(this.isPublish ? (byte) 1 : (byte) 0);
        dest.writeString(this.userGid);
        dest.writeString(this.userName);
        dest.writeString(this.userAvatar);
        dest.writeInt(this.userGender == null ? -1 : this.userGender.ordinal());
        dest.writeParcelable(this.subject, flags);
        dest.writeParcelable(this.grade, flags);
        dest.writeParcelable(this.kCourse, flags);
        dest.writeParcelable(this.kcNode, flags);
        dest.writeParcelable(this.kcPoint, flags);
        dest.writeString(this.formatRecDate);
    }

    public RSTrackInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; reordering either side corrupts
     * every later field.
     */
    protected RSTrackInfo(Parcel in) {
        this.gid = in.readString();
        this.title = in.readString();
        this.recTime = in.readString();
        this.thumbnailUrl = in.readString();
        this.durcation = in.readFloat();
        this.videoUrl = in.readString();
        this.isPublish = in.readByte() != 0;
        this.userGid = in.readString();
        this.userName = in.readString();
        this.userAvatar = in.readString();
        int tmpUserGender = in.readInt();
        // Maps the -1 sentinel back to null, and otherwise looks up the constant by ordinal.
        this.userGender = tmpUserGender == -1 ? null : EGenderType.values()[tmpUserGender];
        // Passes each type's class loader so the nested Parcelable classes can be resolved while
        // unparcelling.
        this.subject = in.readParcelable(Subject.class.getClassLoader());
        this.grade = in.readParcelable(Grade.class.getClassLoader());
        this.kCourse = in.readParcelable(KCourse.class.getClassLoader());
        this.kcNode = in.readParcelable(KCNode.class.getClassLoader());
        this.kcPoint = in.readParcelable(KCPoint.class.getClassLoader());
        this.formatRecDate = in.readString();
    }

    /**
     * Android locates this public static CREATOR field by name to rebuild instances and typed
     * arrays.
     */
    public static final Parcelable.Creator<RSTrackInfo> CREATOR = new Parcelable.Creator<RSTrackInfo>() {
        @Override
        public RSTrackInfo createFromParcel(Parcel source) {
            return new RSTrackInfo(source);
        }

        @Override
        public RSTrackInfo[] newArray(int size) {
            return new RSTrackInfo[size];
        }
    };
}
