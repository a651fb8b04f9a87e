/*
 * Converts integer evaluation-kind codes for shared resources into enum constants.
 */
package com.zc.szoomclass.Enum;

public enum EShareResEvaluateType {
    Unknown(0), Degree(1), Comment(2);

    private int value;

    EShareResEvaluateType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * The lookup is a fixed switch. Any code other than 1 or 2 returns Unknown.
     */
    public static EShareResEvaluateType valueOf(int i) {
        EShareResEvaluateType type = Unknown;
        switch (i) {
            case 0:
                type = Unknown;
                break;
            case 1:
                type = Degree;
                break;
            case 2:
                type = Comment;
                break;
        }
        return type;
    }
}
