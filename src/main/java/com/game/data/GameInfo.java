package com.game.data;

import java.io.Serializable;

/**
 * A game test paper as a task resource carries it. Handed to GameMainActivity as the Serializable
 * extra "gameInfo"; gid is the paper id sent as egtp_gid/paper_gid, ans_pattern decides the
 * feedback (1: move on without feedback, 2: show right/wrong and move on only when right).
 */
public class GameInfo implements Serializable {
    private String gid; // 试卷ID
    private int ans_pattern; // 答题模式

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public int getAns_pattern() {
        return ans_pattern;
    }

    public void setAns_pattern(int ans_pattern) {
        this.ans_pattern = ans_pattern;
    }
}
