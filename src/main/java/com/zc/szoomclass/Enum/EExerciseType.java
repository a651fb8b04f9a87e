package com.zc.szoomclass.Enum;

/**
 * 题目类型
 * Code = ordinal: the gson adapters write ordinal() and read valueOf(int).
 */
public enum EExerciseType {
    // 单选
    ChoiceSingleAns(0),
    // 多选
    ChoiceMultiAns(1),
    // 填空
    Blank(2),
    // 判断
    Judge(3),
    // 主观
    Essay(4);

    private int value;

    EExerciseType(int value) {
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
    public static EExerciseType valueOf(int i) {
        EExerciseType type = null;
        switch (i) {
            case 0:
                type = ChoiceSingleAns;
                break;
            case 1:
                type = ChoiceMultiAns;
                break;
            case 2:
                type = Blank;
                break;
            case 3:
                type = Judge;
                break;
            case 4:
                type = Essay;
                break;
        }
        return type;
    }
}
