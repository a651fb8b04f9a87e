/*
 * Holds one revision attached to a share, which Gson fills from JSON keys equal to the private
 * field names and which is exposed only through getters. It passes between components as a
 * Parcelable whose constructor reads the five strings in the order writeToParcel writes them.
 */
package com.zc.szoomclass.DataManager.DataModel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分享的订正; 字段名即JSON键名
 */
public class ReviseInShare implements Parcelable {

    private String gid;

    private String title;

    // 订正图片地址
    private String img_path;

    // 教师批改后的图片地址
    private String check_image;

    private String create_on;

    public String getGid() {
        return gid;
    }

    public String getTitle() {
        return title;
    }

    public String getImg_path() {
        return img_path;
    }

    public String getCheck_image() {
        return check_image;
    }

    public String getCreate_on() {
        return create_on;
    }

    /**
     * Gson uses this no-argument constructor, then sets the private fields by reflection, since
     * there are no setters.
     */
    public ReviseInShare() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.gid);
        dest.writeString(this.title);
        dest.writeString(this.img_path);
        dest.writeString(this.check_image);
        dest.writeString(this.create_on);
    }

    /**
     * Must read in the same order as writeToParcel: gid, title, img_path, check_image, create_on.
     */
    protected ReviseInShare(Parcel in) {
        this.gid = in.readString();
        this.title = in.readString();
        this.img_path = in.readString();
        this.check_image = in.readString();
        this.create_on = in.readString();
    }

    public static final Parcelable.Creator<ReviseInShare> CREATOR = new Parcelable.Creator<ReviseInShare>() {
        @Override
        public ReviseInShare createFromParcel(Parcel source) {
            return new ReviseInShare(source);
        }

        @Override
        public ReviseInShare[] newArray(int size) {
            return new ReviseInShare[size];
        }
    };
}
