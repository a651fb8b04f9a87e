/*
 * Freehand stroke that builds a smoothed Path from touch points and draws it with the Paint given
 * at construction. touchDown starts the path, and each later move of at least 3 units in x or y
 * adds a quadratic segment.
 */
package com.teltemex.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class DRCurve extends DRShape {

    private Path m_path = new Path();
    private Paint m_paint = null;
    private boolean state = false;
    private int flag = 0;
    private static final float TOUCH_TOLERANCE = 3;
    private float mX = 0, mY = 0;

    private int touchId;

    public DRCurve(Paint paint) {
        m_paint = paint;
    }

    public void draw(Canvas canvas) {
        if (canvas != null)
            canvas.drawPath(m_path, m_paint);
    }

    public void touchDown(float x, float y) {
        m_path.moveTo(x, y);
        mX = x;
        mY = y;
    }

    public void touchMove(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // The last kept point is the control point and the midpoint to the new point is the
            // end; from (0,0) a move to (10,4) adds a curve ending at (5,2). Smaller moves do not
            // update mX or mY, so they add up until the 3-unit threshold is crossed.
            m_path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
    }

    /**
     * Records the point but adds no segment, so the path ends at the last midpoint.
     */
    public void touchUp(float x, float y) {
        mX = x;
        mY = y;
    }

    /**
     * Empties the path so the object can be reused from a new touchDown.
     */
    public void clearPath() {
        m_path.reset();
        mX = 0;
        mY = 0;
    }

    @Override
    public void setState(boolean b) {
        state = b;
    }

    @Override
    public boolean getState() {
        return state;
    }

    @Override
    public int getTouchId() {
        return touchId;
    }

    @Override
    public void setTouchId(int id) {
        touchId = id;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
