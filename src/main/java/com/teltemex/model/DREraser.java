package com.teltemex.model;

import com.zc.paintboard.paint.PBDREraser;

/**
 * The paint board's eraser (PBDREraser) as a DRShape: a stroke that clears the pixels it covers.
 * All drawing is done by PBDREraser.
 */
public class DREraser extends DRPaintBoardShape {

    public DREraser(int size) {
        super(new PBDREraser(size));
    }
}
