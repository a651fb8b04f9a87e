package com.teltemex.model;

import android.graphics.Canvas;

/**
 * Contract for a drawable shape driven by touch events: touchDown, touchMove and touchUp update
 * its geometry, draw renders it on a canvas, clearPath resets it for a redraw, and each shape also
 * carries a touch id and a state flag.
 */
public interface DRBaseType {

    /*
     *拿到手指点下的坐标
     *不论选择什么类型，方法都要保留
     */
    void touchDown(float x, float y);

    void touchMove(float x, float y);

    void touchUp(float x, float y);

    /*
     * 进行路径绘制，必须保留
     */
    void draw(Canvas canvas);

    /*
     * 清除路径，重画画布时需要调用，必须保留
     */
    void clearPath();

    /*
     * 状态变更
     */
    void setState(boolean b);

    /*
     * 获取状态
     */
    boolean getState();

    /*
     * 获取数组id
     */
    int getTouchId();

    /*
     * 设置数组id
     */
    void setTouchId(int id);
}
