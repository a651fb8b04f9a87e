/*
 * Picks a grade and a subject with two rows of tag buttons. The subject row shows the chosen
 * grade's subjects, with an "全部" entry first. The starting selection is read from
 * GSSelectedManager. A user click writes the new choice back to it and notifies the listener,
 * while the public update methods only change what is shown. Each button list runs parallel to its
 * data list, so a button's index is its item's index.
 */
package com.zc.szoomclass.UI.KCourse;

import android.content.Context;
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

public class GSSelectionView extends RelativeLayout {

    private KMTagsLayout gTagsLayout;
    private KMTagsLayout sTagsLayout;

    /**
     * Holds the grades; gBtnList keeps their buttons in the same order.
     */
    private List<Grade> gsList;
    /**
     * Index 0 is always the "全部" placeholder, followed by the current grade's subjects; sBtnList
     * runs parallel.
     */
    private List<Subject> sList;
    private List<Button> gBtnList;
    private List<Button> sBtnList;
    private Grade selectedGrade;
    private Subject selectedSubject;

    private int textSizeSp;
    private OnGSCClickListener listener = null;

    /**
     * The elements of list are read as Grade. The default selection must be loaded before the
     * grade row is built, because the build compares each grade with selectedGrade.
     */
    public GSSelectionView(Context context, AttributeSet attrs, List list) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.gs_selection_view,this);
        gTagsLayout = findViewById(R.id.gsc_selection_grade_tagslayout);
        sTagsLayout = findViewById(R.id.gsc_selection_subject_tagslayout);

        // Converts the pixel dimension to sp, the unit Button.setTextSize takes by default.
        textSizeSp = KMDisplayUtil.px2sp(getContext(),
                getResources().getDimension(R.dimen.kcgs_btn_text_size));

        gsList = new ArrayList<>();
        sList = new ArrayList<>();
        gBtnList = new ArrayList<>();
        sBtnList = new ArrayList<>();

        loadTagsData(list);
        setDefaultSelectData();
        initGradeSelectionView();
        // The subject row is built only when a grade is already selected.
        if (selectedGrade != null) {
            updateSubjectDataForSelectGrade(selectedGrade);
        }
    }

    private void loadTagsData(List list) {
        gsList.addAll(list);
    }

    private void setDefaultSelectData() {
        selectedGrade = GSSelectedManager.getInstance().selectedGrade;
        selectedSubject = GSSelectedManager.getInstance().selectedSubject;
    }

    private void initGradeSelectionView() {
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        int tagHPad = KMDisplayUtil.dp2px(getContext(),20);
        int tagVPad = KMDisplayUtil.dp2px(getContext(),5);

        for (int i=0; i<gsList.size(); i++) {
            Grade g = gsList.get(i);
            Button button = new Button(getContext());
            button.setText(g.name);
            button.setTextColor(0xff000000);
            button.setHighlightColor(0xff888888);
            button.setTextSize(textSizeSp);
            button.setGravity(Gravity.CENTER);
            button.setPadding(tagHPad, tagVPad, tagHPad, tagVPad);
            button.setOnClickListener(gradeHandler);
            // Reads selectedGrade.id for every grade, so a non-empty grade list needs a selected
            // grade here.
            if (g.id == selectedGrade.id) {
                button.setBackground(getSelectedDrawable());
                button.setTextColor(0xffffffff);
            }
            else {
                button.setBackground(getNormalDrawable());
                button.setTextColor(0xff000000);
            }
            gTagsLayout.addView(button,params);
            gBtnList.add(button);
        }
    }

    /**
     * Rebuilds the subject data and buttons for curGrade. The previous subject stays selected if
     * one with the same gid exists in the new list; otherwise the "全部" placeholder becomes
     * selected.
     */
    private void updateSubjectDataForSelectGrade(Grade curGrade) {
        sList.clear();
        Subject defaultSubject = new Subject();
        defaultSubject.gid = "00000000-0000-0000-0000-000000000000";
        defaultSubject.name = "全部";
        sList.add(defaultSubject);
        sList.addAll(curGrade.subjectList);
        Subject curSubject = null;
        if (selectedSubject != null) {
            for (Subject sb : sList) {
                if (sb.gid.equals(selectedSubject.gid)) {
                    curSubject = sb;
                    break;
                }
            }
        }
        selectedSubject = (curSubject != null ? curSubject : defaultSubject);

        // Old buttons and their list are cleared together, keeping the button indexes in step with
        // sList.
        sTagsLayout.removeAllViews();
        sBtnList.clear();
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        int tagHPad = KMDisplayUtil.dp2px(getContext(),20);
        int tagVPad = KMDisplayUtil.dp2px(getContext(),5);

        for (int i=0; i<sList.size(); i++) {
            Subject s = sList.get(i);
            Button button = new Button(getContext());
            button.setText(s.name);
            button.setHighlightColor(0xff888888);
            button.setTextSize(textSizeSp);
            button.setGravity(Gravity.CENTER);
            button.setPadding(tagHPad, tagVPad, tagHPad, tagVPad);
            button.setOnClickListener(subjectHandler);
            if (s.gid.equals(selectedSubject.gid)) {
                button.setBackground(getSelectedDrawable());
                button.setTextColor(0xffffffff);
            }
            else {
                button.setBackground(getNormalDrawable());
                button.setTextColor(0xff000000);
            }
            sTagsLayout.addView(button,params);
            sBtnList.add(button);
        }
    }

    /**
     * The matching is done with indexOf on gsList. A grade not in the list gives −1, which leaves
     * every button in the normal style.
     */
    private void updateSelectedGradeState(Grade curGrade) {
        int idx = gsList.indexOf(curGrade);
        for (int i=0; i<gBtnList.size(); i++) {
            Button btn = gBtnList.get(i);
            if (i != idx) {
                btn.setBackground(getNormalDrawable());
                btn.setTextColor(0xff000000);
            }
            else {
                btn.setBackground(getSelectedDrawable());
                btn.setTextColor(0xffffffff);
            }
        }
    }

    /**
     * A null subject highlights index 0, the "全部" placeholder, while selectedSubject itself stays
     * null.
     */
    private void updateSelectedSubjectState(Subject curSubject) {
        int idx = 0;
        if (curSubject != null) {
            idx = sList.indexOf(curSubject);
        }
        for (int i=0; i<sBtnList.size(); i++) {
            Button btn = sBtnList.get(i);
            if (i != idx) {
                btn.setBackground(getNormalDrawable());
                btn.setTextColor(0xff000000);
            }
            else {
                btn.setBackground(getSelectedDrawable());
                btn.setTextColor(0xffffffff);
            }
        }
    }

    /**
     * Each call returns a new drawable, so no two buttons share one background instance.
     */
    private GradientDrawable getNormalDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(R.color.White));
        return drawable;
    }

    private GradientDrawable getSelectedDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(R.color.colorEAnsWrong));
        return drawable;
    }

    /**
     * Maps the tapped button to its grade through the parallel lists. A tap on the
     * already-selected grade does nothing; otherwise the store is updated, the row restyled and
     * the subject row rebuilt before the listener hears of it.
     */
    View.OnClickListener gradeHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Button button = (Button)v;
            int index = gBtnList.indexOf(button);
            Grade curGrade = gsList.get(index);
            if (curGrade != selectedGrade) {
                selectedGrade = curGrade;
                GSSelectedManager.getInstance().selectedGrade = selectedGrade;
                updateSelectedGradeState(selectedGrade);
                updateSubjectDataForSelectGrade(selectedGrade);
                if (listener != null) {
                    listener.onGradeClick(selectedGrade,GSSelectionView.this);
                }
            }
        }
    };

    /**
     * Same mapping for subjects; the grade is left unchanged.
     */
    View.OnClickListener subjectHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Button button = (Button)v;
            int index = sBtnList.indexOf(button);
            Subject curSubject = sList.get(index);
            if (curSubject != selectedSubject) {
                selectedSubject = curSubject;
                GSSelectedManager.getInstance().selectedSubject = selectedSubject;
                updateSelectedSubjectState(selectedSubject);
                if (listener != null) {
                    listener.onSubjectClick(selectedSubject,GSSelectionView.this);
                }
            }
        }
    };

    /**
     * Changes the view only: GSSelectedManager is not written and no listener fires.
     */
    public void updateSelectGradeSubject(Grade curGrade, Subject curSubject) {
        updateSelectGrade(curGrade);
        updateSelectSubject(curSubject);
    }

    public void updateSelectGrade(Grade curGrade) {
        // Compares by id, so selectedGrade must be non-null.
        if (selectedGrade.id != curGrade.id) {
            selectedGrade = curGrade;
            updateSelectedGradeState(selectedGrade);
            updateSubjectDataForSelectGrade(selectedGrade);
        }
    }

    /**
     * A null curSubject is stored as-is and highlights the "全部" button.
     */
    public void updateSelectSubject(Subject curSubject) {

        // Nothing to do only when both subjects are set and share the same gid
        if (curSubject != null && selectedSubject != null
                && selectedSubject.gid.equals(curSubject.gid)) {
            return;
        }

        selectedSubject = curSubject;
        updateSelectedSubjectState(selectedSubject);
    }

    public void setOnGSCClickListener(OnGSCClickListener listener) {
        this.listener = listener;
    }

    /**
     * Consumes every touch that reaches this view, so it does not pass through to views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public interface OnGSCClickListener {
        void onGradeClick(Grade grade, GSSelectionView GSSelectionView);
        void onSubjectClick(Subject subject, GSSelectionView GSSelectionView);
    }
}
