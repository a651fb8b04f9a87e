/*
 * Holds one eagerly created, shared set of pen and eraser settings, whose public fields any caller
 * can read and change through getInstance.
 */
package com.zc.paintboard.paint;

public class PBDRDrawConfig {
    private static PBDRDrawConfig ourInstance = new PBDRDrawConfig();

    public static PBDRDrawConfig getInstance() {
        return ourInstance;
    }

    public int penColor;
    public int penSize;
    public int penType;
    public int eraserSize;

    private PBDRDrawConfig() {
        this.penColor = 0xFFF44C31;
        this.penSize = 3;
        this.penType = 1;
        this.eraserSize = 10;
    }
}
