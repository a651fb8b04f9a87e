package com.zc.paintboard.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of a board's "info" file: its pages, the device that wrote it and the format version.
 * PBPaintInfo.loadPageInfoFromDiskFile reads "pages" and "device" back.
 */
public class PagesRoot {

    @SerializedName("pages")
    public List<PBPaintPage2> pages;

    @SerializedName("device")
    public String device;

    @SerializedName("version")
    public String version;

    public PagesRoot() {
        pages = new ArrayList<>();
    }
}
