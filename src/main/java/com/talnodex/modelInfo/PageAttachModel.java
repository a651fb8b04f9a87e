/*
 * Holds one page's data for serialization: its index, background type and color, thumbnail name
 * and a list of AttachViewModel items. Gson maps four fields by their @SerializedName keys and
 * maps the unannotated bg_color by its own field name.
 */
package com.talnodex.modelInfo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PageAttachModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("page_index")
    public int page_index;
    @SerializedName("bg_type")
    public int bg_type;
    @SerializedName("thumbnail_name")
    public String thumbnail_name;
    @SerializedName("attach_list")
    public List<AttachViewModel> attach_list = new ArrayList<AttachViewModel>();
    public String bg_color;


    public String getBg_color() {
        return bg_color;
    }

    public void setBg_color(String bg_color) {
        this.bg_color = bg_color;
    }

    public String getThumbnail_name() {
        return thumbnail_name;
    }

    public void setThumbnail_name(String thumbnail_name) {
        this.thumbnail_name = thumbnail_name;
    }

    /**
     * Returns the live list rather than a copy, so callers' edits change this model.
     */
    public List<AttachViewModel> getAccessoryList() {
        return attach_list;
    }

    public void setAccessoryList(List<AttachViewModel> attach_list) {
        this.attach_list = attach_list;
    }

    public int getBg_type() {
        return bg_type;
    }

    public void setBg_type(int bg_type) {
        this.bg_type = bg_type;
    }

    public int getPage_index() {
        return page_index;
    }

    public void setPage_index(int page_index) {
        this.page_index = page_index;
    }

}
