// Stand-in for HappyBubble (com.xujiaji.happybubble), written from the app's calls.
package com.xujiaji.happybubble;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/** A dialog that shows a content view in a bubble beside the clicked view. */
public class BubbleDialog extends Dialog {
    private final Activity activity;
    private final FrameLayout bubble;
    private View clickedView;
    private Auto auto;
    private boolean calBar;

    public BubbleDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The bubble here is a plain rounded white frame with no arrow, unlike HappyBubble, whose
        // BubbleDialog wraps the content in a BubbleLayout that draws an arrow pointing at the
        // clicked view.
        bubble = new FrameLayout(activity);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * activity.getResources().getDisplayMetrics().density);
        bubble.setBackground(bg);
        int pad = (int) (8 * activity.getResources().getDisplayMetrics().density);
        bubble.setPadding(pad, pad, pad, pad);
        setContentView(bubble, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setCanceledOnTouchOutside(true);
        Window w = getWindow();
        if (w != null) {
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /** The view shown inside the bubble. */
    public BubbleDialog addContentView(View content) {
        if (content.getParent() instanceof ViewGroup) ((ViewGroup) content.getParent()).removeView(content);
        bubble.removeAllViews();
        bubble.addView(content);
        return this;
    }

    /** The view the bubble points at; null shows it in the middle of the screen. */
    public BubbleDialog setClickedView(View view) {
        this.clickedView = view;
        return this;
    }

    public BubbleDialog autoPosition(Auto auto) {
        this.auto = auto;
        return this;
    }

    /** Whether the status bar's height is taken off the clicked view's screen position. */
    public BubbleDialog calBar(boolean calBar) {
        this.calBar = calBar;
        return this;
    }

    @Override
    public void show() {
        place();
        super.show();
    }

    private void place() {
        Window w = getWindow();
        if (w == null || clickedView == null || auto == null) return;
        int[] loc = new int[2];
        clickedView.getLocationOnScreen(loc);
        if (calBar) {
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            loc[1] -= frame.top;
        }
        int screenW = activity.getResources().getDisplayMetrics().widthPixels;
        int screenH = activity.getResources().getDisplayMetrics().heightPixels;
        bubble.measure(View.MeasureSpec.makeMeasureSpec(screenW, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(screenH, View.MeasureSpec.AT_MOST));
        int bw = bubble.getMeasuredWidth();
        int bh = bubble.getMeasuredHeight();
        int vw = clickedView.getWidth();
        int vh = clickedView.getHeight();

        int below = screenH - (loc[1] + vh);
        int above = loc[1];
        int right = screenW - (loc[0] + vw);
        int left = loc[0];
        int x;
        int y;
        int most = Math.max(Math.max(below, above), Math.max(right, left));
        if (most == below) {
            x = loc[0] + (vw - bw) / 2;
            y = loc[1] + vh;
        } else if (most == above) {
            x = loc[0] + (vw - bw) / 2;
            y = loc[1] - bh;
        } else if (most == right) {
            x = loc[0] + vw;
            y = loc[1] + (vh - bh) / 2;
        } else {
            x = loc[0] - bw;
            y = loc[1] + (vh - bh) / 2;
        }
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.gravity = Gravity.TOP | Gravity.START;
        lp.x = Math.max(0, Math.min(x, screenW - bw));
        lp.y = Math.max(0, Math.min(y, screenH - bh));
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        w.setAttributes(lp);
    }
}
