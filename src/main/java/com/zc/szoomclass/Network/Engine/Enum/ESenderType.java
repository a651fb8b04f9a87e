package com.zc.szoomclass.Network.Engine.Enum;

/**
 * Socket发送者身份 (usertype)
 * Code = ordinal: ESenderTypeAdapter/ESendActionAreaAdapter write ordinal() and read values()[i].
 */
public enum ESenderType {
    // 学生
    Student(0),
    // 教师
    Teacher(1);

    private int value;

    ESenderType(int value) {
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
    public static ESenderType valueOf(int i) {
        ESenderType type = null;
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
