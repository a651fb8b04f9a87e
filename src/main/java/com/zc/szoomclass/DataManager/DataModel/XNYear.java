package com.zc.szoomclass.DataManager.DataModel;

import com.google.gson.annotations.SerializedName;

/**
 * 学年
 */
public class XNYear {

    // 名字
    public String name;

    // 编号
    @SerializedName("code")
    public String xnCode;

}
