package com.zc.szoomclass.DataManager.DataModel;

import com.google.gson.annotations.SerializedName;

/**
 * 学期
 */
public class Semester {

    // 学年名字
    @SerializedName("xn_name")
    public String xnName;

    // 学期名字
    @SerializedName("name")
    public String name;
}
