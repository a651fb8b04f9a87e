package com.teltemex.model;

import android.graphics.Canvas;

/**
 * Abstract base for the drawing shapes: it restates the DRBaseType methods as abstract, with
 * defaults of false for getState and 0 for getTouchId, which subclasses that keep a touch id
 * override.
 */
public abstract class DRShape implements DRBaseType {

    public abstract void touchDown(float x, float y);

    public abstract void touchMove(float x, float y);

    public abstract void touchUp(float x, float y);

    public abstract void draw(Canvas canvas);

    public abstract void clearPath();

    @Override
    public abstract void setState(boolean b);

    @Override
    public boolean getState() {
        return false;
    }

    public int getTouchId() {
        return 0;
    }

    public abstract void setTouchId(int id);

}
