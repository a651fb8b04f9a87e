/*
 * Builds a freehand stroke as one Path: touchDown starts a new contour, each touchMove far enough
 * from the last point adds a quadratic segment, and draw renders the whole path with the supplied
 * Paint. Contours build up across strokes until clearPath resets the path.
 */
package com.zc.paintboard.paint;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class PBDRCurve extends PBDRShape {
    /**
     * Minimum movement in pixels on either axis before a move adds a segment; smaller jitters are
     * ignored, and mX and mY stay where they were.
     */
    private static final float TOUCH_TOLERANCE = 3;

    private Path m_path = new Path();
    private Paint m_paint = null;

    private boolean state = false;

    private float mX,mY;

    private int touchId;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    private int flag = 0;

    public PBDRCurve(Paint p) {
        mX = 0;
        mY = 0;
        m_paint = p;
    }
    @Override
    public void touchDown(float x, float y) {
        m_path.moveTo(x, y);
        mX = x;
        mY = y;
    }

    @Override
    public void touchMove(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);

        if ((dx >= TOUCH_TOLERANCE) || (dy >= TOUCH_TOLERANCE)) {
            // Uses the previous point as the control point and the midpoint as the end, which
            // smooths the line; e.g. last (10,10) and new (20,14) add quadTo(10,10,15,12).
            m_path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
    }

    @Override
    public void touchUp(float x, float y) {
        mX = x;
        mY = y;
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas != null) {
            canvas.drawPath(m_path, m_paint);
        }
    }
    @Override
    public void clearPath(){
        m_path.reset();
        mX = 0;
        mY = 0;
    }
    @Override
    public void setState(boolean bState) {
        state = bState;
    }
    @Override
    public boolean getState(){
        return state;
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
