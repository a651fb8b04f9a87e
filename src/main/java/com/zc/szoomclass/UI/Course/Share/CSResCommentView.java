/*
 * Lays out one text row per resource evaluation in a vertical stack and reports long presses on a
 * row. setEvaluateList copies the list, drops the old rows and inflates a new row for each entry,
 * whose text is the user name, a teacher marker and the comment. onMeasure stacks the visible
 * children under the top padding, stores each child's bounds as a Location in its tag and computes
 * the needed height. onLayout only places children at those stored bounds, so it depends on
 * onMeasure having run first. A long press highlights the row and passes its evaluation to the
 * listener set with setCommentSelectListener.
 */
package com.zc.szoomclass.UI.Course.Share;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zc.kmkit.util.KMString;
import com.zc.szoomclass.DataManager.DataModel.ShareResEvaluate;
import com.zc.szoomclass.Enum.EAccountType;
import com.zc.szoomclass.R;

import java.util.ArrayList;
import java.util.List;

public class CSResCommentView extends ViewGroup {

    /**
     * Read in pixels from the first styleable attribute, 0 when unset, and added below every row,
     * the last one included.
     */
    private int childVerticalSpace;

    private CSResCommentSelectListener commentSelectListener;

    private List<ShareResEvaluate> evaluateList;
    /**
     * Mirrors the rows added by setEvaluateList and is cleared together with the views.
     */
    private List<View> childViews;

    /**
     * Bounds of a child in this view's coordinates, computed in onMeasure and read back in
     * onLayout through the child's tag.
     */
    public class Location {

        public int left;
        public int top;
        public int right;
        public int bottom;

        public Location(int l, int t, int r, int b) {
            this.left = l;
            this.top = t;
            this.right = r;
            this.bottom = b;
        }

    }

    public interface CSResCommentSelectListener {
        void didLongPressComment(CSResCommentView commentView, View v, ShareResEvaluate shareResEvaluate);
    }

    public CSResCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CSResCommentView);
        if (arr != null) {
            childVerticalSpace = arr.getDimensionPixelSize(0, 0);
            arr.recycle();
        }

        evaluateList = new ArrayList<ShareResEvaluate>();
        childViews = new ArrayList<View>();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int viewSizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int viewSizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int childCount = getChildCount();

        int left = getPaddingLeft();
        int top = getPaddingTop();

        int accumHeight = 0;
        int lastChildHeight = 0;

        // Children are stacked vertically; each child's bounds are stored in its tag for onLayout.
        for (int i = 0; i < childCount; ++i) {
            View childView = getChildAt(i);
            if (childView.getVisibility() != GONE) {
                measureChild(childView, widthMeasureSpec, heightMeasureSpec);

                // The cast needs children that were added with margin params, as setEvaluateList
                // does. A child with plain LayoutParams would throw ClassCastException here.
                MarginLayoutParams childLp = (MarginLayoutParams) childView.getLayoutParams();
                int childWidth = childView.getMeasuredWidth() + childLp.leftMargin + childLp.rightMargin;
                int childHeight = childView.getMeasuredHeight() + childLp.topMargin + childLp.bottomMargin + childVerticalSpace;

                // accumHeight trails by one child, so each top is the sum of the heights of the
                // rows above it. With top padding 10, spacing 8 and two 40 px rows without
                // margins, the first row is placed at 10..50 and the second at 58..98.
                accumHeight += lastChildHeight;
                Location loc = new Location(
                        left,
                        (top + accumHeight),
                        (left + childWidth),
                        (accumHeight + childView.getMeasuredHeight() + top)
                );
                childView.setTag(loc);

                lastChildHeight = childHeight;
            }
        }

        int selfWidth = viewSizeWidth;
        int selfHeight = viewSizeHeight;

        int selfMeasuredWidth = selfWidth;
        int selfMeasuredHeight = selfHeight + (getPaddingTop() + getPaddingBottom());
        // Continuing that example with no bottom padding, the content needs 48 + 48 + 10 = 106 px,
        // including the spacing after the last row.
        int requiredHeight = accumHeight + lastChildHeight + (getPaddingTop() + getPaddingBottom());

        // For AT_MOST and UNSPECIFIED the content height is used as is, even when it exceeds the
        // AT_MOST size. EXACTLY keeps the spec size plus vertical padding.
        if (heightMode != MeasureSpec.EXACTLY) {
            selfMeasuredHeight = requiredHeight;
        }

        setMeasuredDimension(selfMeasuredWidth, selfMeasuredHeight);
    }

    @Override
    protected void onLayout(boolean b, int i, int i1, int i2, int i3) {
        int childCount = getChildCount();

        for (int index = 0; index < childCount; ++index) {
            View childView = getChildAt(index);
            if (childView.getVisibility() != GONE) {
                // The tag is the Location stored in onMeasure, so nothing else may replace a row's
                // tag.
                Location loc = (Location) childView.getTag();
                childView.layout(loc.left, loc.top, loc.right, loc.bottom);
            }
        }
    }

    public void setEvaluateList(List<ShareResEvaluate> evaluateList) {
        if (this.evaluateList.size() == evaluateList.size() && this.evaluateList.contains(evaluateList))
            return;

        // The entries are copied into the view's own list, so later changes to the caller's list
        // do not alter the rows.
        this.evaluateList.clear();
        this.evaluateList.addAll(evaluateList);

        removeAllViews();
        childViews.clear();

        MarginLayoutParams lp = new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        for (ShareResEvaluate shareResEvaluate : this.evaluateList) {
            View childView = LayoutInflater.from(getContext()).inflate(R.layout.cshare_res_comment_item, this, false);
            TextView contentTextView = (TextView) childView.findViewById(R.id.cshare_res_comment_item_content);
            StringBuilder sb = new StringBuilder();
            // A teacher named A with the comment B gives "A(老师): B". A missing name leaves the
            // text starting with ": ".
            if (!KMString.isNullOrEmpty(shareResEvaluate.userName))
                sb.append(shareResEvaluate.userName);
            if (shareResEvaluate.userType == EAccountType.Teacher)
                sb.append("(老师)");
            sb.append(": ");
            if (!KMString.isNullOrEmpty(shareResEvaluate.comment))
                sb.append(shareResEvaluate.comment);
            contentTextView.setText(sb.toString());
            // The evaluation is kept on the text view's tag so that the long-press handler can
            // recover it from v.
            contentTextView.setTag(shareResEvaluate);
            contentTextView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (commentSelectListener != null) {
                        // The highlight is applied only when a listener exists and is not reset
                        // here. The press is consumed either way by returning true.
                        v.setBackgroundResource(R.color.colorLightSteelBlue);
                        commentSelectListener.didLongPressComment(CSResCommentView.this, v, (ShareResEvaluate) v.getTag());
                    }
                    return true;
                }
            });
            addView(childView, lp);
            childViews.add(childView);
        }
    }

    public void setCommentSelectListener(CSResCommentSelectListener commentSelectListener) {
        this.commentSelectListener = commentSelectListener;
    }
}
