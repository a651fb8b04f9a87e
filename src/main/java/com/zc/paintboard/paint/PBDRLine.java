/*
 * Draws a straight line with the supplied Paint, from the touchDown point to the latest touched
 * point.
 */
package com.zc.paintboard.paint;

import android.graphics.Canvas;
import android.graphics.Paint;

public class PBDRLine extends PBDRShape {
    private Paint mPaint = null;
    private float startX = 0;
    private float startY = 0;
    private float endX = 0;
    private float endY = 0;
    private int touchId;

    public PBDRLine(Paint p){
        this.mPaint = p;
    }

    @Override
    public void clearPath() {

    }

    @Override
    public void setState(boolean bState) {

    }

    @Override
    public boolean getState() {
        return false;
    }

    @Override
    public void touchDown(float x, float y) {
        startX = x;
        startY = y;
        // Sets the end to the start, so a draw before any move renders a zero-length line rather
        // than one ending where a previous stroke ended.
        endX = startX;
        endY = startY;
    }

    @Override
    public void touchMove(float x, float y) {
        // Each move replaces the end point; the points in between are not kept.
        endX = x;
        endY = y;

    }

    @Override
    public void touchUp(float x, float y) {
        endX = x;
        endY = y;
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas != null) {
            canvas.drawLine(startX, startY, endX, endY, mPaint);
        }
    }
    @Override
    public int getTouchId() {
        return touchId;
    }
    @Override
    public void setTouchId(int id) {
        this.touchId = id;
    }
}
