/*
 * Abstract base for the shapes. It restates the interface's touch, draw, clear and state methods
 * as abstract and gives getState and getTouchId defaults of false and 0, which each subclass here
 * overrides.
 */
package com.zc.paintboard.paint;

import android.graphics.Canvas;

public abstract  class PBDRShape implements PBDRBaseType {
    @Override
    public abstract void touchDown(float x, float y);
    @Override
    public abstract void touchMove(float x, float y);
    @Override
    public abstract void touchUp(float x, float y);
    @Override
    public abstract void draw(Canvas canvas);
    @Override
    public abstract void clearPath();
    @Override
    public abstract void setState(boolean bState);
    @Override
    public boolean getState(){
        return false;
    }
    @Override
    public abstract void setTouchId(int id);
    @Override
    public int getTouchId(){
        return 0;
    }
}
