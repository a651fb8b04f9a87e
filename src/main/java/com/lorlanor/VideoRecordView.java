/*
 * Ignores the layout's measure specs and always sizes the video preview from the display's pixel
 * dimensions.
 */
package com.lorlanor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

/*
* 录制视频预览界面，用来自定义固定大小
* */
public class VideoRecordView extends VideoView {
    Context context;

    public VideoRecordView(Context context) {
        super(context);
        this.context = context;
    }

    public VideoRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // Integer arithmetic on screen size: a 1080×1920 display gives 1080*4/5-40 = 824 wide and
        // 1920*7/10 = 1344 high.
        int fixedWidth = width*4/5 - 40;
        int fixedHeight = height*7/10;
        View.MeasureSpec.getMode(widthMeasureSpec);

        this.setMeasuredDimension(fixedWidth,fixedHeight);
    }
}
