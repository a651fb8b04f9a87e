package com.zc.kmkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A spinner with a message laid over a screen while it waits. showInViewGroup adds the view to
 * the given parent (filling it, on top of the other children, catching their touches) and
 * hideInViewGroup takes it out again, so getParent() tells whether it is showing.
 */
public class KMLoadingView extends RelativeLayout {

    private TextView textView;

    public KMLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.km_loading_view, this, true);
        textView = (TextView) findViewById(R.id.km_loading_view_textview);
        setClickable(true);
    }

    public void showInViewGroup(ViewGroup parent, String text) {
        updateText(text);
        if (getParent() == parent) {
            bringToFront();
            return;
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        parent.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bringToFront();
    }

    public void hideInViewGroup(ViewGroup parent) {
        if (parent != null) {
            parent.removeView(this);
        }
    }

    public void updateText(String text) {
        textView.setText(text);
    }
}
