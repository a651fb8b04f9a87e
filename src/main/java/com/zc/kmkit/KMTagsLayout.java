/*
 * Measures and places its visible children in wrapped rows. onMeasure walks them in order, adding
 * each child's margin box to the current row until the next one would pass the available width,
 * and sums row heights to size the view. onLayout repeats the same row-breaking walk with the
 * measured sizes and positions each child, so both passes must keep identical rules for gaps and
 * breaks. The layout-params overrides make every child carry MarginLayoutParams, which both passes
 * cast to.
 */
package com.zc.kmkit;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children (tags) out left to right, starting a new row when the next one does not
 * fit. Gaps come from the childHorizontalSpace / childVerticalSpace attributes plus each child's
 * margins.
 */
public class KMTagsLayout extends ViewGroup {

    private int childHorizontalSpace;
    private int childVerticalSpace;

    public KMTagsLayout(Context context) {
        this(context, null);
    }

    public KMTagsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.KMTagsLayout);
        childHorizontalSpace = ta.getDimensionPixelSize(R.styleable.KMTagsLayout_childHorizontalSpace, 0);
        childVerticalSpace = ta.getDimensionPixelSize(R.styleable.KMTagsLayout_childVerticalSpace, 0);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit everything stays on one row; otherwise a row may use the width
        // between the paddings.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int widest = 0;
        int totalHeight = 0;
        boolean firstLine = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children are measured against the full spec with no used width, so each may take up
            // to the whole width regardless of its row.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The horizontal gap is added only between children on one row. Example: limit 100,
            // gap 10, widths 40, 40, 30 give 40, then 90, then 130 > 100, which starts a new row.
            int needed = lineWidth == 0 ? cw : lineWidth + childHorizontalSpace + cw;
            // A child wider than the limit on an empty row stays there rather than leaving an
            // empty row behind.
            if (lineWidth > 0 && needed > maxLineWidth) {
                widest = Math.max(widest, lineWidth);
                // The vertical gap goes only between rows, never above the first.
                totalHeight += lineHeight + (firstLine ? 0 : childVerticalSpace);
                firstLine = false;
                lineWidth = cw;
                lineHeight = ch;
            } else {
                lineWidth = needed;
                lineHeight = Math.max(lineHeight, ch);
            }
        }
        // Counts the last row, which the loop never closes; with no visible children the content
        // height stays 0.
        if (lineWidth > 0) {
            widest = Math.max(widest, lineWidth);
            totalHeight += lineHeight + (firstLine ? 0 : childVerticalSpace);
        }

        // EXACTLY keeps the given width; otherwise it is the widest row plus padding, capped by
        // the limit under AT_MOST.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : widest + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right edge children may reach, in this view's own coordinates.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        boolean lineEmpty = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            int startX = lineEmpty ? x : x + childHorizontalSpace;
            // Same break test as onMeasure, so the rows here match the measured height.
            if (!lineEmpty && startX + cw > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + childVerticalSpace;
                lineHeight = 0;
                startX = x;
            }
            int left = startX + lp.leftMargin;
            int top = y + lp.topMargin;
            // Margins offset the child inside its slot, and the slot width cw, margins included,
            // advances x.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x = startX + cw;
            lineHeight = Math.max(lineHeight, ch);
            lineEmpty = false;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new MarginLayoutParams((MarginLayoutParams) p);
        }
        return new MarginLayoutParams(p);
    }

    /**
     * Params that fail this check are replaced through generateLayoutParams, so the
     * MarginLayoutParams casts in both passes hold.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
