/*
 * Page record variant that keeps the background and attachment types as raw ints and uses
 * PBPaintAttach2 for attachments. The ints become EPBBgType and EPBAttachType constants only when
 * handleProperty builds file paths or getBgImageUri picks a resource. It has no render flag,
 * sketch data or device, and its five fields are all that go through the Parcel.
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
public class PBPaintPage2 implements Parcelable {

    @SerializedName("pageIndex")
    public int pageIndex;//本页下标
    @SerializedName("drawImgName")
    public String drawImgName;//绘画图片名
    public String drawImgPath;
    @SerializedName("bgImgType")
    public int bgImgType;
    @SerializedName("accessoryList")
    public List<PBPaintAttach2> attachList;//配件贴图列表

    /**
     * Gson uses this constructor, so attachList starts empty when the JSON has no "accessoryList"
     * key.
     */
    public PBPaintPage2() {
        attachList = new ArrayList<>();
    }

    public void handleProperty(String folderPath) {
        drawImgPath = folderPath + File.separator + drawImgName;
        for (PBPaintAttach2 attach : attachList) {
            // Each attachment's int goes through EPBAttachType.valueOf, and only an Image result
            // gets folderPath/imgName as its file path.
            EPBAttachType type = EPBAttachType.valueOf(attach.attachType);
            if (type == EPBAttachType.Image) {
                attach.imgFilePath = folderPath + File.separator + attach.imgName;
            }
        }
    }

    public Uri getBgImageUri() {
        // A lookup that gives null returns no URI. Constants outside the five cases leave resId at
        // 0 and also return null.
        EPBBgType imgType = EPBBgType.valueOf(bgImgType);
        if (imgType == null) return null;
        int resId = 0;
        switch (imgType) {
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pageIndex);
        dest.writeString(this.drawImgName);
        // The type int goes to the Parcel unchanged. The constructor reads index, name, type,
        // attachments and path in this order.
        dest.writeInt(this.bgImgType);
        dest.writeTypedList(this.attachList);
        dest.writeString(this.drawImgPath);
    }

    protected PBPaintPage2(Parcel in) {
        this.pageIndex = in.readInt();
        this.drawImgName = in.readString();
        this.bgImgType = in.readInt();
        this.attachList = in.createTypedArrayList(PBPaintAttach2.CREATOR);
        this.drawImgPath = in.readString();
    }

    public static final Creator<PBPaintPage2> CREATOR = new Creator<PBPaintPage2>() {
        @Override
        public PBPaintPage2 createFromParcel(Parcel source) {
            return new PBPaintPage2(source);
        }

        @Override
        public PBPaintPage2[] newArray(int size) {
            return new PBPaintPage2[size];
        }
    };
}
