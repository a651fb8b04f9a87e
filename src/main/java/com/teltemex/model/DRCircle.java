package com.teltemex.model;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.zc.paintboard.paint.PBDRCircle;

/**
 * The paint board's circle (PBDRCircle) as a DRShape: the drag is the diameter, the centre its
 * midpoint. All drawing is done by PBDRCircle.
 */
public class DRCircle extends DRShape {
    private final PBDRCircle circle;

    public DRCircle(Paint paint) {
        circle = new PBDRCircle(paint);
    }

    @Override
    public void touchDown(float x, float y) {
        circle.touchDown(x, y);
    }

    @Override
    public void touchMove(float x, float y) {
        circle.touchMove(x, y);
    }

    @Override
    public void touchUp(float x, float y) {
        circle.touchUp(x, y);
    }

    @Override
    public void draw(Canvas canvas) {
        circle.draw(canvas);
    }

    @Override
    public void clearPath() {
        circle.clearPath();
    }

    @Override
    public void setState(boolean b) {
        circle.setState(b);
    }

    @Override
    public boolean getState() {
        return circle.getState();
    }

    @Override
    public int getTouchId() {
        return circle.getTouchId();
    }

    @Override
    public void setTouchId(int id) {
        circle.setTouchId(id);
    }
}
