package com.zc.screenrecord.data;

import java.util.List;

/**
 * Reply of ScreenRecord/GetPersonalList: errcode 0 is success and data holds one page of
 * records. T is the record model the caller lists (ScreenRecordModel here, VideoRecordModel in
 * com.lorlanor; both have the same fields).
 */
public class ScreenRecordResponce<T> extends ScreenRecordResponceModel {
    public List<T> data;
}
