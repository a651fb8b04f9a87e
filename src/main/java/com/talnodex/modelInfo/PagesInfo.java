package com.talnodex.modelInfo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of a book's JSON info file: its pages in order.
 */
public class PagesInfo {

    @SerializedName("pages")
    public List<PageAttachModel> pages = new ArrayList<PageAttachModel>();

    public List<PageAttachModel> getPages() {
        return pages;
    }
}
