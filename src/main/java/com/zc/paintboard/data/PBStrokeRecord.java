package com.zc.paintboard.data;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One stroke drawn by PBPaintView: its type (PBConstDef STROKE_TYPE_*), colour with alpha, width
 * and the touch points. Pen and eraser strokes run through every point; line, circle and rectangle
 * use the first and last point.
 */
public class PBStrokeRecord implements Parcelable {

    public int type;
    public int color;
    public float width;
    public List<PointF> points;

    public PBStrokeRecord(int type, int color, float width) {
        this.type = type;
        this.color = color;
        this.width = width;
        this.points = new ArrayList<>();
    }

    public void addPoint(float x, float y) {
        points.add(new PointF(x, y));
    }

    /**
     * The pen path is smoothed with quadratic segments through the midpoints of the touch points.
     */
    public Path getPath() {
        Path path = new Path();
        if (points.isEmpty()) return path;
        PointF first = points.get(0);
        path.moveTo(first.x, first.y);
        if (points.size() == 1) {
            // A tap draws a dot.
            path.lineTo(first.x + 0.1f, first.y + 0.1f);
            return path;
        }
        PointF prev = first;
        for (int i = 1; i < points.size(); i++) {
            PointF p = points.get(i);
            path.quadTo(prev.x, prev.y, (prev.x + p.x) / 2, (prev.y + p.y) / 2);
            prev = p;
        }
        path.lineTo(prev.x, prev.y);
        return path;
    }

    public PointF startPoint() {
        return points.get(0);
    }

    public PointF endPoint() {
        return points.get(points.size() - 1);
    }

    /**
     * The rectangle spanned by the first and last point, whatever the drag direction.
     */
    public RectF getRect() {
        PointF s = startPoint();
        PointF e = endPoint();
        return new RectF(Math.min(s.x, e.x), Math.min(s.y, e.y), Math.max(s.x, e.x), Math.max(s.y, e.y));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.color);
        dest.writeFloat(this.width);
        dest.writeTypedList(this.points);
    }

    protected PBStrokeRecord(Parcel in) {
        this.type = in.readInt();
        this.color = in.readInt();
        this.width = in.readFloat();
        this.points = in.createTypedArrayList(PointF.CREATOR);
    }

    public static final Creator<PBStrokeRecord> CREATOR = new Creator<PBStrokeRecord>() {
        @Override
        public PBStrokeRecord createFromParcel(Parcel source) {
            return new PBStrokeRecord(source);
        }

        @Override
        public PBStrokeRecord[] newArray(int size) {
            return new PBStrokeRecord[size];
        }
    };
}
