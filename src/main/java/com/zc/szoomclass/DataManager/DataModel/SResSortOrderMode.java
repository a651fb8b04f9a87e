package com.zc.szoomclass.DataManager.DataModel;

/**
 * 分享列表的排序方式 (client side; modeId is sent as order_mode)
 */
public class SResSortOrderMode {

    // 排序方式id: 1 最新分享, 2 最多点赞, 3 最多评论
    public int modeId;

    // 显示名字
    public String name;

    /**
     * Sets the mode and its display name.
     */
    public void setModeId(int modeId) {
        this.modeId = modeId;
        switch (modeId) {
            case 1:
                name = "最新分享";
                break;
            case 2:
                name = "最多点赞";
                break;
            case 3:
                name = "最多评论";
                break;
            default:
                name = null;
                break;
        }
    }
}
