package com.game.data;

import java.io.Serializable;
import java.util.List;

/**
 * One game of a game test paper, the "game" object of a DataRoot. content, answer and the
 * disturb_* fields hold "|"-separated words. paperGid and gameType are not in the JSON: the
 * client sets them with setGameTypeAndPaperId before a page gets the game.
 */
public class GameDetailModel implements Serializable {
    private String gid; // 游戏ID
    private String title; // 游戏标题
    private String bg_img; // 背景图片地址
    private String content; // 题目内容
    private String answer; // 正确答案
    private String disturb_answer; // 干扰答案
    private String disturb_content; // 干扰内容
    private String audio_url; // 听力音频地址
    private List<Node> node_list; // 连线节点

    private String paperGid; // 所属试卷ID
    private int gameType; // 游戏类型

    public String getGid() {
        return gid;
    }

    public String getTitle() {
        return title;
    }

    public String getBg_img() {
        return bg_img;
    }

    public String getContent() {
        return content;
    }

    public String getAnswer() {
        return answer;
    }

    public String getDisturb_answer() {
        return disturb_answer;
    }

    public String getDisturb_content() {
        return disturb_content;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public List<Node> getNode_list() {
        return node_list;
    }

    public String getPaperGid() {
        return paperGid;
    }

    public int getGameType() {
        return gameType;
    }

    public void setGameTypeAndPaperId(String paperGid, int gameType) {
        this.paperGid = paperGid;
        this.gameType = gameType;
    }
}
