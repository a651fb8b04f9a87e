/*
 * Keeps drawn shapes in four lists, one per kind, and forwards touch, draw and id calls to a shape
 * chosen by a type code and an index into that kind's list. Type codes 1 to 4 select curve, line,
 * circle and rectangle; any other code makes the calls do nothing or return 0. Removed shapes are
 * moved into a separate action list, which callers read through getRecordPointer.
 */
package com.zc.paintboard.paint;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

public class PBDREventManager {
    private List<PBDRCurve> curveList = new ArrayList<PBDRCurve>();
    private List<PBDRCircle> circleList = new ArrayList<PBDRCircle>();
    private List<PBDRLine> lineList = new ArrayList<PBDRLine>();
    private List<PBDRRectangle> rectangleList = new ArrayList<PBDRRectangle>();
    /**
     * Holds the shapes taken out by removeTouchEvent, of any kind, in the order they were removed.
     */
    private List<PBDRShape> mActions = new ArrayList<PBDRShape>();
    /**
     * These type codes are shared by every dispatch method below, and callers must pass these
     * numbers.
     */
    private static final int TYPE_PATH = 1;
    private static final int TYPE_LINE = 2;
    private static final int TYPE_CIRCLE = 3;
    private static final int TYPE_RECT = 4;

    public void addCurve(PBDRCurve curve, int id) {
        curveList.add(curve);
    }
    public void addLine(PBDRLine line, int id) {
        lineList.add(line);
    }
    public void addCircle(PBDRCircle circle, int id) {
        circleList.add(circle);
    }
    public void addRectangle(PBDRRectangle rectangle, int id) {
        rectangleList.add(rectangle);
    }

    /**
     * Gives the bound for the index argument of the other methods; for an unknown type it returns
     * 0, so a loop over indices runs zero times.
     */
    public int getTouchEventSize(int type) {
        switch (type) {
            case TYPE_PATH:
                return curveList.size();
            case TYPE_LINE:
                return lineList.size();
            case TYPE_CIRCLE:
                return circleList.size();
            case TYPE_RECT:
                return rectangleList.size();
            default:
                return 0;
        }
    }

    /**
     * The event index must lie between 0 and getTouchEventSize(type) - 1, or ArrayList.get throws
     * IndexOutOfBoundsException. Unknown types are ignored.
     */
    public void setTouchEventDown(int type, int event, float x, float y) {
        switch (type) {
            case TYPE_PATH:
                curveList.get(event).touchDown(x, y);
                break;
            case TYPE_LINE:
                lineList.get(event).touchDown(x, y);
                break;
            case TYPE_CIRCLE:
                circleList.get(event).touchDown(x, y);
                break;
            case TYPE_RECT:
                rectangleList.get(event).touchDown(x, y);
                break;
        }
    }

    public void setTouchEventMove(int type, int event, float x, float y) {
        switch (type) {
            case TYPE_PATH:
                curveList.get(event).touchMove(x, y);
                break;
            case TYPE_LINE:
                lineList.get(event).touchMove(x, y);
                break;
            case TYPE_CIRCLE:
                circleList.get(event).touchMove(x, y);
                break;
            case TYPE_RECT:
                rectangleList.get(event).touchMove(x, y);
                break;
        }
    }

    public void setTouchEventUp(int type, int event, float x, float y) {
        switch (type) {
            case TYPE_PATH:
                curveList.get(event).touchUp(x, y);
                break;
            case TYPE_LINE:
                lineList.get(event).touchUp(x, y);
                break;
            case TYPE_CIRCLE:
                circleList.get(event).touchUp(x, y);
                break;
            case TYPE_RECT:
                rectangleList.get(event).touchUp(x, y);
                break;
        }
    }

    public void setTouchEventDraw(int type, int event, Canvas canvas) {
        switch (type) {
            case TYPE_PATH:
                curveList.get(event).draw(canvas);
                break;
            case TYPE_LINE:
                lineList.get(event).draw(canvas);
                break;
            case TYPE_CIRCLE:
                circleList.get(event).draw(canvas);
                break;
            case TYPE_RECT:
                rectangleList.get(event).draw(canvas);
                break;
        }
    }

    /**
     * Returns 0 for an unknown type; an index out of range throws, as in the touch methods.
     */
    public int getTouchId(int type, int event){
        switch (type) {
            case TYPE_PATH:
                return curveList.get(event).getTouchId();
            case TYPE_LINE:
                return lineList.get(event).getTouchId();
            case TYPE_CIRCLE:
                return circleList.get(event).getTouchId();
            case TYPE_RECT:
                return rectangleList.get(event).getTouchId();
            default:
                return 0;
        }
    }

    /**
     * Appends the shape to mActions before removing it, so the object lives on in that list.
     * remove(int) removes by position, and later shapes shift down one index; e.g. removing index
     * 1 of three curves turns the old index 2 into 1.
     */
    public void removeTouchEvent(int type, int event) {
        switch (type) {
            case TYPE_PATH:
                mActions.add(curveList.get(event));
                curveList.remove(event);
                break;
            case TYPE_LINE:
                mActions.add(lineList.get(event));
                lineList.remove(event);
                break;
            case TYPE_CIRCLE:
                mActions.add(circleList.get(event));
                circleList.remove(event);
                break;
            case TYPE_RECT:
                mActions.add(rectangleList.get(event));
                rectangleList.remove(event);
                break;
        }
    }

    /**
     * Only curves react here; for every other type the call does nothing.
     */
    public void clearScreen(int type, int event) {
        switch (type) {
            case TYPE_PATH:
                curveList.get(event).clearPath();
                break;
        }
    }

    /**
     * Returns the live list itself, so any change the caller makes alters this manager's record.
     */
    public List<PBDRShape> getRecordPointer(){
        return mActions;
    }




}
