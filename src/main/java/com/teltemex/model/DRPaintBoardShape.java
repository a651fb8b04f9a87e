/*
 * Wraps one paint-board shape behind the DRShape interface, so the stroke geometry, the drawing,
 * the on/off state and the touch-pointer id are all kept in the wrapped object and none here.
 */
package com.teltemex.model;

import android.graphics.Canvas;

import com.zc.paintboard.paint.PBDRShape;

/**
 * A paint-board shape (PBDRShape) as a DRShape: every call is handed on to it.
 */
abstract class DRPaintBoardShape extends DRShape {
    /**
     * Set once by a subclass constructor, which picks the paint-board shape to wrap (a circle in
     * DRCircle, an eraser in DREraser).
     */
    private final PBDRShape shape;

    DRPaintBoardShape(PBDRShape shape) {
        this.shape = shape;
    }

    @Override
    public void touchDown(float x, float y) {
        shape.touchDown(x, y);
    }

    @Override
    public void touchMove(float x, float y) {
        shape.touchMove(x, y);
    }

    @Override
    public void touchUp(float x, float y) {
        shape.touchUp(x, y);
    }

    @Override
    public void draw(Canvas canvas) {
        shape.draw(canvas);
    }

    @Override
    public void clearPath() {
        shape.clearPath();
    }

    @Override
    public void setState(boolean b) {
        shape.setState(b);
    }

    @Override
    public boolean getState() {
        return shape.getState();
    }

    /**
     * The touch id is stored only in the wrapped shape, so code that matches pointers to shapes
     * works with the id the paint board holds.
     */
    @Override
    public int getTouchId() {
        return shape.getTouchId();
    }

    @Override
    public void setTouchId(int id) {
        shape.setTouchId(id);
    }
}
