package com.zc.szoomclass.Enum;

/**
 * 账户类型 (user_type)
 * Code = ordinal: the gson adapters write ordinal() and read valueOf(int).
 */
public enum EAccountType {
    // 学生
    Student(0),
    // 教师
    Teacher(1);

    private int value;

    EAccountType(int value) {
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
    public static EAccountType valueOf(int i) {
        EAccountType type = null;
        switch (i) {
            case 0:
                type = Student;
                break;
            case 1:
                type = Teacher;
                break;
        }
        return type;
    }
}
