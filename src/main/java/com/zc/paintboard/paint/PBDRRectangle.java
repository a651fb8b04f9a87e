/*
 * Draws an axis-aligned rectangle with the supplied Paint, using the touchDown point and the
 * latest touched point as two opposite corners.
 */
package com.zc.paintboard.paint;

import android.graphics.Canvas;
import android.graphics.Paint;

public class PBDRRectangle extends PBDRShape {
    private boolean m_hasDrawn = false;
    private Paint mPaint = null;

    private float startX = 0;
    private float startY = 0;
    private float endX = 0;
    private float endY = 0;
    /**
     * Ordered corners, worked out afresh on every draw from the start and end points.
     */
    private float rectStartX;
    private float rectStartY;
    private float rectEndX;
    private float rectEndY;
    private int touchId;

    public PBDRRectangle(Paint paint) {
        mPaint = new Paint();
        this.mPaint = paint;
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
        // Collapses the end onto the start, so a draw before any move yields a zero-size
        // rectangle.
        endX = startX;
        endY = startY;
    }

    @Override
    public void touchMove(float x, float y) {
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
            // Sorts each axis so the first corner holds the smaller value whatever the drag
            // direction; e.g. start (50,40) and end (10,80) draw from (10,40) to (50,80). Equal
            // values give the same result on either branch.
            if(startX<=endX){
                rectStartX=startX;
                rectEndX = endX;
            }else {
                rectStartX=endX;
                rectEndX = startX;
            }
            if(startY<endY){
                rectStartY=startY;
                rectEndY = endY;
            }else{
                rectStartY=endY;
                rectEndY = startY;
            }


            canvas.drawRect(rectStartX, rectStartY, rectEndX, rectEndY, mPaint);
        }
    }

    public boolean hasDraw() {
        return m_hasDrawn;
    }


    public void cleanAll() {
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
