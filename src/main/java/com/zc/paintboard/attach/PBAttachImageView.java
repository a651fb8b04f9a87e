/*
 * Image layer whose touches go to a PBMultiTouchListener, and which draws a blue frame around
 * itself while selected. The constructor sets a fixed padding, builds the border paint and
 * installs the touch listener. The listener's action-down callback is forwarded to an
 * OnAttachImageViewListener so the host learns which image was touched. Locking and unlocking
 * switch the listener's translate, rotate and scale flags together.
 */
package com.zc.paintboard.attach;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zc.kmkit.util.KMDisplayUtil;
import com.zc.paintboard.R;
import com.zc.paintboard.gesture.PBMultiTouchListener;

public class PBAttachImageView extends ImageView {

    public interface OnAttachImageViewListener {
        void onTouchActionDown(View view);
    }

    /**
     * Padding in raw pixels, not dp. onDraw insets the frame by the same amount so the frame sits
     * inside the padded area.
     */
    private static final int PADDING = 2;

    private boolean isSelected;
    public String imgPath;
    public String imageName;
    private Paint mBorderPaint;

    private PBMultiTouchListener touchListener;

    public boolean isLocked = false;

    private OnAttachImageViewListener listener;

    public PBAttachImageView(Context context){
        this(context, null);
    }

    public PBAttachImageView(Context context, AttributeSet attrs){
        super(context, attrs);
        int padding = PADDING;
        setPadding(padding, padding, padding, padding);

        initBorderPaint();
        initTouchHandler();
    }

    private void initBorderPaint(){
        mBorderPaint = new Paint();
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 2 dp converted to pixels, so it grows with screen density while the
        // 2-pixel padding stays fixed.
        mBorderPaint.setStrokeWidth(KMDisplayUtil.dp2px(getContext(), 2));
        mBorderPaint.setColor(getResources().getColor(R.color.pb_blue_border));
    }

    private void initTouchHandler(){
        touchListener = new PBMultiTouchListener();
        setOnTouchListener(touchListener);

        // 绑定触屏回调事件
        touchListener.setOnMultiTouchListener(new PBMultiTouchListener.OnMultiTouchListener() {
            @Override
            public void onActionDown(View view) {
                if(listener != null){
                    listener.onTouchActionDown(view);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        if(isSelected){
            // 绘制选中边框
            canvas.drawRect(PADDING, PADDING, getWidth() - PADDING, getHeight() - PADDING, mBorderPaint);
        }
    }

    @Override
    public void setSelected(boolean isSelected){
        this.isSelected = isSelected;
        // invalidate() makes onDraw run again, which is where the new flag takes effect.
        invalidate();
    }

    public void setImageName(String name){
        imageName = name;
    }

    public void setLocked(boolean isLocked){
        this.isLocked = isLocked;
        // All three flags follow the lock state together. isLocked is also a public field, and
        // writing it directly leaves the listener's flags as they were.
        if(isLocked){
            touchListener.isTranslateEnabled = false;
            touchListener.isRotateEnabled = false;
            touchListener.isScaleEnabled = false;
        }else{
            touchListener.isTranslateEnabled = true;
            touchListener.isRotateEnabled = true;
            touchListener.isScaleEnabled = true;
        }
    }

    public boolean isLocked(){
        return isLocked;
    }

    public void setOnAttachImageViewListener(OnAttachImageViewListener l){
        listener = l;
    }
}
