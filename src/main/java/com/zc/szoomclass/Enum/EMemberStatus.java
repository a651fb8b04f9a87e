package com.zc.szoomclass.Enum;

/**
 * 成员状态
 * Code = ordinal: the gson adapters write ordinal() and read valueOf(int).
 */
public enum EMemberStatus {
    // 正常
    Normal(0),
    // 停用
    Disabled(1);

    private int value;

    EMemberStatus(int value) {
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
    public static EMemberStatus valueOf(int i) {
        EMemberStatus type = null;
        switch (i) {
            case 0:
                type = Normal;
                break;
            case 1:
                type = Disabled;
                break;
        }
        return type;
    }
}
