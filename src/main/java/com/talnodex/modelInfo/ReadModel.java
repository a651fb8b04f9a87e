package com.talnodex.modelInfo;

import com.google.gson.annotations.SerializedName;
import com.zc.szoomclass.Enum.EGenderType;

import java.io.Serializable;

/**
 * One book of the reading lists (ZoomBook/ListForPublish, ZoomBook/ListForMine), filled by Gson
 * through the annotated keys. Serializable, so it can travel as the "readModel" extra.
 */
public class ReadModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("gid")
    public String gid;
    @SerializedName("title")
    public String title;
    @SerializedName("cover_url")
    public String cover_url;
    @SerializedName("user_name")
    public String user_name;
    @SerializedName("user_avatar")
    public String user_avatar;
    @SerializedName("user_gender")
    public EGenderType user_gender;
    @SerializedName("create_on")
    public String create_on;
    @SerializedName("update_on")
    public String update_on;
    /**
     * Absolute URL of the book's zip archive.
     */
    @SerializedName("zip_path")
    public String zip_path;
    /**
     * 3 is a landscape book (900×675 dp); any other value a square one (675×675 dp).
     */
    @SerializedName("shape")
    public int shape;

    public String getGid() {
        return gid;
    }

    public String getTitle() {
        return title;
    }

    public String getCover_url() {
        return cover_url;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public String getCreate_on() {
        return create_on;
    }

    public String getUpdate_on() {
        return update_on;
    }

    public String getZip_path() {
        return zip_path;
    }

    public int getShape() {
        return shape;
    }
}
