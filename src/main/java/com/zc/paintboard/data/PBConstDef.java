/*
 * Integer codes shared by the board: stroke tool types 1 to 5, edit modes 1 and 2, and attachment
 * kinds 1 and 2.
 */
package com.zc.paintboard.data;

public class PBConstDef {

    public static final int STROKE_TYPE_ERASER = 1;
    public static final int STROKE_TYPE_DRAW = 2;
    public static final int STROKE_TYPE_LINE = 3;
    public static final int STROKE_TYPE_CIRCLE = 4;
    public static final int STROKE_TYPE_RECTANGLE = 5;

    public static final int EDIT_STROKE = 1;
    public static final int EDIT_ATTACH = 2;//贴图(可调整和删除)

    public static final int ATTACH_IMAGE = 1;
    public static final int ATTACH_TEXT = 2;
}
