package com.talnodex.modelInfo;

/**
 * Kind of a page attachment. The value is the "type" code of a book's info file
 * (1 text, 2 image, 3 audio, 4 video, 5 web page), the same code AttachViewModel.getType() gives.
 */
public enum AttachType {
    Text(1),
    Image(2),
    Audio(3),
    Video(4),
    WebSite(5);

    private final int value;

    AttachType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this type code, or null for a code no constant has.
     */
    public static AttachType valueOf(int value) {
        for (AttachType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
