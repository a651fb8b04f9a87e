/*
 * Holds one classroom resource as Gson reads it from JSON, with the type field saying which
 * content member carries the payload, and moves it between Android components as a Parcelable.
 * fileForRes picks the file member for the two file types, and resTypeName and resTypeImage build
 * on it to give a label and icon, using the file extension for files. writeToParcel and the Parcel
 * constructor use one fixed field order, so a new field must go into both at the same position.
 */
package com.zc.szoomclass.DataManager.DataModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.game.data.GameInfo;
import com.google.gson.annotations.SerializedName;
import com.lorlanor.RSTrackInfo;
import com.talnodex.modelInfo.ReadModel;
import com.zc.paintboard.data.PBPaintInfo;
import com.zc.szoomclass.Enum.EResourceType;
import com.zc.szoomclass.R;

/**
 * 资源: a union keyed by type; only the member matching the type is set.
 */
public class Resource implements Parcelable {

    // gid
    @SerializedName("gid")
    public String gid;

    // 标题
    @SerializedName("title")
    public String title;

    // 资源类型
    @SerializedName("type")
    public EResourceType type;

    // 文字 (Text)
    @SerializedName("text")
    public String text;

    // 链接 (Link)
    @SerializedName("url")
    public String url;

    // 文件 (File)
    @SerializedName("file_res")
    public FileRes fileRes;

    // 分享提交文件 (ShareSubmitFile)
    @SerializedName("share_submit_file")
    public FileRes shareSubmitFile;

    // 试卷 (ExamPaper)
    @SerializedName("exam_paper")
    public ExamPaper examPaper;

    // App
    @SerializedName("app_info")
    public AppInfo appInfo;

    // 录屏 (ScreenRecord)
    @SerializedName("track_info")
    public RSTrackInfo trackInfo;

    // 画板 (PaintBoard)
    @SerializedName("paint_info")
    public PBPaintInfo paintInfo;

    // 投票 (Vote)
    @SerializedName("vote")
    public VoteInfo vote;

    // 电子试卷 (EGTestPaper)
    @SerializedName("game_info")
    public GameInfo gameInfo;

    // 点读书 (ZoomBook)
    @SerializedName("zoom_book")
    public ReadModel zoom_book;

    /**
     * Gson calls this no-argument constructor and then fills the annotated fields from their JSON
     * keys.
     */
    public Resource() {
    }

    public ReadModel getZoom_book() {
        return zoom_book;
    }

    /**
     * The file of a File or ShareSubmitFile resource; null when there is none.
     */
    public FileRes fileForRes() {
        // Only ShareSubmitFile reads shareSubmitFile; every other type, null included, falls
        // through to fileRes.
        if (type == EResourceType.ShareSubmitFile) {
            return shareSubmitFile;
        }
        return fileRes;
    }

    /**
     * 资源类型名字; files show their file kind.
     */
    public String resTypeName() {
        // A null type, as when the JSON has no type key, gets the unknown label here, because
        // switching on a null enum would throw a NullPointerException.
        if (type == null) return "未知格式";
        switch (type) {
            case Text:
                return "文字";
            case Link:
                return "链接";
            case File:
            case ShareSubmitFile: {
                FileRes file = fileForRes();
                // The label comes from the file's extension; a ShareSubmitFile resource whose
                // shareSubmitFile is null yields "文件" instead.
                return file != null ? FileRes.fileTypeNameForExt(file.ext) : "文件";
            }
            case ExamPaper:
                return "考试";
            case App:
                return "App";
            case ScreenRecord:
                return "录屏";
            case EGTestPaper:
                return "电子试卷";
            case PaintBoard:
                return "画板";
            case MixRes:
                return "混合资源";
            case ZoomBook:
                return "点读书";
            case ZBookNote:
                return "点读书批注";
            case GroupImg:
                return "小组图片";
            case Vote:
                return "投票";
            // Any EResourceType constant without a case here gets the unknown label.
            default:
                return "未知格式";
        }
    }

    /**
     * 资源类型图标; files show the icon of their file kind.
     */
    public int resTypeImage() {
        // The same null guard as in resTypeName, for the same reason.
        if (type == null) return R.mipmap.attach_unknow;
        switch (type) {
            case Text:
                return R.mipmap.attach_text;
            case Link:
                return R.mipmap.attach_links;
            case File:
            case ShareSubmitFile: {
                FileRes file = fileForRes();
                // With no FileRes this gives the unknown icon, while resTypeName gives "文件" in the
                // same case.
                return file != null ? FileRes.fileTypeImageForExt(file.ext) : R.mipmap.attach_unknow;
            }
            case ExamPaper:
                return R.mipmap.attach_pages;
            case ScreenRecord:
                return R.mipmap.attach_video;
            case EGTestPaper:
                return R.mipmap.attach_egame;
            case PaintBoard:
            case GroupImg:
                return R.mipmap.attach_image;
            case ZoomBook:
            case ZBookNote:
                return R.mipmap.attach_ibooks;
            case Vote:
                return R.mipmap.attach_vote;
            // App and MixRes have labels in resTypeName but no case here, so they show the unknown
            // icon.
            default:
                return R.mipmap.attach_unknow;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.gid);
        dest.writeString(this.title);
        // The enum travels as its ordinal with -1 for null, so EResourceType must keep the same
        // constant order on the writing and reading side.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.text);
        dest.writeString(this.url);
        dest.writeParcelable(this.fileRes, flags);
        dest.writeParcelable(this.shareSubmitFile, flags);
        dest.writeParcelable(this.examPaper, flags);
        dest.writeParcelable(this.appInfo, flags);
        dest.writeParcelable(this.trackInfo, flags);
        dest.writeParcelable(this.paintInfo, flags);
        dest.writeParcelable(this.vote, flags);
        // GameInfo and ReadModel go through Java serialization, so they must stay Serializable and
        // be read back with readSerializable at the same positions.
        dest.writeSerializable(this.gameInfo);
        dest.writeSerializable(this.zoom_book);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, and gives each nested Parcelable
     * its class loader so the Parcel can instantiate it.
     */
    protected Resource(Parcel in) {
        this.gid = in.readString();
        this.title = in.readString();
        int tmpType = in.readInt();
        // -1 restores null; any other value indexes values(), so an ordinal outside the current
        // enum would throw ArrayIndexOutOfBoundsException.
        this.type = tmpType == -1 ? null : EResourceType.values()[tmpType];
        this.text = in.readString();
        this.url = in.readString();
        this.fileRes = in.readParcelable(FileRes.class.getClassLoader());
        this.shareSubmitFile = in.readParcelable(FileRes.class.getClassLoader());
        this.examPaper = in.readParcelable(ExamPaper.class.getClassLoader());
        this.appInfo = in.readParcelable(AppInfo.class.getClassLoader());
        this.trackInfo = in.readParcelable(RSTrackInfo.class.getClassLoader());
        this.paintInfo = in.readParcelable(PBPaintInfo.class.getClassLoader());
        this.vote = in.readParcelable(VoteInfo.class.getClassLoader());
        this.gameInfo = (GameInfo) in.readSerializable();
        this.zoom_book = (ReadModel) in.readSerializable();
    }

    /**
     * Android looks up this static CREATOR by name to rebuild Resource objects and arrays from a
     * Parcel, such as one in Intent extras.
     */
    public static final Parcelable.Creator<Resource> CREATOR = new Parcelable.Creator<Resource>() {
        @Override
        public Resource createFromParcel(Parcel source) {
            return new Resource(source);
        }

        @Override
        public Resource[] newArray(int size) {
            return new Resource[size];
        }
    };
}
