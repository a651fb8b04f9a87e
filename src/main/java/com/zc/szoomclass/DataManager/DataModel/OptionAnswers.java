package com.zc.szoomclass.DataManager.DataModel;

/**
 * 学生的投票答案; ansoption_gids 为逗号分隔的选项gid, 字段名即JSON键名
 */
public class OptionAnswers {

    public String ansoption_gids;
}
