package com.talvomex;

/**
 * Gson stores these fields by name as keys in the saved JSON.
 */
public class TextMemo {
    public String gid; //唯一标识符
    public String content; //内容
    public String date; //添加时间
}
