/*
 * Converts share-scope codes -1 to 3 into enum constants and back, and gives each one a Chinese
 * display label. valueOf(int) and toInt use fixed switch tables rather than the value field, so
 * changing that field through setValue affects only getValue.
 */
package com.zc.szoomclass.Enum;

public enum EResShareType {
    //分享范围类型，-1全部;type=0单人;type=1合作小组;type=2班级;type=3教师
    All(-1), SingleUser(0), Group(1), Class(2), Teacher(3);
    private int value;

    EResShareType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Enum constants are singletons, so this changes the value for every holder of the constant.
     */
    public void setValue(int value) {
        this.value = value;
    }

    /**
     * The code comes from a switch on the constant itself, so SingleUser always gives 0, even
     * after a setValue call. The default branch can only run if a constant is added without a
     * case.
     */
    public int toInt() {
        int i = -2;
        switch (this) {
            case All:
                i = -1;
                break;
            case SingleUser:
                i = 0;
                break;
            case Group:
                i = 1;
                break;
            case Class:
                i = 2;
                break;
            case Teacher:
                i = 3;
                break;
            default:
                i = -2;
                break;
        }
        return i;
    }

    /**
     * Unlike the other enums here, an unmatched code returns null rather than a fallback. For
     * example, 4 gives null, so callers must check for null before use.
     */
    public static EResShareType valueOf(int i) {
        EResShareType type = null;
        switch (i) {
            case -1:
                type = All;
                break;
            case 0:
                type = SingleUser;
                break;
            case 1:
                type = Group;
                break;
            case 2:
                type = Class;
                break;
            case 3:
                type = Teacher;
                break;
        }
        return type;
    }

    /**
     * Returns the label shown to users. SingleUser is labelled as a student, not as a single user.
     */
    public String getName() {
        String name = null;
        switch (this) {
            case All:
                name = "全部";
                break;
            case SingleUser:
                name = "学生";
                break;
            case Group:
                name = "小组";
                break;
            case Class:
                name = "班级";
                break;
            case Teacher:
                name = "教师";
                break;
        }
        return name;
    }
}
