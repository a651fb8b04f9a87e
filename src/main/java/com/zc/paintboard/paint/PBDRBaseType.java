/*
 * Defines the contract each drawable shape follows: take touch down, move and up coordinates,
 * render onto a Canvas, and carry a clear action, a state flag and a touch id.
 */
package com.zc.paintboard.paint;

import android.graphics.Canvas;

public interface PBDRBaseType {
    public abstract void touchDown(float x, float y);
    public abstract void touchMove(float x, float y);
    public abstract void touchUp(float x, float y);
    public abstract void draw(Canvas canvas);
    public abstract void clearPath();
    public abstract void setState(boolean bState);
    public abstract boolean getState();
    public abstract void setTouchId(int id);
    public abstract int getTouchId();


}
