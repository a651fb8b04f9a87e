/*
 * Shows the options of a choice exercise as a vertical stack of rows and tracks which option gids
 * are selected. setChoiceOptionList builds one inflated row per option, with a lettered button and
 * a WebView that renders the option's HTML title. Button taps toggle gids in selectedOptionGids
 * and repaint each button through updateSelectedOptionState. onMeasure computes each row's
 * rectangle and stores it as a Location tag on the row, and onLayout places rows from that tag, so
 * layout depends on a measure pass having run first.
 */
package com.zc.szoomclass.UI.Exercise;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.zc.szoomclass.DataManager.DataModel.EChoiceOption;
import com.zc.szoomclass.R;

import java.util.ArrayList;
import java.util.List;

public class EChoiceOptionView extends ViewGroup {

    /**
     * Plain rectangle in this view's own coordinates; onMeasure stores one as each row's tag and
     * onLayout reads it back.
     */
    public class Location {
        public int left, top, right, bottom;

        public Location(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    /**
     * Called on every enabled option tap, before the selection state changes.
     */
    public interface EChoiceOptionSelectListener {
        public void didSelectedChoiceOption(EChoiceOption option);
    }

    private List<EChoiceOption> choiceOptionList;
    /**
     * Gap in pixels added below every row, including the last one; read from the first attribute
     * of the styleable and 0 when not set.
     */
    private int childVerticalSpace;
    private boolean isDisableSelect;
    private boolean isMultiSelect;

    private boolean isAnsVisible;

    /**
     * Inflated rows in option order, kept separately from the children so both repaint loops can
     * walk them.
     */
    private List<View> childViews;
    private List<String> selectedOptionGids;

    private EChoiceOptionSelectListener optionSelectListener;

    public EChoiceOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EChoiceOptionView);
        if (a != null) {
            // Index 0 is the first attribute declared in R.styleable.EChoiceOptionView, and 0 is
            // the fallback when it is absent.
            childVerticalSpace = a.getDimensionPixelSize(0, 0);
            a.recycle();
        }

        childViews = new ArrayList<View>();
        selectedOptionGids = new ArrayList<String>();
    }

    public void setDisableSelect(boolean disableSelect) {
        isDisableSelect = disableSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        isMultiSelect = multiSelect;
    }

    /**
     * Rebuilds every row and clears childViews but leaves selectedOptionGids as it was, so gids
     * from an earlier list can stay selected until updateSelectedOptionGids replaces them.
     */
    public void setChoiceOptionList(List<EChoiceOption> optionList) {
        // Passing the same list instance again is a no-op, even if its items were edited in place.
        if (optionList == choiceOptionList && optionList.size() == choiceOptionList.size()) {
            return ;
        }

        // reset all
        choiceOptionList = optionList;
        removeAllViews();
        childViews.clear();

        // One params object is shared by all rows, so every row gets zero margins and the margin
        // terms in onMeasure add nothing.
        MarginLayoutParams params = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        for (EChoiceOption choiceOption : optionList) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.echoice_option_item, this, false);
            Button optionBtn = (Button)view.findViewById(R.id.echoice_option_btn);
            WebView webView = (WebView)view.findViewById(R.id.echoice_option_content);
            // 'A' + order is an int code point that %C prints as an upper-case character, so order
            // 0 gives "A" and order 2 gives "C".
            optionBtn.setText(String.format("%C", 'A' + choiceOption.order));
            optionBtn.setTag(choiceOption);
            // '%' is escaped before '#', so the "%23" produced by the second replace is not
            // escaped again. The title is inserted through %s, so a '%' inside it does not disturb
            // the format call.
            webView.loadData(String.format("<html><body><style type=\"text/css\">body {font-size:22;font-family:STHeiti,Helvetica Neue;margin:0} p{margin:0}</style>%s</body></html>", choiceOption.title).replace("%", "%25").replace("#", "%23"), "text/html; charset=UTF-8", null);
            optionBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While selection is disabled, a tap neither notifies the listener nor changes
                    // the selection.
                    if(isDisableSelect) {
                        return ;
                    }

                    EChoiceOption option = (EChoiceOption)((Button)view).getTag();

                    if (optionSelectListener != null) {
                        optionSelectListener.didSelectedChoiceOption(option);
                    }

                    // A tap toggles the gid. In single-select mode, tapping g2 while g1 is
                    // selected leaves only g2, and tapping g2 again leaves nothing selected. In
                    // multi-select mode the other gids are kept.
                    if (selectedOptionGids.contains(option.gid) == false) {
                        if (isMultiSelect == false) {
                            selectedOptionGids.clear();
                        }
                        selectedOptionGids.add(option.gid);
                    }
                    else {
                        //  unselect
                        selectedOptionGids.remove(option.gid);
                    }

                    updateSelectedOptionState();
                }
            });

            addView(view, params);
            childViews.add(view);
        }
    }

    /**
     * Replaces the whole selection with the given gids and repaints. It does not call the
     * listener.
     */
    public void updateSelectedOptionGids(List<String> optionGids) {
        selectedOptionGids.clear();
        selectedOptionGids.addAll(optionGids);

        updateSelectedOptionState();
    }

    /**
     * Repaints each button from selectedOptionGids alone, so it also undoes the highlighting that
     * setAnsVisible applies.
     */
    private void updateSelectedOptionState() {
        for (View view : childViews) {
            Button optionBtn = (Button)view.findViewById(R.id.echoice_option_btn);
            EChoiceOption option = (EChoiceOption)optionBtn.getTag();
            if (selectedOptionGids.contains(option.gid)) {
                optionBtn.setBackgroundResource(R.drawable.option_btn_bg_selected);
                optionBtn.setTextColor(getResources().getColor(R.color.White));
            }
            else {
                optionBtn.setBackgroundResource(R.drawable.option_btn_bg);
                optionBtn.setTextColor(getResources().getColor(R.color.Black));
            }
        }
    }

    /**
     * Highlights the options whose isRight is true, whatever the argument is and whatever is
     * selected. A later tap or updateSelectedOptionGids repaints from the selection again.
     */
    public void setAnsVisible(boolean ansVisible) {
        isAnsVisible = ansVisible;

        for (View view : childViews) {
            Button optionBtn = (Button)view.findViewById(R.id.echoice_option_btn);
            EChoiceOption option = (EChoiceOption)optionBtn.getTag();
            if (option.isRight == true) {
                optionBtn.setBackgroundResource(R.drawable.option_btn_bg_selected);
                optionBtn.setTextColor(getResources().getColor(R.color.White));
            }
            else {
                optionBtn.setBackgroundResource(R.drawable.option_btn_bg);
                optionBtn.setTextColor(getResources().getColor(R.color.Black));
            }
        }
    }

    public void setOptionSelectListener(EChoiceOptionSelectListener optionSelectListener) {
        this.optionSelectListener = optionSelectListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken from the spec size whatever the mode. The height is either the spec
        // size plus padding when the mode is EXACTLY, or the stacked rows.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int childCount = getChildCount();
        int offsetX = getPaddingLeft();
        int offsetY = 0;
        int preChildHeight = 0;

        // calc self width, height
        for (int i = 0; i < childCount; ++i) {
            View childView = getChildAt(i);

            if (childView.getVisibility() == View.GONE) {
                continue;
            }

            // Children are measured against this view's own specs, so a row may be as wide as the
            // parent allows.
            this.measureChild(childView, widthMeasureSpec, heightMeasureSpec);

            MarginLayoutParams childParam = (MarginLayoutParams)childView.getLayoutParams();
            // offsetX is overwritten on each pass and holds only the current row's width plus
            // margins; every row starts at the left padding.
            offsetX = childView.getMeasuredWidth() + childParam.leftMargin + childParam.rightMargin;
            int offsetH = childView.getMeasuredHeight() + childParam.topMargin + childParam.bottomMargin + childVerticalSpace;
            // Each row starts below the previous row's height plus spacing. Example: padding 5,
            // space 10, heights 40 and 30 give row tops 5 and 55 and bottoms 45 and 85.
            offsetY += preChildHeight;

            Location loc = new Location(getPaddingLeft(), offsetY + getPaddingTop(),
                    getPaddingLeft() + offsetX, offsetY + childView.getMeasuredHeight() + getPaddingTop());
            childView.setTag(loc);

            // Saved so the next row, or the final total, adds this row's height plus margins plus
            // childVerticalSpace.
            preChildHeight = offsetH;
        }

        measuredHeight += getPaddingTop() + getPaddingBottom();
        offsetY += preChildHeight;
        // Continuing the example, offsetY is 50 + 40 + 5 + 5 = 100. This includes the spacing
        // below the last row, and it becomes the height unless the height mode is EXACTLY.
        offsetY += getPaddingTop() + getPaddingBottom();
        //set self layout params
        setMeasuredDimension(measuredWidth, (heightMode == MeasureSpec.EXACTLY) ? measuredHeight : offsetY);
    }

    @Override
    protected void onLayout(boolean b, int i, int i2, int i3, int i4) {
        int childCount = getChildCount();
        for (int n=0; n<childCount; ++n) {
            View childView = getChildAt(n);

            if (childView.getVisibility() == View.GONE) {
                continue;
            }

            // The tag must be the Location set by onMeasure; rows that were GONE when measured
            // never get one, which is why they are skipped here too.
            Location loc = (Location)childView.getTag();

            childView.layout(loc.left, loc.top, loc.right, loc.bottom);
        }
    }
}
