package com.zc.screenrecord.data;

/**
 * Reply of the screen-record write calls (ScreenRecord/Add): errcode 0 is success.
 */
public class ScreenRecordResponceModel {
    public int errcode;
}
