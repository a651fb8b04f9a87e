package com.zc.szoomclass.DataManager.DataModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 投票详情
 */
public class Vote {

    // gid
    @SerializedName("gid")
    public String gid;

    // 最多可选数
    @SerializedName("max_num")
    public int maxNum;

    // 选项列表
    @SerializedName("vote_options_list")
    public List<VoteOption> voteOptionsList;
}
