/*
 * Task model that Gson fills, holding its resources. After parsing, handleProperty should run so
 * the list is never null and each paint board resource can prepare its folders.
 */
package com.zc.szoomclass.DataManager.DataModel;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.zc.szoomclass.Enum.EResourceType;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务
 */
public class Mission {

    // gid
    @SerializedName("gid")
    public String gid;

    // 序号
    @SerializedName("order")
    public int order;

    // 标题
    @SerializedName("title")
    public String title;

    // 限时(分钟), 0 为无限制
    @SerializedName("time")
    public int time;

    // 资源列表
    @SerializedName("res_list")
    public List<Resource> resList = new ArrayList<>();

    // 任务的操作状态(锁定等), from Task/GetOperate
    public CMissionOperate mOperate;

    /**
     * 处理解析后的数据: prepares the local folders of the task's paint boards.
     */
    public void handleProperty(Context context) {
        // The list may be null after parsing despite its initialiser, and the loop below would
        // throw on null.
        if (resList == null) {
            resList = new ArrayList<>();
        }
        for (Resource res : resList) {
            // Only paint board resources that carry board info are prepared; other resources are
            // left as they are.
            if (res.type == EResourceType.PaintBoard && res.paintInfo != null) {
                res.paintInfo.handleProperty(context);
            }
        }
    }
}
