/*
 * Holds a page's drawing history: strokes already drawn, strokes kept for redo, and the stroke
 * type to draw next, which starts as PBConstDef.STROKE_TYPE_DRAW (2). As a Parcelable it is
 * written and read as the record list, the redo list, then the type.
 */
package com.zc.paintboard.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PBSketchData implements Parcelable {

    public List<PBStrokeRecord> strokeRecordList;//已经绘制笔画
    public List<PBStrokeRecord> strokeRedoList;//撤销
    public int strokeType;//当前要绘制笔画类型

    public PBSketchData() {
        strokeRecordList = new ArrayList<>();
        strokeRedoList = new ArrayList<>();
        strokeType = PBConstDef.STROKE_TYPE_DRAW;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both lists go through writeList. The constructor reads them into fresh ArrayLists, in
        // the same order, using PBStrokeRecord's class loader.
        dest.writeList(this.strokeRecordList);
        dest.writeList(this.strokeRedoList);
        dest.writeInt(this.strokeType);
    }

    protected PBSketchData(Parcel in) {
        this.strokeRecordList = new ArrayList<PBStrokeRecord>();
        in.readList(this.strokeRecordList, PBStrokeRecord.class.getClassLoader());
        this.strokeRedoList = new ArrayList<PBStrokeRecord>();
        in.readList(this.strokeRedoList, PBStrokeRecord.class.getClassLoader());
        this.strokeType = in.readInt();
    }

    public static final Creator<PBSketchData> CREATOR = new Creator<PBSketchData>() {
        @Override
        public PBSketchData createFromParcel(Parcel source) {
            return new PBSketchData(source);
        }

        @Override
        public PBSketchData[] newArray(int size) {
            return new PBSketchData[size];
        }
    };
}
