package com.zc.szoomclass.Enum;

/**
 * 班级类型
 * Code = ordinal: the gson adapters write ordinal() and read valueOf(int).
 */
public enum EZCClassType {
    // 行政班
    Normal(0),
    // 分层班
    Layer(1);

    private int value;

    EZCClassType(int value) {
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
    public static EZCClassType valueOf(int i) {
        EZCClassType type = null;
        switch (i) {
            case 0:
                type = Normal;
                break;
            case 1:
                type = Layer;
                break;
        }
        return type;
    }
}
