package com.zc.szoomclass.DataManager.DataModel;

import com.google.gson.annotations.SerializedName;
import com.zc.szoomclass.Enum.EZCClassType;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级
 */
public class ZCClass {
    // 类型
    @SerializedName("type")
    public EZCClassType type;

    // gid
    @SerializedName("gid")
    public String gid;

    // name
    @SerializedName("name")
    public String cName;

    // 年级名字
    @SerializedName("layer_name")
    public String layerName;

    // 完整名字
    @SerializedName("full_name")
    public String name;

    // 学生列表
    public List<Member> studentList = new ArrayList<>();

    /**
     * 处理解析后的数据
     */
    public void handleProcessData() {
        if (type == EZCClassType.Layer) {
            name = cName + "(" + layerName + ")";
        } else {
            name = cName;
        }
    }

    /**
     * 获取学生
     */
    public Member getMemberStudent(String memberGid) {
        for (Member member : studentList) {
            if (member.gid.equals(memberGid)) {
                return member;
            }
        }
        return null;
    }
}
