/*
 * Holds one test published to the student. Gson fills the raw fields from JSON, and handleProperty
 * turns the publish, submit and deadline strings into display text and a Date. The Parcelable
 * methods carry both the raw and the derived values in one fixed order.
 */
package com.zc.szoomclass.DataManager.DataModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zc.kmkit.util.KMDate;

import java.util.Date;

/**
 * 发布给学生的测验
 */
public class TPPublish implements Parcelable {

    // 发布gid
    @SerializedName("gid")
    public String gid;

    // 试卷gid
    @SerializedName("tp_gid")
    public String tpGid;

    // 试卷名字
    @SerializedName("tp_name")
    public String tpName;

    // 试卷限时(分钟)
    @SerializedName("tp_time")
    public int tpTime;

    // 最多作答次数
    @SerializedName("tp_max_ans_count")
    public int tpMaxAnsCount;

    // 学科名字
    @SerializedName("subject_name")
    public String subjectName;

    // 发布者
    @SerializedName("publish_user_name")
    public String publishUserName;

    /**
     * Avatar of the publishing user, read as a string from the publish_user_avatar key.
     */
    @SerializedName("publish_user_avatar")
    public String publishUserAvatar;

    // 发布时间
    @SerializedName("publish_time")
    public String publishTime;

    /**
     * Display form of publishTime, set only by handleProperty and not read from JSON.
     */
    public String formatPublishTime;

    // 提交gid, null 为未做
    @SerializedName("submit_gid")
    public String submitGid;

    // 提交时间
    @SerializedName("submit_time")
    public String submitTime;

    /**
     * Display form of submitTime, set only by handleProperty.
     */
    public String formatSubmitTime;

    // 截止时间, null 为无截止
    @SerializedName("deadline")
    public String deadline;

    /**
     * Parsed deadline, set by handleProperty and null when deadline is null.
     */
    public Date deadlineDate;

    public TPPublish() {
    }

    /**
     * 处理解析后的数据: display times and the parsed deadline.
     */
    public void handleProperty() {
        // Each conversion has its own try block, so a failure in one still lets the others run; a
        // field whose conversion fails keeps its previous value.
        try {
            formatPublishTime = KMDate.adaptDateString(KMDate.convertToDate(publishTime));
        } catch (Exception e) {

        }
        try {
            formatSubmitTime = KMDate.adaptDateString(KMDate.convertToDate(submitTime));
        } catch (Exception e) {

        }
        try {
            // A null deadline means no deadline, so it is mapped to null directly and not passed
            // to convertToDate.
            deadlineDate = deadline == null ? null : KMDate.convertToDate(deadline);
        } catch (Exception e) {

        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.gid);
        dest.writeString(this.tpGid);
        dest.writeString(this.tpName);
        dest.writeInt(this.tpTime);
        dest.writeInt(this.tpMaxAnsCount);
        dest.writeString(this.subjectName);
        dest.writeString(this.publishUserName);
        dest.writeString(this.publishUserAvatar);
        dest.writeString(this.publishTime);
        dest.writeString(this.formatPublishTime);
        dest.writeString(this.submitGid);
        dest.writeString(this.submitTime);
        dest.writeString(this.formatSubmitTime);
        dest.writeString(this.deadline);
        // The Date travels as epoch milliseconds, with -1 standing for null, and the constructor
        // rebuilds it with new Date.
        dest.writeLong(this.deadlineDate == null ? -1 : this.deadlineDate.getTime());
    }

    /**
     * Reads the fields in writeToParcel's order, derived display strings included, so a received
     * object carries the values handleProperty produced.
     */
    protected TPPublish(Parcel in) {
        this.gid = in.readString();
        this.tpGid = in.readString();
        this.tpName = in.readString();
        this.tpTime = in.readInt();
        this.tpMaxAnsCount = in.readInt();
        this.subjectName = in.readString();
        this.publishUserName = in.readString();
        this.publishUserAvatar = in.readString();
        this.publishTime = in.readString();
        this.formatPublishTime = in.readString();
        this.submitGid = in.readString();
        this.submitTime = in.readString();
        this.formatSubmitTime = in.readString();
        this.deadline = in.readString();
        long tmpDeadlineDate = in.readLong();
        this.deadlineDate = tmpDeadlineDate == -1 ? null : new Date(tmpDeadlineDate);
    }

    public static final Parcelable.Creator<TPPublish> CREATOR = new Parcelable.Creator<TPPublish>() {
        @Override
        public TPPublish createFromParcel(Parcel source) {
            return new TPPublish(source);
        }

        @Override
        public TPPublish[] newArray(int size) {
            return new TPPublish[size];
        }
    };
}
