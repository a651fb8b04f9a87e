/*
 * Shows a vote's options as a vertical stack of inflated rows, each with a letter button and the
 * option text, and tracks which option ids are selected. setChoiceOptionList rebuilds the rows
 * from a Vote and wires each button to toggle its id within the vote's maxNum limit. After each
 * change, updateSelectedOptionState repaints every button from the shared id list. onMeasure
 * computes each row's rectangle and stores it as the row's tag, and onLayout places rows from
 * those tags, so layout depends on measuring having run first. The host reads the live selection
 * through SelectListener and can lock it with setDisableSelect or isClick.
 */
package com.zc.szoomclass.UI.Vote;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zc.kmkit.util.CustomDialog;
import com.zc.szoomclass.DataManager.DataModel.Vote;
import com.zc.szoomclass.DataManager.DataModel.VoteOption;
import com.zc.szoomclass.R;

import java.util.ArrayList;
import java.util.List;

public class VoteChoiceOptionView extends ViewGroup {

    private DataVoteListener dataVoteListener;

    private SelectListener selectListener;
    /**
     * Rows built by setChoiceOptionList, in option order; repainting walks this list rather than
     * the view's children.
     */
    private List<View> childViews;

    /**
     * Ids come from the button tags; setSelectListener hands out this same list object, so later
     * clicks change what the receiver holds.
     */
    private List<String> selectedOptionGidsList;//选中的选项id列表

    private Context context;

    private List<VoteOption> voteOptionList;

    /**
     * While true, option clicks return at once and the selection stays as last set.
     */
    private boolean isDisableSelect = false;

    /**
     * Supplies maxNum for the click limit; null until setChoiceOptionList receives a vote.
     */
    private Vote VoteModel = null;

    public VoteChoiceOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        childViews = new ArrayList<>();
        selectedOptionGidsList = new ArrayList<>();
        voteOptionList = new ArrayList<>();
    }

    /**
     * addAll copies the ids into this view's own list, so later changes to the caller's list do
     * not reach the view; the buttons are then repainted.
     */
    public void setDisableSelect(boolean disableSelect,List<String> optionIds) {
        isDisableSelect = disableSelect;
        selectedOptionGidsList.clear();
        selectedOptionGidsList.addAll(optionIds);

        updateSelectedOptionState();
    }

    public void setChoiceOptionList(Vote vote) {

        // A null vote leaves the current rows and selection untouched.
        if (vote == null) {
            return;
        }
        this.childViews.clear();
        this.selectedOptionGidsList.clear();
        this.voteOptionList.clear();

        this.VoteModel = vote;
        // The field now points at the vote's own option list, not a copy, so a later clear() acts
        // on the list stored here.
        this.voteOptionList = this.VoteModel.voteOptionsList;

        this.removeAllViews();

        // One params instance is passed for every row, and its margins are zero; onMeasure relies
        // on every child's params being MarginLayoutParams.
        final MarginLayoutParams lp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < this.voteOptionList.size(); i++) {

            final View itemView = LayoutInflater.from(this.getContext()).inflate(R.layout.vote_option_item, this, false);
            final Button tv = (Button) itemView.findViewById(R.id.btn_option_order);
            final TextView tv2 = (TextView) itemView.findViewById(R.id.tv_option);

            int order =voteOptionList.get(i).order;

            int asc = 65;
            // The label is the character 65 + order formatted upper-case by %C, so order 0 gives
            // "A" and order 2 gives "C".
            String tab = String.format("%C", (asc+order));

            tv.setText(tab);
            tv2.setText(voteOptionList.get(i).content);
            // Selection and repainting compare this option id; the row view's own tag is taken by
            // onMeasure for its Location.
            tv.setTag(voteOptionList.get(i).id);

            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (isDisableSelect) {
                        return;
                    }

                    String btnTag = (String) ((Button)view).getTag();

                    //最多能投票数
                    int maxNum = VoteModel.maxNum;

                    //当前已选择的选项数
                    int selectedSize = selectedOptionGidsList.size();
                    // Below the limit a click toggles: with maxNum 3 and ["a"], clicking "b" gives
                    // ["a","b"] and clicking "a" gives []. remove(btnTag) removes by value, since
                    // the argument is a String.
                    if (selectedSize < maxNum) {
                        if (!selectedOptionGidsList.contains(btnTag)) {
                            //列表中不存在,则添加
                            selectedOptionGidsList.add(btnTag);
                        } else {
                            //列表中存在,则删除
                            selectedOptionGidsList.remove(btnTag);
                        }
                    }
                    else if (selectedSize == maxNum) {
                        // maxNum = 1
                        if (maxNum == 1) {
                            // At the limit with one allowed choice, clicking another option swaps
                            // it in: ["a"] then "b" removes the last entry by index and leaves
                            // ["b"].
                            if (!selectedOptionGidsList.contains(btnTag)) {
                                //列表中不存在,则添加

                                //先移除
                                selectedOptionGidsList.remove(selectedOptionGidsList.size() - 1);

                                //再添加
                                selectedOptionGidsList.add(btnTag);
                            }
                            else {
                                //列表中存在,则删除
                                selectedOptionGidsList.remove(btnTag);
                            }
                        }
                        else if (maxNum != 1)  {

                            //maxNum > 1
                            if (selectedOptionGidsList.contains(btnTag)) {
                                // At the limit with several choices allowed, only deselection is
                                // accepted. If the list holds more ids than maxNum, for example
                                // after setDisableSelect, no branch runs and the click changes
                                // nothing.
                                selectedOptionGidsList.remove(btnTag);
                            }
                            else {
                                //弹框提示
                                CustomDialog.Builder builder=new CustomDialog.Builder((Activity) context);
                                // The builder was given the context cast to Activity, so this view
                                // must be created with an Activity context.
                                builder.setTitle("提示");
                                builder.setIcon(R.mipmap.ico_flower30x30);
                                builder.setMessage("最多只能投" + VoteModel.maxNum + "个哦," +
                                        "选其他的要双击取消,再重选哦");

                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });

                                //创建Dialog的对象
                                Dialog dialog = builder.create();
                                //显示Dialog
                                dialog.show();
                            }
                        }
                    }
                    // Runs after every click that passes the disabled check, even when the list
                    // did not change.
                    updateSelectedOptionState();
                }
            });

            addView(itemView, lp);
            this.childViews.add(itemView);

        }

        // Fires after all rows are added, and only if setListener was called before this method.
        if (this.dataVoteListener != null) {
            dataVoteListener.didVoteOptionView();
        }
    }

    /**
     * Each row is matched by the option id on its button: selected ones get the selected
     * background and white text, the rest the plain background and black text.
     */
    private void updateSelectedOptionState() {
        for (View childView : childViews) {
            Button optionBtn = (Button) childView.findViewById(R.id.btn_option_order);

            String btnTag = (String) optionBtn.getTag();

            if (selectedOptionGidsList.contains(btnTag)) {
                optionBtn.setBackgroundResource(R.drawable.option_btn_bg_selected);
                optionBtn.setTextColor(getResources().getColor(R.color.White));
            }
            else {
                optionBtn.setBackgroundResource(R.drawable.option_btn_bg);
                optionBtn.setTextColor(getResources().getColor(R.color.Black));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rows stack top to bottom at the left padding. Example: with top and bottom padding of 10
        // and rows 40 and 50 high, the tops are 10 and 50 and the wrap height is 50 + 50 + 10 =
        // 110.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        final int childCount = getChildCount();

        int left = getPaddingLeft();
        int top = getPaddingTop();

        int lineHeight = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // GONE children get no Location and add no height.
            if (child.getVisibility() != GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                LayoutParams layoutParams = child.getLayoutParams();
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams) layoutParams;

                int childWidth = child.getMeasuredWidth() + marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
                int childHeight = child.getMeasuredHeight() + marginLayoutParams.topMargin + marginLayoutParams.bottomMargin;
                top += lineHeight;
                lineHeight = childHeight;
                // The right edge includes horizontal margins, but the bottom uses the measured
                // height without vertical margins.
                Location location = new Location(left, top, left + childWidth, top + child.getMeasuredHeight());
                child.setTag(location);
            }
        }

        // top already includes the top padding
        int wrap_content_height = top + lineHeight + getPaddingBottom();
        int match_parent_height = height + (getPaddingTop() + getPaddingBottom());
        // An EXACTLY height uses the spec size plus both vertical paddings; otherwise the stacked
        // height is used. The width is always the spec size.
        setMeasuredDimension(width, heightMode == MeasureSpec.EXACTLY ? match_parent_height : wrap_content_height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() != GONE) {
                // The Location tag exists only once onMeasure has handled this child.
                Location location = (Location) childView.getTag();
                childView.layout(location.left, location.top, location.right, location.bottom);
            }
        }
    }

    public void setListener(DataVoteListener listener) {
        dataVoteListener = listener;

    }

    public void setSelectListener(SelectListener listener) {
        selectListener = listener;

        // Calls back at once with the selection list itself, so the receiver keeps a reference
        // that later clicks update.
        selectListener.transportOptionList(selectedOptionGidsList);
    }

    /**
     * Only sets the flag; unlike setDisableSelect it neither replaces the selection nor repaints.
     */
    public void isClick(boolean disable) {
        isDisableSelect = disable;
    }

    /**
     * A row's rectangle in this view's coordinates, computed in onMeasure and applied in onLayout.
     */
    public class Location {
        public int left;
        public int top;
        public int right;
        public int bottom;

        public Location(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    public interface DataVoteListener {
        void didVoteOptionView();
    }

    public interface SelectListener {
        void transportOptionList(List<String> selectOptionList);
    }
}
