package com.teltemex.model;

import android.graphics.Canvas;

import com.zc.paintboard.paint.PBDREraser;

/**
 * The paint board's eraser (PBDREraser) as a DRShape: a stroke that clears the pixels it covers.
 * All drawing is done by PBDREraser.
 */
public class DREraser extends DRShape {
    private final PBDREraser eraser;

    public DREraser(int size) {
        eraser = new PBDREraser(size);
    }

    @Override
    public void touchDown(float x, float y) {
        eraser.touchDown(x, y);
    }

    @Override
    public void touchMove(float x, float y) {
        eraser.touchMove(x, y);
    }

    @Override
    public void touchUp(float x, float y) {
        eraser.touchUp(x, y);
    }

    @Override
    public void draw(Canvas canvas) {
        eraser.draw(canvas);
    }

    @Override
    public void clearPath() {
        eraser.clearPath();
    }

    @Override
    public void setState(boolean b) {
        eraser.setState(b);
    }

    @Override
    public boolean getState() {
        return eraser.getState();
    }

    @Override
    public int getTouchId() {
        return eraser.getTouchId();
    }

    @Override
    public void setTouchId(int id) {
        eraser.setTouchId(id);
    }
}
