/*
 * Static helpers that give a button a pressed look through a touch listener. The listener swaps
 * the button's image, left drawable or text colour on ACTION_DOWN and restores it on ACTION_UP or
 * ACTION_CANCEL. Each listener returns false, so the event still reaches the button's own press
 * handling and click listener. Each helper replaces any touch listener already on the view, so
 * only the last one applied to a button stays active.
 */
package com.zc.kmkit;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

public class KMButton {

    /**
     * 按钮按下或抬起设置不同背景
     * @param imgBtn
     * @param img1    非按下背景
     * @param img2    按下背景
     */
    public static void setPressImgState(final ImageButton imgBtn, final int img1, final int img2) {
        imgBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageButton iBtn = (ImageButton) v;
                // Other actions, such as ACTION_MOVE, keep whichever image is showing.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    iBtn.setImageResource(img2);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    iBtn.setImageResource(img1);
                }

                return false;
            }
        });
    }

    public static void setPressDrawLeftState(final Button btn, final int img1, final int img2) {
        btn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Button tBtn = (Button) v;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Drawable leftImg = v.getResources().getDrawable(img2);
                    // setCompoundDrawables draws nothing unless the drawable has bounds, so they
                    // are set to its minimum size. The top, right and bottom slots are cleared.
                    leftImg.setBounds(0, 0, leftImg.getMinimumWidth(), leftImg.getMinimumHeight());
                    tBtn.setCompoundDrawables(leftImg, null, null, null);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    Drawable leftImg = v.getResources().getDrawable(img1);
                    leftImg.setBounds(0, 0, leftImg.getMinimumWidth(), leftImg.getMinimumHeight());
                    tBtn.setCompoundDrawables(leftImg, null, null, null);
                }

                return false;
            }
        });
    }

    public static void setPressTextColorState(final Button btn, final int normalColor, final int pressColor) {
        btn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Button tBtn = (Button) v;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The arguments are colour resource ids, resolved through the view's resources
                    // on every touch.
                    tBtn.setTextColor(v.getResources().getColor(pressColor));
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    tBtn.setTextColor(v.getResources().getColor(normalColor));
                }

                return false;
            }
        });
    }
}
