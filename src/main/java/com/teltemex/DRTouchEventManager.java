/*
 * Stores drawn shapes in four lists, one per shape kind, and lets a caller reach a shape by a kind
 * code from 1 to 4 plus its index within that kind's list. Touch down, move, up and drawing are
 * forwarded to the chosen shape. Removing a shape moves it into an action list that
 * getRecordPointer exposes. Unknown kind codes fall through every switch: sizes and touch ids come
 * back 0, and the other calls do nothing. An index outside the chosen list makes ArrayList.get
 * throw IndexOutOfBoundsException.
 */
package com.teltemex;

import android.graphics.Canvas;

import com.teltemex.model.DRCircle;
import com.teltemex.model.DRCurve;
import com.teltemex.model.DRLine;
import com.teltemex.model.DRRectangle;
import com.teltemex.model.DRShape;

import java.util.ArrayList;
import java.util.List;

public class DRTouchEventManager {
    /**
     * Kind codes, in the same 1 to 4 order as the toolbar's pen-type list.
     */
    private static final int TYPE_PATH = 1;
    private static final int TYPE_LINE = 2;
    private static final int TYPE_CIRCLE = 3;
    private static final int TYPE_RECT = 4;
    private List<DRCurve> curveList;
    private List<DRCircle> circleList;
    private List<DRLine> lineList;
    private List<DRRectangle> rectangleList;
    /**
     * Holds shapes of any kind taken out by removeTouchEvent, in the order they were removed.
     */
    private List<DRShape> mActions;

    /**
     * All lists start empty and are never replaced, so none of them is ever null.
     */
    public DRTouchEventManager() {
        curveList = new ArrayList<>();
        circleList = new ArrayList<>();
        lineList = new ArrayList<>();
        rectangleList = new ArrayList<>();
        mActions = new ArrayList<>();
    }

    /**
     * Appends to the end, so a new curve's index equals the list size before the call.
     */
    public void addCurve(DRCurve curve, int point_id) {
        curveList.add(curve);
    }

    public void addLine(DRLine line, int point_id) {
        lineList.add(line);
    }

    public void addCircle(DRCircle circle, int point_id) {
        circleList.add(circle);
    }

    public void addRectangle(DRRectangle rectangle, int point_id) {
        rectangleList.add(rectangle);
    }

    /**
     * Lets a caller loop over indices 0 to size - 1 for one kind; returns 0 for an unknown code.
     */
    public int getTouchEventSize(int paintShapType) {
        int size = 0;
        switch (paintShapType) {
            case TYPE_PATH:
                size = curveList.size();
                break;
            case TYPE_LINE:
                size = lineList.size();
                break;
            case TYPE_CIRCLE:
                size = circleList.size();
                break;
            case TYPE_RECT:
                size = rectangleList.size();
                break;
        }
        return size;
    }

    /**
     * Down, move, up and draw all pick the shape the same way and pass the coordinates or canvas
     * straight to it.
     */
    public void setTouchEventDown(int paintShapType, int eventIndex, float x, float y) {
        switch (paintShapType) {
            case TYPE_PATH:
                curveList.get(eventIndex).touchDown(x, y);
                break;
            case TYPE_LINE:
                lineList.get(eventIndex).touchDown(x, y);
                break;
            case TYPE_CIRCLE:
                circleList.get(eventIndex).touchDown(x, y);
                break;
            case TYPE_RECT:
                rectangleList.get(eventIndex).touchDown(x, y);
                break;
        }
    }

    public void setTouchEventMove(int paintShapType, int eventIndex, float x, float y) {
        switch (paintShapType) {
            case TYPE_PATH:
                curveList.get(eventIndex).touchMove(x, y);
                break;
            case TYPE_LINE:
                lineList.get(eventIndex).touchMove(x, y);
                break;
            case TYPE_CIRCLE:
                circleList.get(eventIndex).touchMove(x, y);
                break;
            case TYPE_RECT:
                rectangleList.get(eventIndex).touchMove(x, y);
                break;
        }
    }

    public void setTouchEventUp(int paintShapType, int eventIndex, float x, float y) {
        switch (paintShapType) {
            case TYPE_PATH:
                curveList.get(eventIndex).touchUp(x, y);
                break;
            case TYPE_LINE:
                lineList.get(eventIndex).touchUp(x, y);
                break;
            case TYPE_CIRCLE:
                circleList.get(eventIndex).touchUp(x, y);
                break;
            case TYPE_RECT:
                rectangleList.get(eventIndex).touchUp(x, y);
                break;
        }
    }

    public void setTouchEventDraw(int paintShapType, int eventIndex, Canvas canvas) {
        switch (paintShapType) {
            case TYPE_PATH:
                curveList.get(eventIndex).draw(canvas);
                break;
            case TYPE_LINE:
                lineList.get(eventIndex).draw(canvas);
                break;
            case TYPE_CIRCLE:
                circleList.get(eventIndex).draw(canvas);
                break;
            case TYPE_RECT:
                rectangleList.get(eventIndex).draw(canvas);
                break;
        }
    }

    /**
     * Returns the shape's own touch id, or 0 for an unknown code.
     */
    public int getTouchId(int paintShapType, int eventIndex) {
        int touchId = 0;
        switch (paintShapType) {
            case TYPE_PATH:
                touchId = curveList.get(eventIndex).getTouchId();
                break;
            case TYPE_LINE:
                touchId = lineList.get(eventIndex).getTouchId();
                break;
            case TYPE_CIRCLE:
                touchId = circleList.get(eventIndex).getTouchId();
                break;
            case TYPE_RECT:
                touchId = rectangleList.get(eventIndex).getTouchId();
                break;
        }
        return touchId;
    }

    /**
     * The shape is read and recorded before it is removed, because remove shifts later entries
     * down: removing index 1 from [a, b, c] records b and leaves [a, c]. Passing an int makes
     * ArrayList pick remove-by-index rather than remove-by-object.
     */
    public void removeTouchEvent(int paintShapType, int eventIndex) {
        switch (paintShapType) {
            case TYPE_PATH:
                mActions.add(curveList.get(eventIndex));
                curveList.remove(eventIndex);
                break;
            case TYPE_LINE:
                mActions.add(lineList.get(eventIndex));
                lineList.remove(eventIndex);
                break;
            case TYPE_CIRCLE:
                mActions.add(circleList.get(eventIndex));
                circleList.remove(eventIndex);
                break;
            case TYPE_RECT:
                mActions.add(rectangleList.get(eventIndex));
                rectangleList.remove(eventIndex);
                break;
        }
    }

    /**
     * Works on curveList for every kind code, clearing the path of the curve at eventIndex.
     */
    public void clearScreen(int paintShapType, int eventIndex) {
        curveList.get(eventIndex).clearPath();
    }

    /**
     * Returns the live list, so any change a caller makes to it changes this manager's record.
     */
    public List<DRShape> getRecordPointer() {
        return mActions;
    }
}
