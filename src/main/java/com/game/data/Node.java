/*
 * Serializable bean for one node of a question: its ID within the question, an answer ID, its
 * content, an integer node type and an integer completion flag.
 */
package com.game.data;

import java.io.Serializable;

public class Node implements Serializable {
    private String gid; // 节点在此题中的ID
    private String ans_gid; // 节点答案ID
    private String content; // 节点内容
    /**
     * Codes follow NodeType.valueOf: 1 is Text, 2 is Image, and any other value maps to Unknown.
     */
    private int node_type; // 节点类型（Text,Image)
    private int flag; // 完成情况

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getAns_gid() {
        return ans_gid;
    }

    public void setAns_gid(String ans_gid) {
        this.ans_gid = ans_gid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getNode_type() {
        return node_type;
    }

    public void setNode_type(int node_type) {
        this.node_type = node_type;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

}
