/*
 * Provides a transparent drawing board that keeps finished strokes in an off-screen 1920x1080
 * bitmap and paints live strokes on top of it. Each new finger, up to two, creates a curve, line,
 * circle or rectangle for the current type and hands it to DRTouchEventManager. Moves redraw the
 * cached bitmap and every active shape straight to the surface. Lifting a finger draws that shape
 * into cacheCanvas, which makes it permanent, and removes it from the manager. In eraser mode a
 * single DREraser takes the touches instead. Clear, undo, background merging and whitespace
 * stripping work on the same cache and manager state.
 */
package com.teltemex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import com.teltemex.model.DRBaseType;
import com.teltemex.model.DRCircle;
import com.teltemex.model.DRCurve;
import com.teltemex.model.DREraser;
import com.teltemex.model.DRLine;
import com.teltemex.model.DRRectangle;
import com.teltemex.model.DRShape;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DrawSurfaceView extends SurfaceView implements SurfaceHolder.Callback{

    private SurfaceHolder mSurfaceHolder = null;
    public Paint paint = null;
    /**
     * Holds every committed stroke. Each redraw starts by copying it to the surface, so anything
     * drawn through cacheCanvas persists across frames.
     */
    private Bitmap cacheBitmap = null;
    private Canvas cacheCanvas = null;
    private DRTouchEventManager touchEventManager;
    /**
     * Number of pointers in the latest event, clamped to MAXPOINTCOUNT, so at most two shapes are
     * tracked at once.
     */
    private int pointCount;
    private static final int MAXPOINTCOUNT = 2;
    private int curPointerIndex;
    private int curPointerId;
    private String fileName;
    /**
     * Shape kind for new strokes, one of the TYPE_ constants. It is also the key the manager uses
     * to pick which list of active shapes to read or change.
     */
    private int type = TYPE_PATH;
    private static final int TYPE_PATH = 1;
    private static final int TYPE_LINE = 2;
    private static final int TYPE_CIRCLE = 3;
    private static final int TYPE_RECT = 4;
    private boolean eraser_enble = false;
    private List<DRShape> mActions;
    /**
     * The eraser object used while eraser_enble is true. It is assigned only in eraseView(true,
     * size), so eraser touches before that call hit a null reference.
     */
    private DRBaseType currentView;
    /**
     * The last pen colour set outside eraser mode, restored when the eraser is switched off.
     */
    private int preColor;
    private Context context;
    /**
     * True when no finger is down. doDraw and drawRet paint live shapes only while this is false.
     */
    private boolean m_isTouchUp = true;
    private boolean flag_finishSave; // 是否保存完成
    private static final int SCREEN_WIDTH = 1920;
    private static final int SCREEN_HIDTH = 1080;
    public DrawSurfaceView(Context context) {
        this(context, null);
    }

    public DrawSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // At 4 bytes per ARGB_8888 pixel, this buffer takes 1920 * 1080 * 4 = 8,294,400 bytes. Its
        // size is fixed and does not depend on the view's real size.
        cacheBitmap = Bitmap.createBitmap(SCREEN_WIDTH, SCREEN_HIDTH,
                Bitmap.Config.ARGB_8888); // 初始化
        cacheCanvas = new Canvas();
        cacheCanvas.setBitmap(cacheBitmap);

        paint = new Paint();
        paint.setColor(DRDrawConfig.getInstance().penColor);
        // 设置非填充
        paint.setStyle(Paint.Style.STROKE);
        // 笔刷圆滑
        paint.setStrokeJoin(Paint.Join.ROUND);
        // 笔刷宽度
        paint.setStrokeWidth(DRDrawConfig.getInstance().penSize);
        // 图像柔化,不产生锯齿
        paint.setAntiAlias(true);
        // 防抖动
        paint.setDither(true);
        // Captures the initial pen colour so that turning off the eraser has a colour to restore.
        preColor = paint.getColor();

        // 创建一个事件管理对象
        touchEventManager = new DRTouchEventManager();
        mSurfaceHolder = this.getHolder();
        mSurfaceHolder.addCallback(this);
        // Keeping the surface on top with a transparent format lets cleared pixels show whatever
        // lies behind the view.
        this.setZOrderOnTop(true);
        mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
    }



    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new empty list is made each time the surface is created. Later calls to clear and undo
        // replace it with the manager's record list.
        mActions = new ArrayList<DRShape>();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }



    /**
     * A render loop that redraws the surface from doDraw about every 20 ms, so at most around 50
     * frames per second. If an iteration throws, the exception is ignored and the next iteration
     * starts.
     */
    class sxpLoop implements Runnable {

        // 不断进行重绘，也就是不断调用doDraw函数
        @Override
        public void run() {
            while (true) {
                try {
                    Canvas canvas = mSurfaceHolder.lockCanvas();
                    doDraw(canvas);
                    mSurfaceHolder.unlockCanvasAndPost(canvas);
                    Thread.sleep(20);
                } catch (Exception e) {

                }
            }
        }

    }

    /**
     * Routes each touch action either to the shape path through touchEventManager or to the eraser
     * path through currentView. It always returns true, so the view receives the whole gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 获取当前点的下标和Id
        curPointerIndex = event.getActionIndex();
        curPointerId = event.getPointerId(curPointerIndex);

        // 获取当前触屏焦点的个数
        pointCount = event.getPointerCount();
        // Example: with three fingers down, pointCount becomes 2, so a third finger's data is
        // never passed to the manager.
        if (pointCount > MAXPOINTCOUNT) {
            pointCount = MAXPOINTCOUNT;
        }
        // getX() and getY() without an index read pointer 0. The shape path seeds its down point
        // from these.
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: { // 单点触屏
                m_isTouchUp = false;
                if (!eraser_enble) {
                    // Pointer ids of 2 or higher are ignored, which keeps manager indices within
                    // the two tracked slots.
                    if (curPointerId < MAXPOINTCOUNT && pointCount <= MAXPOINTCOUNT) {
                        DRCurve curve;
                        DRRectangle rectangle;
                        DRCircle circle;
                        DRLine line;
                        switch (type) {
                            case TYPE_PATH:
                                curve = new DRCurve(paint);
                                curve.setTouchId(curPointerId);
                                touchEventManager.addCurve(curve, type);
                                break;
                            case TYPE_LINE:
                                line = new DRLine(paint);
                                line.setTouchId(curPointerId);
                                touchEventManager.addLine(line,type);
                                break;
                            case TYPE_CIRCLE:
                                circle = new DRCircle(paint);
                                circle.setTouchId(curPointerId);
                                touchEventManager.addCircle(circle, TYPE_CIRCLE);
                                break;
                            case TYPE_RECT:
                                rectangle = new DRRectangle(paint);
                                rectangle.setTouchId(curPointerId);
                                touchEventManager.addRectangle(rectangle, TYPE_RECT);
                                break;
                        }

                        // Every index below pointCount gets the same first-pointer coordinates,
                        // since x and y come from pointer 0.
                        for (int downEvent = 0; downEvent < pointCount; downEvent++) {
                            touchEventManager.setTouchEventDown(type,
                                    downEvent, x, y);
                        }
                    }
                } else {
                    // The eraser follows only the first pointer, whatever the other fingers do.
                    int eventX = (int) event.getX(0);
                    int eventY = (int) event.getY(0);

                    currentView.touchDown(eventX, eventY);
                }

                break;
            }
            case MotionEvent.ACTION_MOVE: {// 移动
                m_isTouchUp = false;
                if (!eraser_enble) {
                    if (pointCount <= MAXPOINTCOUNT && curPointerId < MAXPOINTCOUNT) {
                        // Each move clears the whole surface, copies the committed bitmap, then
                        // draws every active shape at its new position. Stale previews from
                        // earlier moves are removed this way.
                        Canvas canvas = mSurfaceHolder.lockCanvas(null);
                        clearXfermode(canvas);// 清除笔迹
                        canvas.drawBitmap(cacheBitmap, 0, 0, paint);
                        // 循环遍历当前屏幕所有的触屏点
                        for (int moveEvent = 0; moveEvent < touchEventManager
                                .getTouchEventSize(type); moveEvent++) {
                            // The manager stores pointer ids, so findPointerIndex maps each stored
                            // id to its index in this event before its coordinates are read.
                            int moveIndex = event.findPointerIndex(
                                    touchEventManager.getTouchId(type, moveEvent));
                            int moveX = (int) event.getX(moveIndex);
                            int moveY = (int) event.getY(moveIndex);
                            touchEventManager.setTouchEventMove(type,
                                    moveEvent, moveX, moveY);
                            touchEventManager.setTouchEventDraw(type,
                                    moveEvent, canvas);
                        }
                        mSurfaceHolder.unlockCanvasAndPost(canvas);

                    }
                } else {
                    int eventX = (int) event.getX(0);
                    int eventY = (int) event.getY(0);

                    // Locks only a 200x200 box around the touch. For example, a touch at (500,300)
                    // gives the rect (400,200,600,400).
                    Rect rectDirty = new Rect(eventX - 100, eventY - 100, eventX + 100, eventY + 100);

                    Canvas canvas = mSurfaceHolder.lockCanvas(rectDirty);

                    currentView.touchMove(eventX, eventY);
                    currentView.draw(canvas);

                    mSurfaceHolder.unlockCanvasAndPost(canvas);
                }
                break;
            }
            case MotionEvent.ACTION_UP: { // 当前屏幕没有触屏点
                m_isTouchUp = true;
                if (!eraser_enble) {
                    if (pointCount <= MAXPOINTCOUNT && curPointerId < MAXPOINTCOUNT) {
                        for (int upEvent = 0; upEvent < pointCount; upEvent++) {
                            // The shape whose id matches the lifted pointer is drawn into
                            // cacheCanvas, which makes it permanent, and then leaves the active
                            // list.
                            if (touchEventManager.getTouchId(type, upEvent) == curPointerId) {
                                touchEventManager.setTouchEventDraw(type,
                                        upEvent, cacheCanvas);
                                touchEventManager.removeTouchEvent(type, upEvent);
                            }
                        }
                    }
                } else {
                    int eventX = (int) event.getX(0);
                    int eventY = (int) event.getY(0);

                    currentView.touchUp(eventX, eventY);
                    // The eraser's final state goes into cacheCanvas, so its effect stays in the
                    // committed bitmap.
                    currentView.draw(cacheCanvas);
                }

                break;
            }
            // One finger lifts while others stay down, so only the shape tied to that pointer id
            // is committed and removed.
            case MotionEvent.ACTION_POINTER_UP: {
                m_isTouchUp = true;
                if (!eraser_enble && pointCount <= MAXPOINTCOUNT && curPointerId < MAXPOINTCOUNT) {

                    for (int pointerUpEvent = 0; pointerUpEvent < touchEventManager.getTouchEventSize(type); pointerUpEvent++) {
                        if (touchEventManager.getTouchId(type, pointerUpEvent) == curPointerId) {
                            touchEventManager.setTouchEventDraw(type, pointerUpEvent, cacheCanvas);
                            touchEventManager.removeTouchEvent(type, pointerUpEvent);
                        }
                    }

                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                m_isTouchUp = false;
                if (!eraser_enble && curPointerId < MAXPOINTCOUNT && pointCount <= MAXPOINTCOUNT) {
                    DRCurve curve;
                    DRRectangle rectangle;
                    DRCircle circle;
                    DRLine line;
                    switch (type) {
                        case TYPE_PATH:
                            curve = new DRCurve(paint);
                            curve.setTouchId(curPointerId);
                            touchEventManager.addCurve(curve, type);
                            break;
                        case TYPE_LINE:
                            line = new DRLine(paint);
                            line.setTouchId(curPointerId);
                            touchEventManager.addLine(line, type);
                            break;
                        case TYPE_CIRCLE:
                            circle = new DRCircle(paint);
                            circle.setTouchId(curPointerId);
                            touchEventManager
                                    .addCircle(circle, TYPE_CIRCLE);
                            break;
                        case TYPE_RECT:
                            rectangle = new DRRectangle(paint);
                            rectangle.setTouchId(curPointerId);
                            touchEventManager.addRectangle(rectangle,
                                    TYPE_RECT);
                            break;
                    }

                    // The loop index is used directly as the pointer index for getX and getY. Only
                    // the entry whose stored id equals the new pointer's id gets its down point
                    // set.
                    for (int downEvent = 0; downEvent < touchEventManager
                            .getTouchEventSize(type); downEvent++) {
                        int downX = (int) event.getX(downEvent);
                        int downY = (int) event.getY(downEvent);
                        if (touchEventManager.getTouchId(type, downEvent) == curPointerId) {
                            touchEventManager.setTouchEventDown(type,
                                    downEvent, downX, downY);
                        }
                    }
                }
                break;
            }
        }
        return true;
    }

    /**
     * 绘制的方法
     */
    public void doDraw(Canvas canvas) {
        // Starts each frame from the committed bitmap, then overlays live shapes while a finger is
        // down. In eraser mode it draws the eraser into cacheCanvas, not into this canvas.
        canvas.drawBitmap(cacheBitmap, 0, 0, paint);
        if (!m_isTouchUp && !eraser_enble) {
            // 当前屏幕有多少触屏点就画多少条线
            for (int drawSize = 0; drawSize < touchEventManager
                    .getTouchEventSize(type); drawSize++) {
                // 画线
                touchEventManager.setTouchEventDraw(type, drawSize, canvas);
            }
        } else if (!m_isTouchUp && eraser_enble) {
            currentView.draw(cacheCanvas);
        }

    }

    /**
     * 清除界面的方法
     */
    public void clearScreen() {
        // 先判断当前cacheCanvas是否存在，否则在调用cacheCanvas的方法是会产生空指针错误
        if (cacheCanvas != null) {
            // 清除循环遍历所用到的链表
            clearTouchEventList();
            // The committed bitmap is cleared before the surface, so the next redraw copies an
            // empty cache.
            clearXfermode(cacheCanvas);
            // 清除屏幕上的笔迹
            Canvas canvas = mSurfaceHolder.lockCanvas(null);
            clearXfermode(canvas);
            mSurfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * 清除笔迹
     *
     * @param canvas
     */
    private void clearXfermode(Canvas canvas) {
        // A local Paint keeps the shared pen paint unchanged. CLEAR mode with drawPaint sets every
        // pixel of the canvas to transparent.
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        paint.setXfermode(null);
    }

    /**
     * 清除循环遍历所用到的链表
     */
    private void clearTouchEventList() {
        // mActions is pointed at the manager's record list. Each shape's path is cleared before
        // the list itself is emptied.
        mActions = touchEventManager.getRecordPointer();
        for (DRShape shape : mActions) {
            shape.clearPath();
        }
        mActions.clear();
    }

    /**
     * 退出画板
     */
    public void exitDrawBoard() {
        // Ends the whole app process, not just this view.
        System.exit(0);
    }

    /**
     * 设置画笔颜色
     * @param color int
     */
    public void setPaintColor(int color) {
        this.paint.setColor(color);
        // Storing the new colour here is what lets eraseView(false) bring it back later.
        preColor = paint.getColor();
    }

    /**
     * 设置画笔大小
     * @param size
     */
    public void setPaintSize(float size) {
        this.paint.setStrokeWidth(size);
    }

    /**
     * 设置画图类型
     */
    public void setPaintShaper(int shaperType) {
        this.type = shaperType;
        // Choosing a shape always leaves eraser mode.
        eraser_enble = false;

    }

    /**
     * 使用橡皮
     *
     */
    public void eraseView(boolean boo) {

        // Delegates with an eraser size of 0.
        eraseView(boo, 0);

    }

    /**
     * 使用橡皮
     *
     */
    public void eraseView(boolean boo, int size) {

        if (boo) {
            // Each activation makes a new eraser, so its state does not carry over from earlier
            // uses.
            currentView = new DREraser(size);
            eraser_enble = true;
        } else {
            eraser_enble = false;
            // Removes any transfer mode on the shared paint and restores the saved pen colour.
            paint.setXfermode(null);
            paint.setColor(preColor);
        }

    }



    /**
     * 获取背景图
     */
    public Bitmap getBackgroundBitmap() {
        Bitmap bm;
        // The view's background must be a BitmapDrawable. Any other drawable type raises
        // ClassCastException, and a missing background raises NullPointerException.
        bm = ((BitmapDrawable) getBackground()).getBitmap();
        return bm;
    }


    /**
     * 将背景图和笔记图合并
     *
     * @param background
     * @param foreground
     */
    public Bitmap mergeBitmap(Bitmap background, Bitmap foreground) {
        int bgWidth = background.getWidth();
        int bgHeight = background.getHeight();
        // The output takes the background's size and config. The foreground is drawn unscaled at
        // the origin, so any part outside the background's bounds is clipped.
        Bitmap newmap = Bitmap.createBitmap(bgWidth, bgHeight, background.getConfig());
        Canvas canvas = new Canvas(newmap);
        canvas.drawBitmap(background, new Matrix(), null);
        canvas.drawBitmap(foreground, 0, 0, null);
        return newmap;
    }

    /**
     * 去除空白字符
     *
     * @param strParam
     */
    public String replaceBlank(String strParam) {
        String strReturn = "";
        Pattern p;
        Matcher m;
        if (strParam != null) {
            // Removes spaces, tabs, carriage returns and newlines anywhere in the string. Null
            // input yields an empty string rather than null.
            p = Pattern.compile("\\s*|\t|\r|\n");
            m = p.matcher(strParam);
            strReturn = m.replaceAll("");
        }
        return strReturn;
    }

    /**
     * 渲染
     *
     */
    public void drawRet() {
        // Locks on the holder so that two callers of drawRet cannot interleave their lock and post
        // steps.
        synchronized (mSurfaceHolder) {
            Canvas canvas = mSurfaceHolder.lockCanvas();

            // lockCanvas can return null, for example before the surface exists. The frame is
            // skipped in that case.
            if (canvas != null) {
                canvas.drawBitmap(cacheBitmap, 0, 0, paint);
                if (!m_isTouchUp && !eraser_enble) {
                    // 当前屏幕有多少触屏点就画多少条线
                    for (int drawSize = 0; drawSize < touchEventManager
                            .getTouchEventSize(type); drawSize++) {
                        // 画线
                        touchEventManager.setTouchEventDraw(type, drawSize, cacheCanvas);
                    }
                }
                canvas.drawBitmap(cacheBitmap, 0, 0, paint);

                mSurfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Accessor for a flag meant to mark whether saving has finished. This class only stores it and
     * never reads it.
     */
    public boolean isFlag_finishSave() {
        return flag_finishSave;
    }

    public void setFlag_finishSave(boolean flag_finishSave) {
        this.flag_finishSave = flag_finishSave;
    }

    /**
     * 撤销动作
     */
    public void undoScreen() {
        if (cacheCanvas != null) {
            mActions = touchEventManager.getRecordPointer();
            // Only the most recent recorded shape is removed. An empty record list leaves nothing
            // to undo, but the surface is still redrawn.
            if(mActions.size()>0){
                DRShape shape = mActions.get(mActions.size()-1);
                shape.clearPath();
                mActions.remove(shape);
            }

            // Repaints from the committed bitmap through doDraw once the record list has been
            // changed.
            Canvas canvas = mSurfaceHolder.lockCanvas();
            doDraw(canvas);
            mSurfaceHolder.unlockCanvasAndPost(canvas);
        }
    }
}
