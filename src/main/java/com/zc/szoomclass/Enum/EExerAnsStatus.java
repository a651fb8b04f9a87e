package com.zc.szoomclass.Enum;

/**
 * 答题结果 (client side only)
 * Code = ordinal: the gson adapters write ordinal() and read valueOf(int).
 */
public enum EExerAnsStatus {
    // 未作答
    None(0),
    // 正确
    Right(1),
    // 半对
    HalfWrong(2),
    // 错误
    Wrong(3);

    private int value;

    EExerAnsStatus(int value) {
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
    public static EExerAnsStatus valueOf(int i) {
        EExerAnsStatus type = null;
        switch (i) {
            case 0:
                type = None;
                break;
            case 1:
                type = Right;
                break;
            case 2:
                type = HalfWrong;
                break;
            case 3:
                type = Wrong;
                break;
        }
        return type;
    }
}
