package com.zc.paintboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zc.paintboard.data.PBConstDef;
import com.zc.paintboard.data.PBSketchData;
import com.zc.paintboard.data.PBStrokeRecord;

/**
 * The drawing layer of a page. It is a plain View, so the page can be captured with the drawing
 * cache. Strokes are kept as PBStrokeRecord in the sketch data: undo moves the last stroke to the
 * redo list and redo moves it back. A preloaded image (the page's saved drawing) lies under the
 * strokes, and the eraser clears both.
 */
public class PBPaintView extends View {

    public PBSketchData curSketchData;

    private Bitmap preloadImage;
    private boolean enableDraw = true;

    private int strokeColor = Color.BLACK;
    private int strokeAlpha = 255;
    private int penSize = 3;
    private int eraserSize = 12;

    private PBStrokeRecord curStroke;

    private final Paint strokePaint = new Paint();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    public PBPaintView(Context context) {
        this(context, null);
    }

    public PBPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        curSketchData = new PBSketchData();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setSketchData(PBSketchData sketchData) {
        curSketchData = sketchData;
        invalidate();
    }

    /**
     * The image is stretched over the whole view, as it was captured from a page of the same size.
     */
    public void setPreloadImage(Bitmap bitmap) {
        preloadImage = bitmap;
        invalidate();
    }

    /**
     * Clears every stroke, the redo list and the preloaded image.
     */
    public void erase() {
        curSketchData.strokeRecordList.clear();
        curSketchData.strokeRedoList.clear();
        preloadImage = null;
        curStroke = null;
        invalidate();
    }

    public void undo() {
        int size = curSketchData.strokeRecordList.size();
        if (size > 0) {
            curSketchData.strokeRedoList.add(curSketchData.strokeRecordList.remove(size - 1));
            invalidate();
        }
    }

    public void redo() {
        int size = curSketchData.strokeRedoList.size();
        if (size > 0) {
            curSketchData.strokeRecordList.add(curSketchData.strokeRedoList.remove(size - 1));
            invalidate();
        }
    }

    public void setEnableDraw(boolean enable) {
        enableDraw = enable;
    }

    /**
     * The colour's own alpha is replaced by the stroke alpha.
     */
    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public void setStrokeAlpha(int alpha) {
        strokeAlpha = alpha;
    }

    /**
     * PBConstDef: 1 eraser, 2 pen, 3 line, 4 circle, 5 rectangle.
     */
    public void setStrokeType(int type) {
        curSketchData.strokeType = type;
    }

    /**
     * which 1 sets the eraser size, 2 the pen size.
     */
    public void setSize(int size, int which) {
        if (which == PBConstDef.STROKE_TYPE_ERASER) {
            eraserSize = size;
        } else if (which == PBConstDef.STROKE_TYPE_DRAW) {
            penSize = size;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With drawing off the touch is not taken, so it reaches the attachments under this view.
        if (!enableDraw) return false;

        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                int type = curSketchData.strokeType;
                if (type == PBConstDef.STROKE_TYPE_ERASER) {
                    curStroke = new PBStrokeRecord(type, Color.TRANSPARENT, eraserSize);
                } else {
                    int color = (strokeAlpha << 24) | (strokeColor & 0x00FFFFFF);
                    curStroke = new PBStrokeRecord(type, color, penSize);
                }
                curStroke.addPoint(x, y);
                invalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (curStroke != null) {
                    if (curStroke.type == PBConstDef.STROKE_TYPE_ERASER || curStroke.type == PBConstDef.STROKE_TYPE_DRAW) {
                        for (int i = 0; i < event.getHistorySize(); i++) {
                            curStroke.addPoint(event.getHistoricalX(i), event.getHistoricalY(i));
                        }
                        curStroke.addPoint(x, y);
                    } else {
                        // Shapes need only their start and the current end.
                        if (curStroke.points.size() > 1) {
                            curStroke.points.remove(curStroke.points.size() - 1);
                        }
                        curStroke.addPoint(x, y);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (curStroke != null) {
                    if (curStroke.type != PBConstDef.STROKE_TYPE_ERASER && curStroke.type != PBConstDef.STROKE_TYPE_DRAW
                            && curStroke.points.size() > 1) {
                        curStroke.points.remove(curStroke.points.size() - 1);
                    }
                    curStroke.addPoint(x, y);
                    curSketchData.strokeRecordList.add(curStroke);
                    // A new stroke ends the redo history.
                    curSketchData.strokeRedoList.clear();
                    curStroke = null;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                curStroke = null;
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The strokes go to a layer of their own, so the eraser clears them and the preloaded
        // image but not what lies under this view.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        if (preloadImage != null) {
            canvas.drawBitmap(preloadImage, null, new Rect(0, 0, getWidth(), getHeight()), bitmapPaint);
        }
        for (PBStrokeRecord record : curSketchData.strokeRecordList) {
            drawStroke(canvas, record);
        }
        if (curStroke != null) {
            drawStroke(canvas, curStroke);
        }
        canvas.restoreToCount(layer);
    }

    private void drawStroke(Canvas canvas, PBStrokeRecord record) {
        if (record.points.isEmpty()) return;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(record.width);
        if (record.type == PBConstDef.STROKE_TYPE_ERASER) {
            strokePaint.setXfermode(clearMode);
            strokePaint.setColor(Color.BLACK);
        } else {
            strokePaint.setXfermode(null);
            strokePaint.setColor(record.color);
        }
        switch (record.type) {
            case PBConstDef.STROKE_TYPE_LINE: {
                PointF s = record.startPoint();
                PointF e = record.endPoint();
                canvas.drawLine(s.x, s.y, e.x, e.y, strokePaint);
                break;
            }
            case PBConstDef.STROKE_TYPE_CIRCLE: {
                // The drag is the diameter: the centre is its midpoint.
                PointF s = record.startPoint();
                PointF e = record.endPoint();
                float radius = (float) (Math.hypot(e.x - s.x, e.y - s.y) / 2);
                canvas.drawCircle((s.x + e.x) / 2, (s.y + e.y) / 2, radius, strokePaint);
                break;
            }
            case PBConstDef.STROKE_TYPE_RECTANGLE: {
                RectF rect = record.getRect();
                canvas.drawRect(rect, strokePaint);
                break;
            }
            default:
                canvas.drawPath(record.getPath(), strokePaint);
                break;
        }
    }
}
