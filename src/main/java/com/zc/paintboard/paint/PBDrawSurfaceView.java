/*
 * Implements a drawing board on a SurfaceView. Finished strokes are kept in a fixed 1920x1080
 * offscreen bitmap, and the shapes still being drawn are painted over it on the surface. Each
 * pointer (ids 0 and 1 only) gets a new shape from PBDREventManager on down; moves update and
 * redraw every live shape, and lifting a pointer draws its shape into the cache canvas and drops
 * it. In eraser mode only the first pointer is used, and it drives a PBDREraser instead. Undo and
 * clear work on the manager's recorded shape list and then repaint the surface.
 */
package com.zc.paintboard.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PBDrawSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
    /**
     * Shape codes chosen through setPaintShaper and passed to the event manager to pick which
     * shape list a call works on.
     */
    private static final int TYPE_PATH = 1;
    private static final int TYPE_LINE = 2;
    private static final int TYPE_CIRCLE = 3;
    private static final int TYPE_RECT = 4;

    /**
     * pointCount is clamped to this value in onTouchEvent, so the later pointCount checks always
     * pass and the real filter is curPointerId below 2.
     */
    private static final int MAXPOINTCOUNT = 2;
    /**
     * The cache bitmap always has this size, whatever the view's measured size.
     */
    private static final int SCREEN_WIDTH = 1920;
    private static final int SCREEN_HEIGHT = 1080;

    private Context context;
    private SurfaceHolder mSurfaceHolder = null;

    public Paint paint = null;
    /**
     * cacheBitmap holds committed drawing; cacheCanvas is the only canvas that writes into it, and
     * every redraw starts by copying it to the surface.
     */
    private Bitmap cacheBitmap = null;
    private Canvas cacheCanvas = null;

    private int type = TYPE_PATH;

    private boolean eraser_enable = false;
    /**
     * Only set by eraseView(true), which sets eraser_enable in the same call, so eraser branches
     * run only after it exists.
     */
    private PBDRBaseType currentView;
    private String fileName;
    private PBDREventManager touchEventManager;


    /**
     * Replaced by the manager's record list in clearTouchEventList and undoScreen, so clearing it
     * there empties that shared list.
     */
    private List<PBDRShape> mActions;

    private boolean flag_finishSave;

    /**
     * False while a gesture is in progress; doDraw and drawRet only paint live shapes or the
     * eraser while it is false.
     */
    private boolean m_isTouchUp = true;

    private int curPointerIndex;
    private int curPointerId;
    private int pointCount;

    public int strokeRealColor = Color.BLACK;
    public int strokeColor = Color.BLACK;
    public int strokeAlpha = 255;
    /**
     * Pen color saved in the constructor and in setPaintColor, so eraseView(false) can put it
     * back.
     */
    private int preColor;

    /**
     * This constructor sets the view up through the AttributeSet constructor, with no attributes.
     */
    public PBDrawSurfaceView(Context context) {
        this(context, null);
    }

    /**
     * Sets up the cache and a round-joined, anti-aliased stroke paint whose color and width come
     * from PBDRDrawConfig, then registers for surface callbacks.
     */
    public PBDrawSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        cacheBitmap = Bitmap.createBitmap(SCREEN_WIDTH, SCREEN_HEIGHT, Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas();
        cacheCanvas.setBitmap(cacheBitmap);

        paint = new Paint();
        paint.setColor(PBDRDrawConfig.getInstance().penColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(PBDRDrawConfig.getInstance().penSize);
        paint.setAntiAlias(true);
        paint.setDither(true);

        preColor = paint.getColor();

        touchEventManager = new PBDREventManager();
        mSurfaceHolder = getHolder();

        mSurfaceHolder.addCallback(this);

        // Placing the surface above the window with a transparent format lets pixels cleared by
        // clearXfermode show what lies beneath.
        setZOrderOnTop(true);
        mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Each new surface starts with an empty list; it is replaced again later by the manager's
        // list.
        mActions = new ArrayList<PBDRShape>();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index and id of the pointer that caused this event; the id stays stable for a finger
        // while the index can change.
        curPointerIndex = event.getActionIndex();
        curPointerId = event.getPointerId(curPointerIndex);
        pointCount = event.getPointerCount();
        pointCount = pointCount > MAXPOINTCOUNT ? MAXPOINTCOUNT : pointCount;

        // getX() and getY() without an index read pointer 0, so these are the first finger's
        // coordinates.
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                m_isTouchUp = false;
                if (!eraser_enable) {

                    if (curPointerId<MAXPOINTCOUNT && pointCount <= MAXPOINTCOUNT) {
                        switch (type) {
                            case TYPE_PATH: {
                                PBDRCurve pbdrCurve = new PBDRCurve(paint);
                                pbdrCurve.setTouchId(curPointerId);
                                touchEventManager.addCurve(pbdrCurve, type);
                                break;
                            }
                            case TYPE_LINE: {
                                PBDRLine pbdrLine = new PBDRLine(paint);
                                pbdrLine.setTouchId(curPointerId);
                                touchEventManager.addLine(pbdrLine, type);
                                break;
                            }
                            case TYPE_CIRCLE: {
                                PBDRCircle pbdrCircle = new PBDRCircle(paint);
                                pbdrCircle.setTouchId(curPointerId);
                                // The literals 3 and 4 equal TYPE_CIRCLE and TYPE_RECT, which are
                                // the values of type in these cases.
                                touchEventManager.addCircle(pbdrCircle, 3);
                                break;
                            }
                            case TYPE_RECT: {
                                PBDRRectangle pbdrRectangle = new PBDRRectangle(paint);
                                pbdrRectangle.setTouchId(curPointerId);
                                touchEventManager.addRectangle(pbdrRectangle, 4);
                                break;
                            }
                            default:
                                break;
                        }

                        // Usually runs once on ACTION_DOWN, because only one pointer is present
                        // then, giving the new shape at index 0 its start point.
                        for (int i = 0; i < pointCount; i++) {
                            touchEventManager.setTouchEventDown(type, i, x, y);
                        }
                    }
                } else {
                    // The eraser ignores every pointer except the first.
                    int ex = (int) event.getX(0);
                    int ey = (int) event.getY(0);
                    currentView.touchDown(ex, ey);
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                m_isTouchUp = false;
                if (!eraser_enable) {
                    if (curPointerId<MAXPOINTCOUNT && pointCount <= MAXPOINTCOUNT) {
                        switch (type) {
                            case TYPE_PATH: {
                                PBDRCurve pbdrCurve = new PBDRCurve(paint);
                                pbdrCurve.setTouchId(curPointerId);
                                touchEventManager.addCurve(pbdrCurve, type);
                                break;
                            }

                            case TYPE_LINE: {
                                PBDRLine pbdrLine = new PBDRLine(paint);
                                pbdrLine.setTouchId(curPointerId);
                                touchEventManager.addLine(pbdrLine, type);
                                break;
                            }
                            case TYPE_CIRCLE: {
                                PBDRCircle pbdrCircle = new PBDRCircle(paint);
                                pbdrCircle.setTouchId(curPointerId);
                                touchEventManager.addCircle(pbdrCircle, type);
                                break;
                            }

                            case TYPE_RECT: {
                                PBDRRectangle pbdrRectangle = new PBDRRectangle(paint);
                                pbdrRectangle.setTouchId(curPointerId);
                                touchEventManager.addRectangle(pbdrRectangle, type);
                                break;
                            }

                            default:
                                break;
                        }

                        // Pairs the i-th stored shape with the event's i-th pointer and sets a
                        // start point only on the shape whose touch id matches the finger that
                        // just went down.
                        for (int i = 0; i < touchEventManager.getTouchEventSize(type); i++) {
                            int tx = (int) (event.getX(i));
                            int ty = (int) (event.getY(i));

                            if (touchEventManager.getTouchId(type, i) == curPointerId) {
                                touchEventManager.setTouchEventDown(type, i, tx, ty);
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                m_isTouchUp = false;
                if (!eraser_enable) {
                    if (pointCount <= MAXPOINTCOUNT && curPointerId<MAXPOINTCOUNT) {
                            // Locks the whole surface and rebuilds the frame from scratch by
                            // clearing it, copying the cache, then drawing each live shape at its
                            // new point, so earlier preview frames do not pile up.
                            Canvas canvas = mSurfaceHolder.lockCanvas(null);
                            clearXfermode(canvas);
                            canvas.drawBitmap(cacheBitmap, 0, 0, paint);
                            for (int i = 0; i < touchEventManager.getTouchEventSize(type); i++) {
                                int tx = (int) (event.getX(i));
                                int ty = (int) (event.getY(i));
                                touchEventManager.setTouchEventMove(type, i, tx, ty);
                                touchEventManager.setTouchEventDraw(type, i, canvas);
                            }
                            mSurfaceHolder.unlockCanvasAndPost(canvas);
                    }
                } else {
                    int ex = (int) event.getX(0);
                    int ey = (int) event.getY(0);
                    // Locks only a 200x200 square centred on the touch: for a touch at (500, 300)
                    // the dirty rectangle is (400, 200) to (600, 400).
                    Canvas canvas = mSurfaceHolder.lockCanvas(new Rect(ex - 100, ey - 100, ex + 100, ey + 100));
                    currentView.touchMove(ex, ey);
                    currentView.draw(canvas);
                    mSurfaceHolder.unlockCanvasAndPost(canvas);
                }
                break;

            case MotionEvent.ACTION_UP:
                m_isTouchUp = true;
                if (!eraser_enable) {
                    if (pointCount <= MAXPOINTCOUNT && curPointerId<MAXPOINTCOUNT) {
                        // Commits the lifted finger's shape by drawing it into cacheCanvas, then
                        // removes it from the manager so later moves no longer update it.
                        for (int i = 0; i < pointCount; i++) {
                            if (touchEventManager.getTouchId(type, i) == curPointerId) {
                                touchEventManager.setTouchEventDraw(type, i, cacheCanvas);
                                touchEventManager.removeTouchEvent(type, i);
                            }
                        }
                    }
                } else {
                    int ex = (int) event.getX(0);
                    int ey = (int) event.getY(0);
                    // Lifting the finger commits the eraser's result into the cache.
                    currentView.touchUp(ex, ey);
                    currentView.draw(cacheCanvas);
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                m_isTouchUp = true;
                if (!eraser_enable) {
                    if (curPointerId<MAXPOINTCOUNT && pointCount <= MAXPOINTCOUNT) {
                        // Same commit step as ACTION_UP, for a finger that lifts while others stay
                        // down.
                        for (int i = 0; i < touchEventManager.getTouchEventSize(type); i++) {
                            if (touchEventManager.getTouchId(type, i) == curPointerId) {
                                touchEventManager.setTouchEventDraw(type, i, cacheCanvas);
                                touchEventManager.removeTouchEvent(type, i);
                            }
                        }
                    }
                }
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Paints one full frame: the cache, then either the live shapes onto the given canvas or, in
     * eraser mode, the eraser into cacheCanvas rather than the surface.
     */
    public void doDraw(Canvas canvas) {
        canvas.drawBitmap(cacheBitmap, 0, 0, paint);
        if (!m_isTouchUp && !eraser_enable) {
            for (int i = 0; i < touchEventManager.getTouchEventSize(type); i++) {
                touchEventManager.setTouchEventDraw(type, i, canvas);
            }
        } else if (!m_isTouchUp && eraser_enable) {
            currentView.draw(cacheCanvas);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Empties the recorded shapes, then wipes both the cache bitmap and the visible surface to
     * transparent.
     */
    public void clearScreen() {
        if (cacheCanvas != null) {
            clearTouchEventList();
            clearXfermode(cacheCanvas);
                Canvas canvas = mSurfaceHolder.lockCanvas(null);
                clearXfermode(canvas);
                mSurfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    // Wipes the whole canvas to transparent
    private void clearXfermode(Canvas canvas) {
        // CLEAR mode turns every pixel the paint covers transparent, and drawPaint covers the
        // whole canvas within its clip.
        Paint p = new Paint();
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(p);
        // Only this local paint is changed, so these two resets affect no other drawing.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        p.setXfermode(null);
    }

    private void clearTouchEventList() {
        mActions = touchEventManager.getRecordPointer();
        for (PBDRShape touchData : mActions) {
            touchData.clearPath();
        }
        mActions.clear();
    }

    public void exitDrawBoard() {
        // Ends the whole app process, not just this view.
        System.exit(0);
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
        preColor = paint.getColor();
    }

    public void setPaintSize(float penSize) {
        paint.setStrokeWidth(penSize);
    }


    /**
     * Choosing a shape leaves eraser mode but, unlike eraseView(false), does not touch the paint's
     * color or transfer mode.
     */
    public void setPaintShaper(int type) {
        this.type = type;
        eraser_enable = false;
    }

    public void eraseView(boolean setXfermode) {
        eraseView(setXfermode, 0);
    }

    /**
     * true switches touches to a new PBDREraser of the given width (0 from the one-argument form);
     * false restores normal stroke drawing.
     */
    public void eraseView(boolean setXfermode, int eraserWidth) {
        if (setXfermode) {
            currentView = new PBDREraser(eraserWidth);
            eraser_enable = true;
        } else {
            // Turning the eraser off here resets the paint and leaves eraser mode.
            eraser_enable = false;
            paint.setXfermode(null);
            paint.setColor(preColor);
        }
    }

    public Bitmap getBackgroundBitmap() {
        // Needs a background that is a BitmapDrawable: any other drawable gives a
        // ClassCastException, and no background gives a NullPointerException.
        Bitmap bitmap = ((BitmapDrawable) this.getBackground()).getBitmap();
        return bitmap;
    }

    public Bitmap mergeBitmap(Bitmap bgBitmap, Bitmap fgBitmap) {
        // The result takes the background's size and config, so any part of the foreground beyond
        // those bounds is cut off.
        Bitmap newBitmap = Bitmap.createBitmap(bgBitmap.getWidth(), bgBitmap.getHeight(), bgBitmap.getConfig());
        Canvas canvas = new Canvas(newBitmap);
        // An identity matrix draws the background unchanged at the origin, and the foreground is
        // then drawn over it at (0, 0).
        Matrix matrix = new Matrix();
        canvas.drawBitmap(bgBitmap, matrix, null);
        canvas.drawBitmap(fgBitmap, 0, 0, null);
        return newBitmap;
    }

    /**
     * Remove newlines, spaces, and other white space from a string
     *
     * @param str text to clean, may be null
     * @return the text without white space, or an empty string for null
     */
    public String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            // The first branch matches any run of white space, including the empty run, and empty
            // matches replace nothing; for example "a b\n" becomes "ab".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");

            Matcher m = p.matcher(str);

            dest = m.replaceAll("");
        }
        return dest;
    }

    public void drawRet() {
        // Locks on the holder so this frame is not built at the same time as other code that also
        // synchronizes on it.
        synchronized (mSurfaceHolder) {
            Canvas canvas = mSurfaceHolder.lockCanvas();
            canvas.drawBitmap(cacheBitmap, 0, 0, paint);

            // While a gesture is in progress, each live shape is written into the cache itself,
            // not just previewed.
            if (canvas != null && !m_isTouchUp && !eraser_enable) {
                for (int i = 0; i < touchEventManager.getTouchEventSize(type); i++) {
                    touchEventManager.setTouchEventDraw(type, i, cacheCanvas);
                }
            }

            // A second copy after the commit makes the just-written shapes visible in this same
            // frame.
            canvas.drawBitmap(cacheBitmap, 0, 0, paint);

            mSurfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    public boolean isFlag_finishSave() {
        return flag_finishSave;
    }

    public void setFlag_finishSave(boolean flag) {
        this.flag_finishSave = flag;
    }

    /**
     * Clears the path of the most recently recorded shape and removes it, then repaints the whole
     * surface through doDraw.
     */
    public void undoScreen() {
        if (cacheCanvas != null) {
            mActions = touchEventManager.getRecordPointer();
            if (mActions.size() > 0) {
                PBDRShape touchData = mActions.get(mActions.size() - 1);
                touchData.clearPath();
                mActions.remove(touchData);
            }
                Canvas canvas = mSurfaceHolder.lockCanvas();
                doDraw(canvas);
                mSurfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    // Redraws the surface roughly every 20 ms
    class sxpLoop implements Runnable {
        @Override
        public void run() {
            while (true) {
                try {
                    Canvas canvas = mSurfaceHolder.lockCanvas();
                    doDraw(canvas);
                    mSurfaceHolder.unlockCanvasAndPost(canvas);
                    Thread.sleep(20);
                } catch (Exception ignored) {
                }
            }
        }
    }

}
