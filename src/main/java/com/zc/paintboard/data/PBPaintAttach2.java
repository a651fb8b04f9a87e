/*
 * Same attachment record as PBPaintAttach, except that attachType is a plain int instead of an
 * EPBAttachType constant. Gson therefore reads "accessoryType" as a number without any enum
 * adapter. PBPaintPage2.handleProperty turns that number into an EPBAttachType with
 * EPBAttachType.valueOf(int) when it has to pick out image attachments. As a Parcelable,
 * writeToParcel and the Parcel constructor write and read the same fields in the same order.
 */
package com.zc.paintboard.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 贴图 图片实体类
 */
public class PBPaintAttach2 implements Parcelable {

    /**
     * Kept as the raw number from JSON; nothing here checks that it matches an EPBAttachType
     * value.
     */
    @SerializedName("accessoryType")
    public int attachType;//贴图类型

    @SerializedName("imgName")
    public String imgName;//图片名

    public String imgFilePath;//图片路径

    @SerializedName("text")
    public String text;//文字

    @SerializedName("textColor")
    public String hexTextColor;//文字颜色 RGB

    @SerializedName("textFontSize")
    public float textFontSize;//文字字体大小

    @SerializedName("isBold")
    public boolean isBold;//粗体

    @SerializedName("isItalic")
    public boolean isItalic;//斜体

    @SerializedName("isUnderline")
    public boolean isUnderline;//下划线

    @SerializedName("bgColor")
    public String hexBgColor;//背景色 RGB

    @SerializedName("rotate")
    public float rotate;//旋转角度

    @SerializedName("isLocked")
    public boolean isLocked;//锁定

    @SerializedName("width")
    public float width;//宽度

    @SerializedName("height")
    public float height;//高度

    @SerializedName("centerPX")
    public float centerPX;//中心点x

    @SerializedName("centerPY")
    public float centerPY;//中心点y

    //变换矩阵参数
    @SerializedName("a")
    public float a;
    @SerializedName("b")
    public float b;
    @SerializedName("c")
    public float c;
    @SerializedName("d")
    public float d;
    @SerializedName("tx")
    public float tx;
    @SerializedName("ty")
    public float ty;

    /**
     * Gson uses this constructor, so fields absent from the JSON keep their defaults: null, 0 or
     * false.
     */
    public PBPaintAttach2() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Unlike PBPaintAttach, the type is written as-is with no -1 null marker, since an int
        // cannot be null.
        dest.writeInt(this.attachType);
        dest.writeString(this.imgName);
        dest.writeString(this.imgFilePath);
        dest.writeString(this.text);
        dest.writeString(this.hexTextColor);
        dest.writeFloat(this.textFontSize);
        dest.writeByte(this.isBold ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isItalic ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isUnderline ? (byte) 1 : (byte) 0);
        dest.writeString(this.hexBgColor);
        dest.writeFloat(this.rotate);
        dest.writeByte(this.isLocked ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.width);
        dest.writeFloat(this.height);
        dest.writeFloat(this.centerPX);
        dest.writeFloat(this.centerPY);
        dest.writeFloat(this.a);
        dest.writeFloat(this.b);
        dest.writeFloat(this.c);
        dest.writeFloat(this.d);
        dest.writeFloat(this.tx);
        dest.writeFloat(this.ty);
    }

    /**
     * Must mirror writeToParcel exactly: the int type, four strings, font size, three style bytes,
     * background color, rotation, lock byte, then size, center and the six matrix values.
     */
    protected PBPaintAttach2(Parcel in) {
        this.attachType = in.readInt();
        this.imgName = in.readString();
        this.imgFilePath = in.readString();
        this.text = in.readString();
        this.hexTextColor = in.readString();
        this.textFontSize = in.readFloat();
        this.isBold = in.readByte() != 0;
        this.isItalic = in.readByte() != 0;
        this.isUnderline = in.readByte() != 0;
        this.hexBgColor = in.readString();
        this.rotate = in.readFloat();
        this.isLocked = in.readByte() != 0;
        this.width = in.readFloat();
        this.height = in.readFloat();
        this.centerPX = in.readFloat();
        this.centerPY = in.readFloat();
        this.a = in.readFloat();
        this.b = in.readFloat();
        this.c = in.readFloat();
        this.d = in.readFloat();
        this.tx = in.readFloat();
        this.ty = in.readFloat();
    }

    public static final Creator<PBPaintAttach2> CREATOR = new Creator<PBPaintAttach2>() {
        @Override
        public PBPaintAttach2 createFromParcel(Parcel source) {
            return new PBPaintAttach2(source);
        }

        @Override
        public PBPaintAttach2[] newArray(int size) {
            return new PBPaintAttach2[size];
        }
    };
}
