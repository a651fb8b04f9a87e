/*
 * Builds a vertical stack of buttons, one per entry in a shared resource's revision list, and each
 * button hands a stored file path to a listener. setReviseList rebuilds reviseList, childViews and
 * the child views together. onMeasure measures every child and stores its computed bounds as the
 * child's tag, and onLayout places the children of childViews by those tags. For this to work,
 * childViews must keep the same order as the added children.
 */
package com.zc.szoomclass.UI.Course.Share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zc.szoomclass.DataManager.DataModel.ReviseInShare;
import com.zc.szoomclass.DataManager.DataModel.SharedRes;
import com.zc.szoomclass.R;

import java.util.ArrayList;
import java.util.List;

public class ReviseButtonView extends ViewGroup {
    public List<ReviseInShare> reviseList;
    public List<View> childViews;//viewGroup中的childViews，也就是revisButton

    public OnClickShowListener onClickShowListener;
    OnClickShowListener OnClickShowListener = null;

    public interface OnClickShowListener {
        void onClickShowHistory(String filepath);
    }
    public Context context;
    public ReviseButtonView(Context context) {
        super(context);
    }

    /**
     * Only this constructor creates the lists and stores the context, so setReviseList depends on
     * the view having been built through it.
     */
    public ReviseButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        reviseList = new ArrayList<>();
        childViews = new ArrayList<>();
        this.context = context;
    }


    public void setReviseList(SharedRes res) {
        reviseList.clear();
        childViews.clear();
        this.removeAllViews();//移除原有View，避免重复
        reviseList.addAll(res.revise_res_list);
        MarginLayoutParams params = new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
        int count = 0;
        // reviseCount starts at the last index and counts down, so every button after the first
        // takes its path from the end of the list, moving backwards.
        int reviseCount = reviseList.size()-1;
        for (int i = 0; i < reviseList.size(); i++){
            View view = LayoutInflater.from(context).inflate(R.layout.revise_button_view, this, false);
            final Button btnRevise = view.findViewById(R.id.btn_revise);
            count++;
            // count is 1-based, so the buttons read "submission 1 content", "submission 2 content"
            // and so on.
            btnRevise.setText("第"+count+"次提交内容");
            String filePath = null;
            // The first button always opens the resource's own file. For example, with three
            // entries the buttons use the resource file, then entry 2, then entry 1.
            if (i == 0){
                filePath = res.res.fileForRes().path;
            } else {
                // The check image is preferred whenever it is non-null; otherwise the entry's
                // img_path is used.
                filePath = reviseList.get(reviseCount).getCheck_image() != null ? reviseList.get(reviseCount).getCheck_image() : reviseList.get(reviseCount).getImg_path();
                reviseCount--;
            }
            // The tag is keyed by the button's own id, which is the same key the click handler
            // reads back through v.getId().
            btnRevise.setTag(btnRevise.getId(),filePath);
            btnRevise.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String filepath = (String)btnRevise.getTag(v.getId());
                    // This requires setListener to have been called before any button is tapped.
                    onClickShowListener.onClickShowHistory(filepath);
                }
            });
            this.addView(view,params);//add到viewGroup中
            childViews.add(view);//childViews的add要和viewGroup中的保持一致
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass call sets a default measured size, which setMeasuredDimension below
        // replaces.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int currentHeight = 0;
        int count = this.getChildCount();
        for(int i = 0; i < count; i++){
            View child = this.getChildAt(i);
            measureChild(child,widthMeasureSpec,heightMeasureSpec);
            MarginLayoutParams lp = (MarginLayoutParams)child.getLayoutParams();
            int viewWith = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int viewHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            currentHeight +=  viewHeight;
            // Each child's bounds run from its left margin to its full width plus margins, and
            // from the running height before it to the running height after it. For example, two
            // 40px children with zero margins get top 0 and bottom 40, then top 40 and bottom 80.
            child.setTag(new Location(lp.leftMargin,currentHeight-viewHeight,viewWith, currentHeight));
        }
        // The width is taken as the size of the parent's width spec, and the height is the sum of
        // all children's heights including their margins.
        int widthMode  = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(widthMode,currentHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // This loop runs over reviseList's size but indexes childViews, so it relies on
        // setReviseList filling both lists in step; children without a Location tag are skipped.
        for(int i = 0; i < reviseList.size(); i++){
            View child = childViews.get(i);
            if (child == null)
                continue;
            Location localTag = (Location)child.getTag();
            if (localTag == null)
                continue;
            child.layout(localTag.left, localTag.top, localTag.right, localTag.bottom);
        }
    }

    /**
     * Holds the child bounds computed in onMeasure, in this view's own coordinates, for onLayout
     * to apply.
     */
    public class Location{
        public int left;
        public int top;
        public int right;
        public int bottom;

        public Location(int l,int t,int r,int b){
            left = l;
            top = t;
            right = r;
            bottom = b;
        }
    }

    public void setListener(OnClickShowListener listener){
        this.onClickShowListener = listener;
    }
}
