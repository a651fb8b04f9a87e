/*
 * VideoView that ignores the video's own size when measuring and always takes the full size of its
 * parent, or of the whole display when the parent has no size yet.
 */
package com.zc.kmkit.videoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.VideoView;

public class VideoViewPlayer extends VideoView {

    Context context;

    /**
     * Constructor
     */
    public VideoViewPlayer(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Constructor
     */
    public VideoViewPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base measurement still runs, but its result is replaced by setMeasuredDimension
        // below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // fill the parent, or the whole screen if the parent has no size yet
        ViewGroup parent = (ViewGroup) getParent();
        int width = 0, height = 0;
        if (parent != null) {
            width = parent.getWidth();
            height = parent.getHeight();
        }
        // A zero in either dimension, as before the parent's first layout pass, switches to the
        // display size, e.g. a 1080x1920 screen.
        if (height == 0 || width == 0) {
            width = getResources().getDisplayMetrics().widthPixels;
            height = getResources().getDisplayMetrics().heightPixels;
        }
        setMeasuredDimension(width, height);
    }
}
