/*
 * Holds one page of a board: its index, drawing image name, background type, attachments, render
 * flag and sketch strokes. Gson fills the mapped fields from the info JSON. PBPaintInfo then sets
 * device and calls handleProperty to build absolute file paths from the board folder.
 * getBgImageUri turns the background type into a resource URI, and the Parcelable methods carry
 * the page between components.
 */
package com.zc.paintboard.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zc.paintboard.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 画板页实体
 */
public class PBPaintPage implements Parcelable {

    @SerializedName("pageIndex")
    public int pageIndex;//本页下标
    @SerializedName("drawImgName")
    public String drawImgName;//绘画图片名
    public String drawImgPath;//绘画图片路径
    @SerializedName("bgImgType")
    public EPBBgType bgImgType;//背景图片类型
    @SerializedName("accessoryList")
    public List<PBPaintAttach> attachList;//配件贴图列表
    public boolean isRender;//页面是否已渲染
    public PBSketchData sketchData;//草图数据
    public String device;

    public PBPaintPage() {
        attachList = new ArrayList<>();
        // Gson calls this constructor, so attachList and sketchData keep these defaults when the
        // JSON has no such keys.
        sketchData = new PBSketchData();
    }

    public void handleProperty(String folderPath) {
        // Paths are built only from stored names. An Image attachment gets folderPath/imgName,
        // while other types keep their imgFilePath untouched.
        drawImgPath = folderPath + File.separator + drawImgName;
        for (PBPaintAttach attach : attachList) {
            if (attach.attachType == EPBAttachType.Image) {
                attach.imgFilePath = folderPath + File.separator + attach.imgName;
            }
        }
    }

    public Uri getBgImageUri() {
        if (bgImgType == null) return null;
        int resId = 0;
        switch (bgImgType) {
            case Line:
                resId = R.mipmap.pb_lined_paper;
                break;
            case Graph:
                resId = R.mipmap.pb_graph_paper;
                break;
            case Coordinate:
                resId = R.mipmap.pb_coordinate_paper;
                break;
            case BlackBoard:
                resId = R.mipmap.pb_blackboard;
                break;
            case White:
                resId = R.mipmap.pb_white_paper;
                break;
            default:
                break;
        }
        if (resId > 0) {
            return Uri.parse("res:///" + resId);
        }
        return null;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pageIndex);
        dest.writeString(this.drawImgName);
        // A null background type is stored as -1, otherwise as its ordinal. device is not written,
        // so it is null after unparceling.
        dest.writeInt(this.bgImgType == null ? -1 : this.bgImgType.ordinal());
        dest.writeTypedList(this.attachList);
        dest.writeString(this.drawImgPath);
        dest.writeByte(this.isRender ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.sketchData, flags);
    }

    /**
     * Reads in the same order writeToParcel wrote, which differs from the field order: drawImgPath
     * comes after the attachments.
     */
    protected PBPaintPage(Parcel in) {
        this.pageIndex = in.readInt();
        this.drawImgName = in.readString();
        int tmpBgImgType = in.readInt();
        this.bgImgType = tmpBgImgType == -1 ? null : EPBBgType.values()[tmpBgImgType];
        this.attachList = in.createTypedArrayList(PBPaintAttach.CREATOR);
        this.drawImgPath = in.readString();
        this.isRender = in.readByte() != 0;
        this.sketchData = in.readParcelable(PBSketchData.class.getClassLoader());
    }

    public static final Creator<PBPaintPage> CREATOR = new Creator<PBPaintPage>() {
        @Override
        public PBPaintPage createFromParcel(Parcel source) {
            return new PBPaintPage(source);
        }

        @Override
        public PBPaintPage[] newArray(int size) {
            return new PBPaintPage[size];
        }
    };
}
