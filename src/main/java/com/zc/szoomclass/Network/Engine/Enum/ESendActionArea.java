package com.zc.szoomclass.Network.Engine.Enum;

/**
 * Socket转发范围 (area)
 * Code = ordinal: ESenderTypeAdapter/ESendActionAreaAdapter write ordinal() and read values()[i].
 */
public enum ESendActionArea {
    // 班级
    Class(0),
    // 小组
    Group(1),
    // 指定成员
    Member(2);

    private int value;

    ESendActionArea(int value) {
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
    public static ESendActionArea valueOf(int i) {
        ESendActionArea type = null;
        switch (i) {
            case 0:
                type = Class;
                break;
            case 1:
                type = Group;
                break;
            case 2:
                type = Member;
                break;
        }
        return type;
    }
}
