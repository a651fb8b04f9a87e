// Stand-in for SimpleCropView (com.isseiaoki.simplecropview), written from the app's calls.
package com.isseiaoki.simplecropview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView (image fitted and centred) with a crop frame over it. The frame starts around the
 * whole image; dragging a corner resizes it, dragging inside moves it. getCroppedBitmap() gives
 * the part of the bitmap inside the frame.
 */
public class CropImageView extends ImageView {
    /** The frame as fractions (0..1) of the bitmap's width and height. */
    private final RectF frame = new RectF(0f, 0f, 1f, 1f);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    private final float handleRadius;
    private final float minFrameFraction = 0.05f;

    private static final int NONE = 0, MOVE = 1, LEFT_TOP = 2, RIGHT_TOP = 3, LEFT_BOTTOM = 4, RIGHT_BOTTOM = 5;
    private int dragMode = NONE;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        float density = context.getResources().getDisplayMetrics().density;
        handleRadius = 16 * density;
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        dimPaint.setColor(0x99000000);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        frame.set(0f, 0f, 1f, 1f);
    }

    /** The part of the bitmap inside the frame; null when no bitmap is set. */
    public Bitmap getCroppedBitmap() {
        Bitmap src = getBitmap();
        if (src == null) return null;
        int left = clamp(Math.round(frame.left * src.getWidth()), 0, src.getWidth() - 1);
        int top = clamp(Math.round(frame.top * src.getHeight()), 0, src.getHeight() - 1);
        int right = clamp(Math.round(frame.right * src.getWidth()), left + 1, src.getWidth());
        int bottom = clamp(Math.round(frame.bottom * src.getHeight()), top + 1, src.getHeight());
        return Bitmap.createBitmap(src, left, top, right - left, bottom - top);
    }

    private Bitmap getBitmap() {
        Drawable d = getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    /** Where the image is drawn, in view coordinates; null without an image. */
    private RectF imageBounds() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return null;
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getImageMatrix().mapRect(r);
        r.offset(getPaddingLeft(), getPaddingTop());
        return r;
    }

    private RectF frameOnScreen(RectF img) {
        return new RectF(img.left + frame.left * img.width(), img.top + frame.top * img.height(),
                img.left + frame.right * img.width(), img.top + frame.bottom * img.height());
    }

    /**
     * Draws only the dimmed area outside the frame and the frame's outline, with no corner handles
     * or guide lines, unlike SimpleCropView, which draws its handles by default, so the drag
     * corners in this stub can be found only by touching within handleRadius of the frame's
     * corners.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF img = imageBounds();
        if (img == null) return;
        RectF f = frameOnScreen(img);
        canvas.drawRect(img.left, img.top, img.right, f.top, dimPaint);
        canvas.drawRect(img.left, f.bottom, img.right, img.bottom, dimPaint);
        canvas.drawRect(img.left, f.top, f.left, f.bottom, dimPaint);
        canvas.drawRect(f.right, f.top, img.right, f.bottom, dimPaint);
        canvas.drawRect(f, framePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RectF img = imageBounds();
        if (img == null || img.width() <= 0 || img.height() <= 0) return super.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                RectF f = frameOnScreen(img);
                if (near(x, y, f.left, f.top)) dragMode = LEFT_TOP;
                else if (near(x, y, f.right, f.top)) dragMode = RIGHT_TOP;
                else if (near(x, y, f.left, f.bottom)) dragMode = LEFT_BOTTOM;
                else if (near(x, y, f.right, f.bottom)) dragMode = RIGHT_BOTTOM;
                else if (f.contains(x, y)) dragMode = MOVE;
                else dragMode = NONE;
                lastX = x;
                lastY = y;
                return dragMode != NONE;
            }
            case MotionEvent.ACTION_MOVE: {
                float dx = (x - lastX) / img.width();
                float dy = (y - lastY) / img.height();
                lastX = x;
                lastY = y;
                drag(dx, dy);
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = NONE;
                return true;
            default:
                return true;
        }
    }

    private boolean near(float x, float y, float px, float py) {
        return Math.abs(x - px) <= handleRadius && Math.abs(y - py) <= handleRadius;
    }

    private void drag(float dx, float dy) {
        switch (dragMode) {
            case MOVE:
                dx = Math.max(-frame.left, Math.min(1f - frame.right, dx));
                dy = Math.max(-frame.top, Math.min(1f - frame.bottom, dy));
                frame.offset(dx, dy);
                break;
            case LEFT_TOP:
                frame.left = Math.max(0f, Math.min(frame.right - minFrameFraction, frame.left + dx));
                frame.top = Math.max(0f, Math.min(frame.bottom - minFrameFraction, frame.top + dy));
                break;
            case RIGHT_TOP:
                frame.right = Math.min(1f, Math.max(frame.left + minFrameFraction, frame.right + dx));
                frame.top = Math.max(0f, Math.min(frame.bottom - minFrameFraction, frame.top + dy));
                break;
            case LEFT_BOTTOM:
                frame.left = Math.max(0f, Math.min(frame.right - minFrameFraction, frame.left + dx));
                frame.bottom = Math.min(1f, Math.max(frame.top + minFrameFraction, frame.bottom + dy));
                break;
            case RIGHT_BOTTOM:
                frame.right = Math.min(1f, Math.max(frame.left + minFrameFraction, frame.right + dx));
                frame.bottom = Math.min(1f, Math.max(frame.top + minFrameFraction, frame.bottom + dy));
                break;
            default:
                break;
        }
    }
}
