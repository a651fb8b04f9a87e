/*
 * One full submission of a paper, filled by Gson with its per-exercise answers in eAnsList;
 * handleProperty derives formatCreateDate from createDate.
 */
package com.zc.szoomclass.DataManager.DataModel;

import com.google.gson.annotations.SerializedName;
import com.zc.kmkit.util.KMDate;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次完整的作答实体对象
 */

public class EPaperAnswer {
    @SerializedName("gid")
    public String gid;
    @SerializedName("user_gid")
    public String userGid;
    @SerializedName("tp_gid")
    public String paperGid;
    @SerializedName("exercises")
    public List<EAnswer> eAnsList;  // 具体作答内容
    @SerializedName("spend_time")
    public int spendTime;  // 耗时

    @SerializedName("create_on")
    public String createDate;  // 创建时间
    public String formatCreateDate;  // 创建时间字符串


    public EPaperAnswer() {
        eAnsList = new ArrayList<>();
    }


    /**
     * 处理属性数据，比如格式化时间等。
     */
    public void handleProperty() {
        // Any exception from converting or formatting is ignored, which leaves formatCreateDate as
        // it was, null unless it was set earlier.
        try {
            formatCreateDate = KMDate.adaptDateString(KMDate.convertToDate(createDate));
        } catch (Exception e) {

        }
    }
}
