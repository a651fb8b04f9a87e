package com.game.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.zc.kmkit.KMTagsLayout;

/**
 * The word pool of the make-a-sentence game: a wrap-row layout (the rows come from KMTagsLayout)
 * that can be placed at an absolute y.
 */
public class FlowLayout extends KMTagsLayout {

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Moves the pool to the given y in its parent's coordinates.
     */
    public void setPosY(int y) {
        setY(y);
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
