package com.teltemex.model;

import android.graphics.Paint;

import com.zc.paintboard.paint.PBDRCircle;

/**
 * The paint board's circle (PBDRCircle) as a DRShape: the drag is the diameter, the centre its
 * midpoint. All drawing is done by PBDRCircle.
 */
public class DRCircle extends DRPaintBoardShape {

    public DRCircle(Paint paint) {
        super(new PBDRCircle(paint));
    }
}
