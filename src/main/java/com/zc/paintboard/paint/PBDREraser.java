/*
 * Erases along a touch stroke. It keeps one Path per stroke and draws it with a transparent,
 * round-capped paint whose transfer mode clears what lies beneath. touchDown discards the previous
 * stroke, moves extend the path with quadratic segments, and touchUp ends it with a straight line
 * to the lift point.
 */
package com.zc.paintboard.paint;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;

    public class PBDREraser extends PBDRShape {
        /**
         * With zero tolerance, the distance test passes for every move, so each move adds a
         * segment.
         */
        private static final float TOUCH_TOLERANCE = 0;
        private Path m_eraserPath = new Path();
        private float m_curX = 0, m_curY = 0;
        private boolean m_hasDrawn = false;
    private int touchId;

        private Paint m_eraserPaint = new Paint();

    public void cleanAll() {
        m_eraserPath.reset();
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

    public PBDREraser() {
        m_eraserPaint.setAntiAlias(true);
        m_eraserPaint.setDither(true);
        m_eraserPaint.setStrokeWidth(40);
        m_eraserPaint.setAlpha(0);
        m_eraserPaint.setStyle(Paint.Style.STROKE);
        m_eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        m_eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        // DST_ATOP gives the output the source alpha, so with source alpha 0 the pixels under the
        // stroke become transparent.
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);
        m_eraserPaint.setXfermode(xfermode);
    }

    public PBDREraser(int size) {
        // A negative size falls back to the 40-pixel width that the no-argument constructor uses;
        // zero is kept.
        if (size < 0) {
            size = 40;
        }
        m_eraserPaint.setAntiAlias(true);
        m_eraserPaint.setDither(true);
        m_eraserPaint.setStrokeWidth(size);
        m_eraserPaint.setAlpha(0);
        m_eraserPaint.setStyle(Paint.Style.STROKE);
        m_eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        m_eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);
        m_eraserPaint.setXfermode(xfermode);
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas != null) {
            canvas.drawPath(m_eraserPath, m_eraserPaint);
        }
    }

    public boolean hasDraw() {
        return m_hasDrawn;
    }

    @Override
    public void touchDown(float x, float y) {
        // Only the current stroke is kept, so draw shows just the latest eraser stroke.
        m_eraserPath.reset();
        m_eraserPath.moveTo(x, y);
        m_curX = x;
        m_curY = y;
    }

    @Override
    public void touchMove(float x, float y) {

        float dx = Math.abs(x - m_curX);
        float dy = Math.abs(y - m_curY);

        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            if (!m_hasDrawn) {
                // Once set, this flag stays true for the life of the object, because touchDown
                // does not clear it.
                m_hasDrawn = true;
            }
            m_eraserPath.quadTo(m_curX, m_curY, (x + m_curX) / 2, (y + m_curY) / 2);
            m_curX = x;
            m_curY = y;
        }
    }

    @Override
    public void touchUp(float x, float y) {
        m_eraserPath.lineTo(x, y);
    }
    @Override
    public int getTouchId(){
        return touchId;
    }
    @Override
    public void setTouchId(int id){

    }
}
