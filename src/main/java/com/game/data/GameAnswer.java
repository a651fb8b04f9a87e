/*
 * Serializable bean for one answered game: answer, paper, game and user IDs, an integer game type,
 * time spent, answer date, and the answer content both as a single string and as a list of
 * strings. The two content fields are independent, and nothing here keeps them in step.
 */
package com.game.data;

import java.io.Serializable;
import java.util.List;

public class GameAnswer implements Serializable {
    private String ansGid; // 整个答案ID
    private String pagerGid; // 试卷ID
    private String gameGid; // 游戏ID
    private String userGid; // 用户ID
    /**
     * A raw int; GameType.valueToGameType maps 1 to 6 to named types and anything else to
     * GAME_TYPE_Unknown.
     */
    private int gameType; // 游戏类型
    private int spendTime; // 用时时长
    private String createDate; // 答题时间

    public String getAnsGid() {
        return ansGid;
    }

    public void setAnsGid(String ansGid) {
        this.ansGid = ansGid;
    }

    public String getPagerGid() {
        return pagerGid;
    }

    public void setPagerGid(String pagerGid) {
        this.pagerGid = pagerGid;
    }

    public String getGameGid() {
        return gameGid;
    }

    public void setGameGid(String gameGid) {
        this.gameGid = gameGid;
    }

    public String getUserGid() {
        return userGid;
    }

    public void setUserGid(String userGid) {
        this.userGid = userGid;
    }

    public int getGameType() {
        return gameType;
    }

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    public int getSpendTime() {
        return spendTime;
    }

    public void setSpendTime(int spendTime) {
        this.spendTime = spendTime;
    }
    private String ansContent;

    public String getAnsContent() {
        return ansContent;
    }

    public void setAnsContent(String ansContent) {
        this.ansContent = ansContent;
    }
    /**
     * Stored and returned by reference, so callers share the same list object.
     */
    private List<String> ansContentList;

    public List<String> getAnsContentList() {
        return ansContentList;
    }

    public void setAnsContentList(List<String> ansContentList) {
        this.ansContentList = ansContentList;
    }
    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

}
