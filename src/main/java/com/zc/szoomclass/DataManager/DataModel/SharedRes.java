/*
 * Models one post in the share circle. Gson fills it from JSON, then processData derives the
 * display time and makes sure the like and comment lists are not null. The object travels between
 * components as a Parcelable that holds a nested Resource, Member, revision list and evaluation
 * lists. processData is needed after parsing because Gson sets a list to null when its JSON value
 * is null, overriding the field initializers. writeToParcel and the Parcel constructor keep one
 * field order that includes formatShareTime, so the display text survives without another
 * processData call.
 */
package com.zc.szoomclass.DataManager.DataModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zc.kmkit.util.KMDate;
import com.zc.szoomclass.Enum.EResShareType;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享圈的一条分享
 */
public class SharedRes implements Parcelable {

    // gid
    @SerializedName("gid")
    public String gid;

    // 分享的资源
    @SerializedName("res")
    public Resource res;

    // 分享者
    @SerializedName("member")
    public Member member;

    // 分享者gid
    @SerializedName("send_user_gid")
    public String sendUserGid;

    // 分享范围
    @SerializedName("share_type")
    public EResShareType shareType;

    // 分享时间
    @SerializedName("share_time")
    public String shareTime;

    // 分享时间(显示用), from processData
    public String formatShareTime;

    // 批改状态: 0 未批, 1 已批, 2 需订正, 3 已订正
    @SerializedName("is_checked")
    public int isChecked;

    // 分数, 0 为无
    @SerializedName("score")
    public int score;

    // 质量评分
    @SerializedName("quality")
    public float quality;

    // 精华
    @SerializedName("is_essence")
    public boolean isEssence;

    // 态度, 非0 显示
    @SerializedName("attitude")
    public int attitude;

    // 进步评分
    @SerializedName("improve")
    public double improve;

    // 教师批改后的图片
    public String check_image;

    // 订正列表
    public List<ReviseInShare> revise_res_list;

    // 点赞列表
    @SerializedName("degree_list")
    public List<ShareResEvaluate> degreeList = new ArrayList<>();

    // 评论列表
    @SerializedName("comment_list")
    public List<ShareResEvaluate> commentList = new ArrayList<>();

    /**
     * Gson calls this constructor, so the list initializers run and the lists stay empty rather
     * than null when their keys are absent from the JSON.
     */
    public SharedRes() {
    }

    /**
     * 处理解析后的数据: display time, and non-null evaluation lists for adding and removing.
     */
    public void processData() {
        // If parsing or formatting throws, the exception is swallowed and formatShareTime keeps
        // its previous value, which is null on a freshly parsed object.
        try {
            formatShareTime = KMDate.adaptDateString(KMDate.convertToDate(shareTime));
        } catch (Exception e) {

        }
        if (degreeList == null) degreeList = new ArrayList<>();
        if (commentList == null) commentList = new ArrayList<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.gid);
        dest.writeParcelable(this.res, flags);
        dest.writeParcelable(this.member, flags);
        dest.writeString(this.sendUserGid);
        // shareType goes as its ordinal with -1 for null, so EResShareType must keep the same
        // constant order on both sides.
        dest.writeInt(this.shareType == null ? -1 : this.shareType.ordinal());
        dest.writeString(this.shareTime);
        dest.writeString(this.formatShareTime);
        dest.writeInt(this.isChecked);
        dest.writeInt(this.score);
        dest.writeFloat(this.quality);
        // isEssence travels as a byte, 1 for true and 0 for false, and the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.isEssence ? (byte) 1 : (byte) 0);
        dest.writeInt(this.attitude);
        dest.writeDouble(this.improve);
        dest.writeString(this.check_image);
        // writeTypedList records a null list as null and createTypedArrayList then returns null,
        // so degreeList and commentList are non-null after reading only if they were non-null when
        // written.
        dest.writeTypedList(this.revise_res_list);
        dest.writeTypedList(this.degreeList);
        dest.writeTypedList(this.commentList);
    }

    protected SharedRes(Parcel in) {
        this.gid = in.readString();
        this.res = in.readParcelable(Resource.class.getClassLoader());
        this.member = in.readParcelable(Member.class.getClassLoader());
        this.sendUserGid = in.readString();
        int tmpShareType = in.readInt();
        this.shareType = tmpShareType == -1 ? null : EResShareType.values()[tmpShareType];
        this.shareTime = in.readString();
        this.formatShareTime = in.readString();
        this.isChecked = in.readInt();
        this.score = in.readInt();
        this.quality = in.readFloat();
        this.isEssence = in.readByte() != 0;
        this.attitude = in.readInt();
        this.improve = in.readDouble();
        this.check_image = in.readString();
        this.revise_res_list = in.createTypedArrayList(ReviseInShare.CREATOR);
        this.degreeList = in.createTypedArrayList(ShareResEvaluate.CREATOR);
        this.commentList = in.createTypedArrayList(ShareResEvaluate.CREATOR);
    }

    public static final Parcelable.Creator<SharedRes> CREATOR = new Parcelable.Creator<SharedRes>() {
        @Override
        public SharedRes createFromParcel(Parcel source) {
            return new SharedRes(source);
        }

        @Override
        public SharedRes[] newArray(int size) {
            return new SharedRes[size];
        }
    };
}
