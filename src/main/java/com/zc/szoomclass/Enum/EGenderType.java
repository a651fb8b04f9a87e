/*
 * Maps stored integer gender codes to enum constants.
 */
package com.zc.szoomclass.Enum;

/**
 * 文件名：EGenderType
 * 描述：性别type
 */
public enum EGenderType {
    /**
     * 未知
     */
    Unknown(0),
    /**
     * 男
     */
    Male(1),
    /**
     * 女
     */
    Female(2);

    private int value;

    EGenderType(int value) {
        this.value = value;
    }

    /**
     * Any code other than 0, 1 or 2 falls back to Unknown. For example, 5 returns Unknown.
     */
    public static EGenderType valueOf(int i) {
        EGenderType type = Unknown;
        switch (i) {
            case 0:
                type = Unknown;
                break;
            case 1:
                type = Male;
                break;
            case 2:
                type = Female;
                break;
        }
        return type;
    }
}
