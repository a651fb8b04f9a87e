/*
 * Builds a panel of three rows of tag buttons, created in code inside the KMTagsLayout containers
 * of an inflated layout: grades, the subjects of the selected grade, and two fixed book types.
 * Each row keeps a data list and a button list at matching indices, and the click handlers map a
 * tapped button to its item through indexOf on the button list. The starting grade and subject
 * come from the GSSelectedManager singleton. Grade and subject taps write back to it before
 * notifying OnGSCClickListener, while book-type taps only notify. A selected button gets
 * getSelectedDrawable and white text; the others get getNormalDrawable and black text.
 */
package com.talnodex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zc.kmkit.KMTagsLayout;
import com.zc.kmkit.util.KMDisplayUtil;
import com.zc.szoomclass.DataManager.DataModel.Grade;
import com.zc.szoomclass.DataManager.DataModel.Subject;
import com.zc.szoomclass.DataManager.Manager.GSSelectedManager;
import com.zc.szoomclass.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 年级学科选择面板2
 */
public class GSSelectionView2 extends RelativeLayout {
    private KMTagsLayout gTagsLayout, sTagsLayout;
    private KMTagsLayout book_type_layout;

    private int textSizeSp;
    /**
     * Grades in the order the constructor received them; index i is the grade behind
     * gBtnList.get(i).
     */
    private List<Grade> gsList;
    /**
     * Rebuilt for each grade by updateSubjectDataForSelectGrade. Index 0 is always the synthetic
     * 全部 entry, followed by that grade's subjectList.
     */
    private List<Subject> sList;
    /**
     * Buttons sit at the same indices as gsList and sList, and the click handlers rely on that
     * alignment.
     */
    private List<Button> gBtnList, sBtnList;
    private List<Button> bookTypeBtnList;
    private List<String> bookTypeList;
    private Grade selectedGrade;
    private Subject selectedSubject;
    /**
     * Compared by string value against bookTypeList, so this default highlights the first
     * book-type button. It is kept only in this view, not in GSSelectedManager.
     */
    private String selectedBookTypes = "公共图书";

    /**
     * Null until setOnGSCClickListener is called; every callback site checks for null first.
     */
    private GSSelectionView2.OnGSCClickListener listener = null;

    /**
     * gList is a raw List whose elements must be Grade objects: a non-Grade element is only caught
     * by a ClassCastException when the grade buttons are built. The steps run in this order
     * because initGradeSelectionView reads selectedGrade, which setDefaultSelectData fills.
     */
    public GSSelectionView2(Context context, AttributeSet attrs, List gList) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.gs_selection_view2, this);
        gTagsLayout = (KMTagsLayout) this.findViewById(R.id.gsc_selection_grade_tagslayout);
        sTagsLayout = (KMTagsLayout) this.findViewById(R.id.gsc_selection_subject_tagslayout);
        book_type_layout = (KMTagsLayout) this.findViewById(R.id.book_type_layout);
        // getDimension returns pixels, while Button.setTextSize(float) takes sp, hence the
        // conversion.
        textSizeSp = KMDisplayUtil.px2sp(this.getContext(),
                this.getResources().getDimension(R.dimen.kcgs_btn_text_size));

        this.gsList = new ArrayList<Grade>();
        this.sList = new ArrayList<Subject>();
        this.gBtnList = new ArrayList<Button>();
        this.sBtnList = new ArrayList<Button>();
        this.bookTypeList = new ArrayList<String>();
        bookTypeList.add("公共图书");
        bookTypeList.add("我的图书");

        this.bookTypeBtnList = new ArrayList<Button>();
        this.loadTagsData(gList);
        this.setDefaultSelectData();

        this.initGradeSelectionView();
        this.initBookTypeSelectionView();

        // With a null selectedGrade the subject row is left empty. A null grade is only valid with
        // an empty gList, because the grade loop reads selectedGrade.id.
        if (this.selectedGrade != null) {
            this.updateSubjectDataForSelectGrade(this.selectedGrade);
        }
    }

    /**
     * 载入年级、学科数据
     */
    private void loadTagsData(List gList) {
        // Copies the references, so later changes to the caller's list do not reach gsList.
        gsList.addAll(gList);
    }

    /**
     * 设置默认选中的数据
     */
    private void setDefaultSelectData() {
        // Reads the shared singleton. The view keeps these references and writes back to the
        // manager only on grade and subject taps.
        this.selectedGrade = GSSelectedManager.getInstance().selectedGrade;
        this.selectedSubject = GSSelectedManager.getInstance().selectedSubject;
    }

    //region 年级

    /**
     * 初始化年级选择控件
     */
    private void initGradeSelectionView() {
        Button mBtn = null;
        Grade tempItem = null;
        // One WRAP_CONTENT params object is passed to every addView. The padding is 20dp left and
        // right and 5dp top and bottom, converted to pixels.
        ViewGroup.MarginLayoutParams flp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int iavlPadding = KMDisplayUtil.dp2px(this.getContext(), 20);
        int ivalPadding = KMDisplayUtil.dp2px(this.getContext(), 5);
        for (int i = 0; i < this.gsList.size(); i++) {
            tempItem = gsList.get(i);
            mBtn = new Button(this.getContext());
            mBtn.setText(tempItem.name);
            mBtn.setTextColor(Color.BLACK);
            mBtn.setHighlightColor(Color.GRAY);
            mBtn.setTextSize(this.textSizeSp);
            mBtn.setGravity(Gravity.CENTER);
            mBtn.setPadding(iavlPadding, ivalPadding, iavlPadding, ivalPadding);
            mBtn.setOnClickListener(gradeHandler);
            // Matched by id rather than by object, so the grade stored in GSSelectedManager
            // highlights its entry even if it is another instance.
            if (tempItem.id == this.selectedGrade.id) {
                // getSelectedDrawable and getNormalDrawable return a new drawable on each call, so
                // no two buttons share one.
                mBtn.setBackground(this.getSelectedDrawable());
                mBtn.setTextColor(Color.WHITE);
            } else {
                mBtn.setBackground(this.getNormalDrawable());
                mBtn.setTextColor(Color.BLACK);
            }
            gTagsLayout.addView(mBtn, flp);
            gBtnList.add(mBtn);
        }
    }

    /**
     * 初始化图书类型选择控件
     */
    private void initBookTypeSelectionView() {
        Button mBtn = null;
        String tempItem = null;
        ViewGroup.MarginLayoutParams flp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int iavlPadding = KMDisplayUtil.dp2px(this.getContext(), 20);
        int ivalPadding = KMDisplayUtil.dp2px(this.getContext(), 5);
        for (int i = 0; i < this.bookTypeList.size(); i++) {
            tempItem = bookTypeList.get(i);
            mBtn = new Button(this.getContext());
            mBtn.setText(tempItem);
            mBtn.setTextColor(Color.BLACK);
            mBtn.setHighlightColor(Color.GRAY);
            mBtn.setTextSize(this.textSizeSp);
            mBtn.setGravity(Gravity.CENTER);
            mBtn.setPadding(iavlPadding, ivalPadding, iavlPadding, ivalPadding);
            mBtn.setOnClickListener(bookTypeHandler);
            if (selectedBookTypes.equals(tempItem)) {
                mBtn.setBackground(this.getSelectedDrawable());
                mBtn.setTextColor(Color.WHITE);
            } else {
                mBtn.setBackground(this.getNormalDrawable());
                mBtn.setTextColor(Color.BLACK);
            }
            book_type_layout.addView(mBtn, flp);
            bookTypeBtnList.add(mBtn);
        }
    }

    /**
     * 年级按钮点击事件
     */
    View.OnClickListener gradeHandler = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            Button btn = (Button) arg0;
            int gIndex = gBtnList.indexOf(btn);
            Grade g = gsList.get(gIndex);
            if (g != selectedGrade) {
                selectedGrade = g;
                GSSelectedManager.getInstance().selectedGrade = selectedGrade;
                updateSelectedGradeState(g);
                updateSubjectDataForSelectGrade(g);
                if (listener != null) {
                    listener.onGradeClick(g, GSSelectionView2.this);
                }
            }
        }
    };
    /**
     * Same index mapping as gradeHandler but compared by string. The choice lives only in
     * selectedBookTypes, so each new view starts again at 公共图书.
     */
    View.OnClickListener bookTypeHandler = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            Button btn = (Button) arg0;
            int gIndex = bookTypeBtnList.indexOf(btn);
            String g = bookTypeList.get(gIndex);
            if (!g.equals(selectedBookTypes)) {
                selectedBookTypes = g;
                updateSelectedBookTypeState(g);
                if (listener != null) {
                    listener.onBookTypeClick(selectedBookTypes, GSSelectionView2.this);
                }
            }
        }
    };

    /**
     * 根据选择的年级显示相应的学科
     *
     * @param g 需要显示学科的年级
     */
    private void updateSubjectDataForSelectGrade(Grade g) {
        // Rebuilds sList and the whole subject row for grade g. It keeps the previous subject when
        // the new list has one with the same gid and otherwise falls back to 全部. For example, if
        // the old subject's gid is in g.subjectList, that entry of g is selected; if not, 全部 is.
        // The result is stored only in selectedSubject, not in GSSelectedManager.
        this.sList.clear();
        //添加“全部学科”
        Subject allSub = new Subject();
        allSub.gid = "00000000-0000-0000-0000-000000000000";
        allSub.name = "全部";
        // A new 全部 object is made on every call, so the one from an earlier rebuild no longer
        // matches sList by identity.
        this.sList.add(allSub);
        // g.subjectList must not be null, since ArrayList.addAll throws NullPointerException for a
        // null collection.
        this.sList.addAll(g.subjectList);

        Subject currentSelected = null;
        if (this.selectedSubject != null) {
            for (Subject s : this.sList) {
                // Every subject in the list needs a non-null gid, because equals is called on it.
                if (s.gid.equals(this.selectedSubject.gid)) {
                    currentSelected = s;
                    break;
                }
            }
        }
        if (currentSelected != null) {
            this.selectedSubject = currentSelected;
        } else {
            this.selectedSubject = allSub;
        }

        // Old buttons are removed and sBtnList is cleared together, so sBtnList stays
        // index-aligned with the new sList.
        this.sTagsLayout.removeAllViews();
        this.sBtnList.clear();
        Button mBtn = null;
        Subject tempItem = null;
        ViewGroup.MarginLayoutParams flp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int iavlPadding = KMDisplayUtil.dp2px(this.getContext(), 20);
        int ivalPadding = KMDisplayUtil.dp2px(this.getContext(), 5);
        for (int i = 0; i < sList.size(); i++) {
            tempItem = sList.get(i);
            mBtn = new Button(this.getContext());
            mBtn.setText(tempItem.name);
            mBtn.setHighlightColor(Color.GRAY);
            mBtn.setTextSize(this.textSizeSp);
            mBtn.setGravity(Gravity.CENTER);
            mBtn.setPadding(iavlPadding, ivalPadding, iavlPadding, ivalPadding);
            mBtn.setOnClickListener(subjectHandler);
            // Highlighted by gid, matching the carried-over or 全部 subject chosen above.
            if (tempItem.gid.equals(this.selectedSubject.gid)) {
                mBtn.setBackground(this.getSelectedDrawable());
                mBtn.setTextColor(Color.WHITE);
            } else {
                mBtn.setBackground(this.getNormalDrawable());
                mBtn.setTextColor(Color.BLACK);
            }
            sTagsLayout.addView(mBtn, flp);
            sBtnList.add(mBtn);
        }

    }

    /**
     * 更新所选中的年级
     *
     * @param g 更改选中的年级
     */
    private void updateSelectedGradeState(Grade g) {
        // If g is not in gsList, indexOf gives -1, no index matches, and every grade button is
        // drawn unselected.
        int selIdx = this.gsList.indexOf(g);
        Button btn = null;
        for (int i = 0; i < this.gBtnList.size(); i++) {
            btn = this.gBtnList.get(i);
            if (i != selIdx) {
                btn.setBackground(this.getNormalDrawable());
                btn.setTextColor(Color.BLACK);
            } else {
                btn.setBackground(this.getSelectedDrawable());
                btn.setTextColor(Color.WHITE);
            }
        }
    }

    //endregion

    //region 学科

    /**
     * 学科按钮点击事件
     */
    View.OnClickListener subjectHandler = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            Button btn = (Button) arg0;
            int gIndex = sBtnList.indexOf(btn);
            Subject s = sList.get(gIndex);
            if (s != selectedSubject) {
                selectedSubject = s;
                GSSelectedManager.getInstance().selectedSubject = selectedSubject;
                updateSelectedSubjectState(s);
                if (listener != null) {
                    listener.onSubjectClick(s, GSSelectionView2.this);
                }
            }
        }
    };

    /**
     * 更新所选中的学科
     *
     * @param s 更改选中的学科
     */
    private void updateSelectedSubjectState(Subject s) {
        // A null subject selects index 0, the 全部 button. A subject missing from sList gives -1 and
        // leaves every button unselected.
        int selIdx = 0;
        if (s != null) {
            selIdx = this.sList.indexOf(s);
        }
        Button btn = null;
        for (int i = 0; i < this.sBtnList.size(); i++) {
            btn = this.sBtnList.get(i);
            if (i != selIdx) {
                btn.setBackground(this.getNormalDrawable());
                btn.setTextColor(Color.BLACK);
            } else {
                btn.setBackground(this.getSelectedDrawable());
                btn.setTextColor(Color.WHITE);
            }
        }

    }


    /**
     * Repaints the book-type row; an unknown value gives index -1 and no button selected.
     */
    private void updateSelectedBookTypeState(String bookType) {
        int selIdx = this.bookTypeList.indexOf(bookType);
        Button btn = null;
        for (int i = 0; i < this.bookTypeBtnList.size(); i++) {
            btn = this.bookTypeBtnList.get(i);
            if (i != selIdx) {
                btn.setBackground(this.getNormalDrawable());
                btn.setTextColor(Color.BLACK);
            } else {
                btn.setBackground(this.getSelectedDrawable());
                btn.setTextColor(Color.WHITE);
            }
        }
    }

    //endregion

    //region 点击事件和监听

    /**
     * 获取选中状态时的背景颜色
     */
    private GradientDrawable getSelectedDrawable() {
        GradientDrawable myGrad = new GradientDrawable();
        int selectColor = this.getResources().getColor(R.color.colorEAnsWrong);
        myGrad.setColor(selectColor);
        return myGrad;
    }

    /**
     * 获取普通状态时的背景颜色
     */
    private GradientDrawable getNormalDrawable() {
        GradientDrawable myGrad = new GradientDrawable();
        int normalColor = this.getResources().getColor(com.zc.paintboard.R.color.White);
        myGrad.setColor(normalColor);
        return myGrad;
    }

    /**
     * 拦截控件下的所有触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes touches that no child button handled, so they do not pass to
        // views beneath the panel.
        return true;
    }

    /**
     * 供外部更新年级、学科
     */
    public void updateSelectGradeSubject(Grade g, Subject s) {
        // The grade goes first because it rebuilds sList. s is then swapped for the sList entry
        // with the same gid, so identity checks and indexOf in the subject code find it. If no gid
        // matches, the caller's object is kept and no subject button is highlighted.
        this.updateSelectGrade(g);
        if (s != null) {
            for (Subject item : this.sList) {
                if (item.gid.equals(s.gid)) {
                    s = item;
                    break;
                }
            }
        }
        this.updateSelectSubject(s);
    }

    /**
     * 供外部更新年级
     */
    public void updateSelectGrade(Grade g) {
        // A null grade is ignored, and the current grade is compared by id. Unlike a tap, this
        // neither writes GSSelectedManager nor calls the listener. selectedGrade must already be
        // non-null here.
        if (g != null) {
            if (this.selectedGrade.id != g.id) {
                this.selectedGrade = g;
                this.updateSelectedGradeState(g);
                this.updateSubjectDataForSelectGrade(g);
            }
        }


    }

    /**
     * 供外部更新学科
     */
    public void updateSelectSubject(Subject s) {
        // When both subjects are non-null, the first group reduces to an equal-gid test, so the
        // method returns early only for two non-null subjects with the same gid. Otherwise it
        // assigns s: for example, a null s sets selectedSubject to null, and
        // updateSelectedSubjectState then highlights 全部 at index 0.
        if ((s == null || this.selectedSubject == null || this.selectedSubject != null && this.selectedSubject.gid.equals(s.gid)) && (this.selectedSubject != null && s != null)) {
            return;
        }
        this.selectedSubject = s;
        this.updateSelectedSubjectState(s);
    }

    /**
     * The subject shown as selected, "全部" included; after a grade tap, the one carried over by
     * gid or the "全部" fallback.
     */
    public Subject getSelectedSubject() {
        // Returns null after updateSelectSubject(null), even though 全部 is then highlighted.
        return this.selectedSubject;
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnGSCClickListener(GSSelectionView2.OnGSCClickListener l) {
        this.listener = l;
    }

    /**
     * Each callback receives the tapped item and the panel that raised it.
     */
    public interface OnGSCClickListener {
        void onGradeClick(Grade g, GSSelectionView2 g2);

        void onSubjectClick(Subject s, GSSelectionView2 g2);

        void onBookTypeClick(String bookType, GSSelectionView2 g2);
    }
    //endregion
}
