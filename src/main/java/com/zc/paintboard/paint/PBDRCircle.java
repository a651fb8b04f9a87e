/*
 * Records a circle dragged out by touch: the down point and the latest point are opposite ends of
 * a diameter, and draw renders that circle with the supplied Paint.
 */
package com.zc.paintboard.paint;

import android.graphics.Canvas;
import android.graphics.Paint;

public class PBDRCircle extends PBDRShape {
    private Paint mPaint = null;
    private float startX = 0;
    private float startY = 0;
    private float endX = 0;
    private float endY = 0;
    private float raduis = 0;
    private int touchId;

    public PBDRCircle(Paint p){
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
        endX = startX;
        endY = startY;
        // Collapses the diameter to a point, so a draw before any move renders a zero-radius
        // circle.
        raduis = 0;
    }

    @Override
    public void touchMove(float x, float y) {
        endX = x;
        endY = y;
        // The radius is half the start-to-end distance, and draw uses the midpoint as the centre;
        // e.g. start (0,0) and end (6,8) give distance 10, radius 5 and centre (3,4).
        raduis = (float) (Math.sqrt((endX - startX) * (endX - startX) + (endY - startY) * (endY - startY))/2);

    }

    @Override
    public void touchUp(float x, float y) {
        endX = x;
        endY = y;
        raduis = (float) (Math.sqrt((endX - startX) * (endX - startX) + (endY - startY) * (endY - startY))/2);
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas != null) {
            canvas.drawCircle((startX + endX) / 2, (startY + endY) / 2, raduis, mPaint);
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
