/*
 * Straight line from the touch-down point to the latest touch point, drawn with the given Paint.
 * touchDown sets both ends to the same point, so a tap draws a zero-length line, and touchMove and
 * touchUp only move the end.
 */
package com.teltemex.model;

import android.graphics.Canvas;
import android.graphics.Paint;

public class DRLine extends DRShape {
    private Paint mPaint = null;
    private float startx = 0;
    private float starty = 0;
    private float endx = 0;
    private float endy = 0;

    private int touchId;

    public DRLine(Paint paint) {
        mPaint = paint;
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas != null)
            canvas.drawLine(startx, starty, endx, endy, mPaint);
    }

    @Override
    public void touchDown(float x, float y) {
        startx = x;
        starty = y;
        endx = x;
        endy = y;
    }

    @Override
    public void touchMove(float x, float y) {
        endx = x;
        endy = y;
    }

    @Override
    public void touchUp(float x, float y) {
        endx = x;
        endy = y;
    }

    /**
     * Nothing is reset here, since the next touchDown overwrites both endpoints.
     */
    @Override
    public void clearPath() {

    }

    @Override
    public int getTouchId() {
        return touchId;
    }

    @Override
    public void setTouchId(int id) {
        touchId = id;
    }

    /**
     * State is not tracked: getState always returns false and setState ignores its argument.
     */
    @Override
    public boolean getState() {
        return false;
    }

    @Override
    public void setState(boolean b) {

    }
}
