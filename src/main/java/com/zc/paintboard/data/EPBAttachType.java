package com.zc.paintboard.data;

/**
 * Kind of a page attachment. The code is the ordinal, as the info file and the gson adapter use
 * both getValue() and ordinal() under the key "accessoryType".
 */
public enum EPBAttachType {
    Image(0), Text(1);

    private final int value;

    EPBAttachType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown code gives null, and such an attachment is skipped when a page is loaded.
     */
    public static EPBAttachType valueOf(int value) {
        for (EPBAttachType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
