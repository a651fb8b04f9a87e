package com.zc.paintboard.gesture;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drags, pinches and rotates the view it is set on. One finger moves it; two fingers move it by
 * their midpoint, scale it by their distance and rotate it by their angle. Results go to the
 * view's translationX/Y, scaleX/Y and rotation, where the board reads them back when saving.
 * Touch points are mapped into the parent's coordinates first, so the view's own rotation and
 * scale do not distort the gesture.
 */
public class PBMultiTouchListener implements View.OnTouchListener {

    public interface OnMultiTouchListener {
        void onActionDown(View v);
    }

    public boolean isTranslateEnabled = true;
    public boolean isRotateEnabled = true;
    public boolean isScaleEnabled = true;

    private static final float MIN_SCALE = 0.1f;
    private static final float MAX_SCALE = 10.0f;

    private OnMultiTouchListener listener;

    private float prevX, prevY;
    private float prevSpan;
    private float prevAngle;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onActionDown(view);
                }
                startGesture(view, event, -1);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startGesture(view, event, -1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The lifted finger no longer counts.
                startGesture(view, event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE: {
                float[] pts = parentPoints(view, event, -1);
                float x = pts[0], y = pts[1];
                if (isTranslateEnabled) {
                    view.setTranslationX(view.getTranslationX() + x - prevX);
                    view.setTranslationY(view.getTranslationY() + y - prevY);
                }
                if (pts.length > 2) {
                    float span = span(pts);
                    float angle = angle(pts);
                    if (isScaleEnabled && prevSpan > 0) {
                        float scale = view.getScaleX() * span / prevSpan;
                        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    if (isRotateEnabled) {
                        view.setRotation(view.getRotation() + angle - prevAngle);
                    }
                    prevSpan = span;
                    prevAngle = angle;
                }
                prevX = x;
                prevY = y;
                break;
            }
            default:
                break;
        }
        return true;
    }

    private void startGesture(View view, MotionEvent event, int skipIndex) {
        float[] pts = parentPoints(view, event, skipIndex);
        prevX = pts[0];
        prevY = pts[1];
        if (pts.length > 2) {
            prevSpan = span(pts);
            prevAngle = angle(pts);
        }
    }

    /**
     * Returns the midpoint of the first two fingers (skipping skipIndex) in parent coordinates,
     * followed by those two points when there are two.
     */
    private float[] parentPoints(View view, MotionEvent event, int skipIndex) {
        float[] local = new float[4];
        int n = 0;
        for (int i = 0; i < event.getPointerCount() && n < 2; i++) {
            if (i == skipIndex) continue;
            local[n * 2] = event.getX(i);
            local[n * 2 + 1] = event.getY(i);
            n++;
        }
        float[] mapped = new float[n * 2];
        System.arraycopy(local, 0, mapped, 0, n * 2);
        view.getMatrix().mapPoints(mapped);
        if (n < 2) {
            return new float[]{mapped.length > 0 ? mapped[0] : 0, mapped.length > 0 ? mapped[1] : 0};
        }
        return new float[]{(mapped[0] + mapped[2]) / 2, (mapped[1] + mapped[3]) / 2,
                mapped[0], mapped[1], mapped[2], mapped[3]};
    }

    private static float span(float[] pts) {
        return (float) Math.hypot(pts[4] - pts[2], pts[5] - pts[3]);
    }

    private static float angle(float[] pts) {
        return (float) Math.toDegrees(Math.atan2(pts[5] - pts[3], pts[4] - pts[2]));
    }

    public void setOnMultiTouchListener(OnMultiTouchListener l) {
        listener = l;
    }
}
