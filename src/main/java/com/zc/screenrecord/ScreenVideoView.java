/*
 * VideoView that ignores the size it is offered and always measures to a fixed share of the
 * screen.
 */
package com.zc.screenrecord;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class ScreenVideoView extends VideoView {

    Context context;

    public ScreenVideoView(Context context) {
        super(context);
        this.context=context;
    }

    public ScreenVideoView(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context=context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first, and its result is then overwritten by the screen-based size
        // below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //获取屏幕宽度和高度
        int videowidth = getResources().getDisplayMetrics().widthPixels;
        int videoheight = getResources().getDisplayMetrics().heightPixels;
        int w = MeasureSpec.getMode(widthMeasureSpec);
        // Integer arithmetic; on a 1080×1920 screen, width is 1080*4/5 - 40 = 824 and height is
        // 1920*7/10 = 1344.
        setMeasuredDimension((videowidth * 4) / 5 - 40, (videoheight * 7) / 10);

    }
}
