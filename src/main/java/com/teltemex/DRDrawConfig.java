/*
 * Holds one eagerly created, process-wide set of mutable pen and eraser settings that the toolbar
 * reads and writes directly.
 */
package com.teltemex;

/**
 * 画板配置类
 */
public class DRDrawConfig {
    private static DRDrawConfig ourInstance = new DRDrawConfig();

    public static DRDrawConfig getInstance() {
        return ourInstance;
    }

    public int penColor = 0xFFF44C31;//画笔颜色
    public int penSize = 3;//画笔大小
    public int penType = 1;//画笔类型
    public int eraserSize = 10;//橡皮大小

    private DRDrawConfig() {
    }
}
