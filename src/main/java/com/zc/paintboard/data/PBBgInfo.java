/*
 * Pairs a background type with a background image index number.
 */
package com.zc.paintboard.data;

public class PBBgInfo {

    public EPBBgType bgType;

    public int bgImgIndex;

}
