package com.zc.szoomclass.Enum;

/**
 * 分享内容类别, sent as Intent extra "share_res_category"
 * Code = ordinal: the gson adapters write ordinal() and read valueOf(int).
 */
public enum EResShareCategory {
    // 笔迹
    Image(0),
    // 笔记
    TextMemo(1),
    // 语音
    Audio(2),
    // 微视频
    MicroVideo(3),
    // 录屏
    RecordScreen(4);

    private int value;

    EResShareCategory(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Changes getValue on the one shared constant; valueOf still uses the fixed codes.
     */
    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Any code without a constant yields null.
     */
    public static EResShareCategory valueOf(int i) {
        EResShareCategory type = null;
        switch (i) {
            case 0:
                type = Image;
                break;
            case 1:
                type = TextMemo;
                break;
            case 2:
                type = Audio;
                break;
            case 3:
                type = MicroVideo;
                break;
            case 4:
                type = RecordScreen;
                break;
        }
        return type;
    }
}
