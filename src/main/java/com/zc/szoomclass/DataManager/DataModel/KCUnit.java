package com.zc.szoomclass.DataManager.DataModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Not Parcelable. The "nodes" key fills nodeList.
 */
public class KCUnit {
    public String gid;
    public String title;
    @SerializedName("nodes")
    public List<KCNode> nodeList;
}
