// Stand-in for VoiceLineView (com.carlos.voiceline.mylibrary), written from the app's calls.
package com.carlos.voiceline.mylibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a sound level as a wave across the view: a flat line at 0, rising to the view's full
 * height at volume 100 (the app passes decibels, about 0-50). Each setVolume redraws it.
 */
public class VoiceLineView extends View {
    private static final int MAX_VOLUME = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int volume;
    /** Moves the wave along at each new level. */
    private float phase;

    public VoiceLineView(Context context) {
        this(context, null);
    }

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x43, 0x54, 0x9c));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(MAX_VOLUME, volume));
        phase += 0.6f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) return;
        float mid = h / 2f;
        float amplitude = mid * volume / MAX_VOLUME;
        float lastX = 0;
        float lastY = mid;
        for (int x = 1; x <= w; x += 4) {
            // the wave is strongest in the middle and fades out to both ends
            float envelope = (float) Math.sin(Math.PI * x / w);
            float y = mid + amplitude * envelope * (float) Math.sin(x * 0.05 + phase);
            canvas.drawLine(lastX, lastY, x, y, paint);
            lastX = x;
            lastY = y;
        }
    }
}
