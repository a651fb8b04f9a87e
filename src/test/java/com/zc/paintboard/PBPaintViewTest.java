/*
 * Tests the drawing view on its own, without a host screen. Each test feeds it short synthetic
 * touch sequences and then reads the PBSketchData it was given. The tests cover how undo and redo
 * move strokes between the record and redo lists, and which pen settings a new stroke captures.
 * They also check that turning drawing off makes the view decline touches.
 */
package com.zc.paintboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.zc.paintboard.data.PBConstDef;
import com.zc.paintboard.data.PBSketchData;
import com.zc.paintboard.data.PBStrokeRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The drawing layer's rules: strokes recorded, undo/redo, erase, shapes, hand mode. */
@RunWith(RobolectricTestRunner.class)
public class PBPaintViewTest {

    private PBPaintView view;
    private PBSketchData sketch;

    /**
     * Runs before each test, so every test gets a fresh view and empty stroke lists.
     */
    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Null attributes are enough because the view is created in code; it still needs a real
        // Activity as its context.
        view = new PBPaintView(activity, null);
        sketch = new PBSketchData();
        view.setSketchData(sketch);
    }

    /**
     * Sends a down, one move at the midpoint and an up, all sharing one down time. For (10,10) to
     * (50,50) the move lands at (30,30). Only whether the down was consumed is returned, which is
     * what the hand-mode test checks.
     */
    private boolean stroke(float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        boolean taken = view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
        return taken;
    }

    @Test
    public void undoMovesTheLastStrokeToRedoAndANewStrokeEndsTheRedoHistory() {
        stroke(10, 10, 50, 50);
        stroke(60, 60, 90, 90);
        // The view works on the very object given to setSketchData, so the test can read the lists
        // straight from sketch.
        assertSame(sketch, view.curSketchData);
        assertEquals(2, sketch.strokeRecordList.size());

        PBStrokeRecord second = sketch.strokeRecordList.get(1);
        view.undo();
        assertEquals(1, sketch.strokeRecordList.size());
        assertSame(second, sketch.strokeRedoList.get(0));
        view.redo();
        assertSame(second, sketch.strokeRecordList.get(1));
        assertEquals(0, sketch.strokeRedoList.size());

        view.undo();
        view.undo();
        view.undo(); // nothing left: no change
        assertEquals(0, sketch.strokeRecordList.size());
        // Both undone strokes stay in redo until a new stroke arrives, which empties it.
        assertEquals(2, sketch.strokeRedoList.size());
        stroke(5, 5, 6, 6);
        assertEquals(1, sketch.strokeRecordList.size());
        assertEquals(0, sketch.strokeRedoList.size());

        // erase empties both lists, so nothing can be redone afterwards.
        view.erase();
        assertEquals(0, sketch.strokeRecordList.size());
        assertEquals(0, sketch.strokeRedoList.size());
    }

    @Test
    public void strokesTakeTheCurrentTypeColourAlphaAndSize() {
        view.setStrokeColor(0xFFFF0000);
        view.setStrokeAlpha(127);
        view.setSize(9, 2);
        // The asserts below show that each call sets one tool's width: 9 for the line, set with 2,
        // and 30 for the eraser, set with 1.
        view.setSize(30, 1);
        view.setStrokeType(PBConstDef.STROKE_TYPE_LINE);
        stroke(10, 20, 110, 220);
        PBStrokeRecord line = sketch.strokeRecordList.get(0);
        assertEquals(PBConstDef.STROKE_TYPE_LINE, line.type);
        // Alpha 127 (0x7F) replaces the top byte of the opaque red, giving 0x7FFF0000.
        assertEquals(0x7FFF0000, line.color);
        assertEquals(9f, line.width, 0f);
        // A shape keeps only its start and its end.
        assertEquals(2, line.points.size());
        assertEquals(new PointF(110, 220), line.endPoint());

        view.setStrokeType(PBConstDef.STROKE_TYPE_ERASER);
        stroke(0, 0, 40, 40);
        PBStrokeRecord eraser = sketch.strokeRecordList.get(1);
        assertEquals(PBConstDef.STROKE_TYPE_ERASER, eraser.type);
        assertEquals(30f, eraser.width, 0f);
        // Unlike a shape, a freehand eraser keeps every point it is given: the down, the move and
        // the up make three.
        assertEquals(3, eraser.points.size());
    }

    @Test
    public void handModeLeavesTouchesToTheAttachments() {
        view.setEnableDraw(false);
        // With drawing off the down event is not consumed and no stroke is recorded.
        assertFalse(stroke(10, 10, 50, 50));
        assertEquals(0, sketch.strokeRecordList.size());
    }
}
