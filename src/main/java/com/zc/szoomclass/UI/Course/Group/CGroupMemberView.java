/*
 * Lays out one inflated cell per group member in left-to-right rows that wrap when the next cell
 * would pass the width inside the padding. setGroupMembers rebuilds the children from a member
 * list. onMeasure measures each visible child, computes its rectangle and stores it as a Location
 * in the child's tag, and onLayout only reads those tags back. A child must therefore be measured
 * after its last change before it is laid out, and every child's tag belongs to this view.
 */
package com.zc.szoomclass.UI.Course.Group;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zc.kmkit.util.KMString;
import com.zc.szoomclass.DataManager.DataModel.GroupMember;
import com.zc.szoomclass.Enum.EGenderType;
import com.zc.szoomclass.R;

import java.util.ArrayList;
import java.util.List;

public class CGroupMemberView extends ViewGroup {

    /**
     * Read from index 0 of the styleable array, defaulting to 0 px. It is added to every child's
     * width and then subtracted from its right edge, so the gap sits after each cell.
     */
    private int childHorizontalSpace;
    /**
     * Read from index 1, defaulting to 0 px. It is added to each child's height to space the rows
     * and subtracted from the child's bottom edge.
     */
    private int childVerticalSpace;
    /**
     * Holds the members from the last setGroupMembers call; the cells are inflated from this list,
     * not from the caller's.
     */
    private List<GroupMember> groupMemberList;
    private List<View> childViews;

    public CGroupMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.KMTagsLayout);
        if (ta != null) {
            childHorizontalSpace = ta.getDimensionPixelSize(0, 0);
            childVerticalSpace = ta.getDimensionPixelSize(1, 0);
            ta.recycle();
        }

        groupMemberList = new ArrayList<>();
        childViews = new ArrayList<>();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int cCount = getChildCount();

        //父容器的内间距
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int cWidth = 0; // 已经占用了的宽度，
        //容器内的最大宽度，将会用这个宽度测量其高度，作为自己的测量宽度
        int maxLineWidth = 0;
        //布局中每一行上面已经有的view的最大高度
        int lineExistMaxHeight = 0;
        //最终容器测量结果，高度是所有行的高度和
        int totalHeight = 0;

        for(int i=0; i<cCount; i++) {
            View cView = getChildAt(i);
            //View.GONE的不参与测量，也不参与布局
            if(cView.getVisibility() == View.GONE) continue;
            //先测量这个cView
            measureChild(cView, widthMeasureSpec, heightMeasureSpec);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) cView.getLayoutParams();
            int leftMarPlusRightMar = lp.leftMargin + lp.rightMargin +  childHorizontalSpace;
            int topMarPlusBottomMar = lp.topMargin + lp.bottomMargin +  childVerticalSpace;
            int childTotalWidth = cView.getMeasuredWidth() + leftMarPlusRightMar;
            int childTotalHeight = cView.getMeasuredHeight() + topMarPlusBottomMar;
            int childdLeft = cWidth + paddingLeft;
            int childTop = totalHeight + paddingTop;

            // A cell wraps when the row would pass the inner width. Example: width 300, padding 10
            // on each side, spacing 10, no margins and cells 100 wide give 110 per cell and an
            // inner width of 280. Cells one and two fit at left 10 and 120 (cWidth 220); the third
            // makes 330 > 280, so it starts a new row at left 10 with cWidth 110.
            if(cWidth + childTotalWidth > sizeWidth - getPaddingLeft() - getPaddingRight()) {  // 判断宽度是否已经超出，如果超出就要换行
                maxLineWidth =  Math.max(cWidth, childTotalWidth);
                cWidth = childTotalWidth; //开始记录新一行的宽度
                //这一行已经把前面的cView占满了，所以要换到一行开始测量
                totalHeight += lineExistMaxHeight;
                lineExistMaxHeight = childTotalHeight;

                cView.setTag(new Location(paddingLeft, totalHeight + paddingTop, cWidth + paddingLeft - childHorizontalSpace, totalHeight + cView.getMeasuredHeight() + paddingTop));
            } else {
                //如果view的个数一直都没有超出容器宽度，则lineExistMaxHeight是一直递增的
                //当换行的时候，lineExistMaxHeight会变成第一个超界child的高度
                lineExistMaxHeight = Math.max(lineExistMaxHeight, childTotalHeight);
                //累加这一行的宽度
                cWidth += childTotalWidth;
                int childRight = cWidth - childHorizontalSpace + paddingLeft;
                // With a child height of 40 and spacing 10, the footprint is 50, so a first-row
                // cell's bottom is 0 + 50 - 10 + paddingTop.
                int childBottom = totalHeight + childTotalHeight - childVerticalSpace + paddingTop;
                cView.setTag(new Location(childdLeft, childTop, childRight, childBottom));
            }
        }
        //最后一行
        maxLineWidth = Math.max(maxLineWidth, cWidth) + paddingLeft + paddingRight;
        totalHeight += lineExistMaxHeight + paddingTop + paddingBottom;
        int resultWidth = MeasureSpec.EXACTLY == modeWidth ? sizeWidth :  maxLineWidth;
        int resultHeight = MeasureSpec.EXACTLY == modeHeight ? sizeHeight + paddingTop + paddingBottom :  totalHeight;
        //最终计算出自身的大小
        setMeasuredDimension(resultWidth, resultHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) continue;
            // This Location was written by onMeasure. GONE children were skipped there and are
            // skipped here too, so a tag is only read from a child that received one.
            Location location = (Location) child.getTag();
            child.layout(location.left, location.top, location.right, location.bottom);
        }
    }

    /**
     * 设置班级成员列表
     */
    public void setGroupMembers(List<GroupMember> list) {
        if(groupMemberList.size() == list.size() && groupMemberList.contains(list)) {
            //当前的成员列表，与旧的一致，则退出
            return;
        }
        groupMemberList.clear();
        groupMemberList.addAll(list);

        // All children and cached cells are dropped before re-inflating, so each call fully
        // replaces the displayed cells.
        removeAllViews();
        childViews.clear();
        // MarginLayoutParams is required because onMeasure casts every child's params to this
        // type. One params object is shared by all cells.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
        for (GroupMember member : groupMemberList) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.cgroup_member_cell_item, this, false);
            SimpleDraweeView avatarIv = (SimpleDraweeView) view.findViewById(R.id.cgroup_member_cell_avatar);
            TextView nameTv = (TextView) view.findViewById(R.id.cgroup_member_cell_name);
            // A member whose member field is null still gets a cell, left with the layout's
            // default avatar and name.
            if (member.member != null) {
                if(!KMString.isNullOrEmpty(member.member.avatarUrl)) {
                    avatarIv.setImageURI(member.member.avatarUrl);
                }
                else{
                    avatarIv.setImageURI(Uri.parse("res:///" + (member.member.gender == EGenderType.Male ? R.mipmap.bg_user_male : R.mipmap.bg_user_female)));
                }
                nameTv.setText(member.member.realName);
            }
            addView(view, params);
            childViews.add(view);
        }
    }

    public class Location {
        public int left, top, right, bottom;
        public Location(int left, int top, int right, int bottom ) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }
}
