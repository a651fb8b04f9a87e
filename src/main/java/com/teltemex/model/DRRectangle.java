/*
 * Axis-aligned rectangle spanned by the touch-down point and the latest touch point, drawn with
 * the Paint given to the constructor. The touch methods only record the two corners, and draw
 * sorts them at render time.
 */
package com.teltemex.model;

import android.graphics.Canvas;
import android.graphics.Paint;

public class DRRectangle extends DRShape {
    private Paint mPaint = new Paint();
    private boolean m_hasDrawn = false;

    private float startx = 0;
    private float starty = 0;
    private float endx = 0;
    private float endy = 0;
    private float rectStartX;
    private float rectStartY;
    private float rectEndX;
    private float rectEndY;

    private int touchId;

    public DRRectangle(Paint paint) {
        mPaint = paint;
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas != null) {
            // Sorting the corners keeps left ≤ right and top ≤ bottom whatever the drag direction;
            // dragging from (50,80) to (10,20) draws left 10, top 20, right 50, bottom 80.
            if (startx <= endx) {
                rectStartX = startx;
                rectEndX = endx;
            } else {
                rectStartX = endx;
                rectEndX = startx;
            }
            if (starty < endy) {
                rectStartY = starty;
                rectEndY = endy;
            } else {
                rectStartY = endy;
                rectEndY = starty;
            }
            canvas.drawRect(rectStartX, rectStartY, rectEndX, rectEndY, mPaint);
        }
    }

    public boolean hasDraw() {
        return m_hasDrawn;
    }

    /**
     * Both corners start at the press point, so before any move the rectangle has zero size.
     */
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

    @Override
    public void clearPath() {

    }

    public void cleanAll() {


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
