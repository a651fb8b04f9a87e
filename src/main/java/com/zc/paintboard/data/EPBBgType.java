package com.zc.paintboard.data;

/**
 * Background paper of a page, in the order the background list shows them. The code is the
 * ordinal: the board's info file stores getValue() and the gson adapter writes ordinal(), and both
 * are read back with valueOf(int).
 */
public enum EPBBgType {
    White(0), BlackBoard(1), Graph(2), Line(3), Coordinate(4);

    private final int value;

    EPBBgType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown code gives null, so a page with no known paper keeps its current background.
     */
    public static EPBBgType valueOf(int value) {
        for (EPBBgType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
