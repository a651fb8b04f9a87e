/*
 * Serializable bean for one test paper: its ID, title, an answer-display setting, creation time as
 * a raw and a formatted string, and the GameAnswer entries it holds. Every field is read and
 * written through plain accessors with no checks.
 */
package com.game.data;

import java.io.Serializable;
import java.util.List;

public class EGTestPaper implements Serializable {

    private String egTPGid; //试卷ID
    private String title; // 试卷标题
    /**
     * Kept as an int, so any value passes through; this class gives no meaning to particular
     * values.
     */
    private int ansPattern; // 是否显示答案
    private String createTime; // 玩题时间
    private String formatCreateDate; // 玩题时间格式
    /**
     * setGameList stores the caller's list and getGameList returns that same list, so edits on
     * either side are shared.
     */
    private List<GameAnswer> gameList; // 试卷中的游戏

    public String getEgTPGid() {
        return egTPGid;
    }

    public void setEgTPGid(String egTPGid) {
        this.egTPGid = egTPGid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getAnsPattern() {
        return ansPattern;
    }

    public void setAnsPattern(int ansPattern) {
        this.ansPattern = ansPattern;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getFormatCreateDate() {
        return formatCreateDate;
    }

    public void setFormatCreateDate(String formatCreateDate) {
        this.formatCreateDate = formatCreateDate;
    }

    public List<GameAnswer> getGameList() {
        return gameList;
    }

    public void setGameList(List<GameAnswer> gameList) {
        this.gameList = gameList;
    }

}
