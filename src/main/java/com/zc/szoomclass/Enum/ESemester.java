package com.zc.szoomclass.Enum;

/**
 * 学期
 * Code = ordinal: the gson adapters write ordinal() and read valueOf(int).
 */
public enum ESemester {
    // 未知
    Unknown(0),
    // 第一学期
    First(1),
    // 第二学期
    Second(2);

    private int value;

    ESemester(int value) {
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
    public static ESemester valueOf(int i) {
        ESemester type = null;
        switch (i) {
            case 0:
                type = Unknown;
                break;
            case 1:
                type = First;
                break;
            case 2:
                type = Second;
                break;
        }
        return type;
    }
}
