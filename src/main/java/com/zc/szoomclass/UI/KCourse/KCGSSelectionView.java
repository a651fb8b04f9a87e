/*
 * A grade-and-subject picker that shows grade buttons, subject buttons and a course button, each
 * in tag rows that wrap. On construction it reads grades from DataContainer and the current choice
 * from GSSelectedManager. It builds the grade buttons once, then builds subject buttons for the
 * selected grade, with a "全部" entry first. Tapping a grade stores it in GSSelectedManager,
 * restyles the grade row, rebuilds the subject row and notifies the listener. Tapping a subject
 * stores it and restyles that row. A tapped button is mapped back to its data by its index, so
 * each button list must be filled in the same order as its data list.
 */
package com.zc.szoomclass.UI.KCourse;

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

import com.zc.kmkit.KMButton;
import com.zc.kmkit.KMTagsLayout;
import com.zc.kmkit.util.KMDisplayUtil;
import com.zc.szoomclass.DataManager.DataModel.Grade;
import com.zc.szoomclass.DataManager.DataModel.Subject;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.DataManager.Manager.GSSelectedManager;
import com.zc.szoomclass.R;

import java.util.ArrayList;
import java.util.List;

public class KCGSSelectionView extends RelativeLayout
{
    //回调接口
    public interface OnKCGSClickListener {
        /**
         * Fired only when the tapped grade differs from the current one, after the shared
         * selection and the subject row are already updated.
         */
        void onGradeClick(Grade grade, KCGSSelectionView selectionView);
        /**
         * Fired only for a subject other than the current one, after GSSelectedManager and the
         * button styling are updated.
         */
        void onSubjectClick(Subject subject, KCGSSelectionView selectionView);
        /**
         * Fired on every tap of the course button; nothing in this view changes.
         */
        void onKCBtnClick();
    }
    /**
     * While null, taps still update this view and GSSelectedManager, but no one is told.
     */
    private OnKCGSClickListener listener = null;

    private KMTagsLayout gTagsLayout;
    private KMTagsLayout sTagsLayout;
    private Button kcButton;
    /**
     * Button.setTextSize takes sp, so the px dimension is converted once here and reused for every
     * grade and subject button.
     */
    private int textSizeSp;

    //数据
    private List<Grade> gsList;
    /**
     * Entry 0 is always the "全部" item and the grade's subjects follow, so index i matches button i
     * in sBtnList.
     */
    private List<Subject> sList;
    /**
     * Filled in the same loop as the grade rows from gsList, so gradeHandler can map a button to
     * its grade with indexOf.
     */
    private List<Button> gBtnList;
    private List<Button> sBtnList;

    /**
     * Local copy of the choice; the click handlers also write it to GSSelectedManager, but
     * updateSelectGrade and updateSelectSubject do not.
     */
    private Grade selectedGrade;
    private Subject selectedSubject;

    public KCGSSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating into this view is what lets the findViewById calls below find the child views.
        LayoutInflater.from(context).inflate(R.layout.kcgs_selection_view, this);

        gTagsLayout = (KMTagsLayout)findViewById(R.id.kcgs_selection_grade_tagslayout);
        sTagsLayout = (KMTagsLayout)findViewById(R.id.kcgs_selection_subject_tagslayout);
        kcButton = (Button)findViewById(R.id.kcgs_selection_kc_btn);

        //px转sp（决定字体显示不同尺寸屏幕上的效果）
        textSizeSp = KMDisplayUtil.px2sp(getContext(),
                        getResources().getDimension(R.dimen.kcgs_btn_text_size));

        //设置按钮相应点击颜色
        KMButton.setPressTextColorState(kcButton, R.color.Black, R.color.colorLightWhiteBlue);

        // Runs last because it needs the three views and textSizeSp set above.
        init();
    }

    private void init() {
        gsList = new ArrayList<Grade>();
        sList = new ArrayList<Subject>();
        gBtnList = new ArrayList<Button>();
        sBtnList = new ArrayList<Button>();

        //数据
        gsList.addAll(DataContainer.gradeSubjects());

        //设置响应事件
        kcButton.setOnClickListener(kcHandler);

        // Must run before the buttons are built: the grade row compares against selectedGrade, and
        // the subject row is built from it.
        initSelectGradeSubject();
        initGradeSelectionView();
        // Also replaces selectedSubject with the matching entry of the new list, or with "全部".
        updateSubjectDataForSelectGrade(this.selectedGrade);
    }

    private void initSelectGradeSubject() {
        // selectedGrade must be non-null here, because the grade loop reads its id.
        this.selectedGrade = GSSelectedManager.getInstance().selectedGrade;
        this.selectedSubject = GSSelectedManager.getInstance().selectedSubject;
    }

    //初始化Grade选择视图
    private void initGradeSelectionView() {
        //按钮默认的布局参数
        ViewGroup.MarginLayoutParams marginAttrs =
                new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                 ViewGroup.LayoutParams.WRAP_CONTENT);
       // The padding is given in dp so the physical size is the same on every screen; the subject
       // row uses the same 20 dp and 5 dp values.
       int padLR = KMDisplayUtil.dp2px(KCGSSelectionView.this.getContext(), 20);
       int padTB = KMDisplayUtil.dp2px(KCGSSelectionView.this.getContext(), 5);
        for(int i=0; i<gsList.size(); i++) {

            Grade g = gsList.get(i);

            //默认的未选状态
            Button gradeBtn = new Button(getContext());
            gradeBtn.setText(g.name);
            gradeBtn.setTextColor(Color.BLACK);
            gradeBtn.setHighlightColor(Color.GRAY);
            gradeBtn.setTextSize(textSizeSp);
            gradeBtn.setGravity(Gravity.CENTER);
            gradeBtn.setPadding(padLR, padTB, padLR, padTB);

            gradeBtn.setOnClickListener(gradeHandler);

            // Matches by id rather than by object, so a grade held by GSSelectedManager still
            // highlights its entry in gsList.
            if(g.id == this.selectedGrade.id) { //选中状态
                gradeBtn.setBackground(getSelectedDrawable());
                gradeBtn.setTextColor(Color.WHITE);
            }
            else {
                gradeBtn.setBackground(getNormalDrawable());
                gradeBtn.setTextColor(Color.BLACK);
            }

            //添加布局中，支持换行多行显示
            gTagsLayout.addView(gradeBtn, marginAttrs);

            gBtnList.add(gradeBtn);
        }
    }

    //grade点击监听
    View.OnClickListener gradeHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Works because gBtnList and gsList have the same order and length.
            int index = gBtnList.indexOf((Button)v);
            Grade selectG = gsList.get(index);
            // A reference comparison, so tapping the grade that is already selected does nothing.
            if(selectG != selectedGrade) {
                selectedGrade = selectG;
                GSSelectedManager.getInstance().selectedGrade = selectG;

                //更新显示状态
                updateSelectedGradeState(selectG);

                //更新subject数据
                updateSubjectDataForSelectGrade(selectG);
                if(listener != null) {
                    listener.onGradeClick(selectG, KCGSSelectionView.this);
                }
            }
        }
    };

    //subject点击事件监听器
    View.OnClickListener subjectHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = sBtnList.indexOf(((Button) v));
            Subject selectedS = sList.get(index);

            // Tapping the selected subject again is a no-op.
            if(selectedS != selectedSubject) {
                selectedSubject = selectedS;
                GSSelectedManager.getInstance().selectedSubject = selectedS;

                //更新显示状态
                updateSelectedSubjectState(selectedS);

                if(listener != null) {
                    listener.onSubjectClick(selectedS, KCGSSelectionView.this);
                }
            }
        }
    };

    //kc按钮点击
    View.OnClickListener kcHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(listener != null) {
                listener.onKCBtnClick();
            }
        }
    };

    //更新选择Grade对应的subject列表
    private void updateSubjectDataForSelectGrade(Grade g) {
        // The whole subject list and its buttons are rebuilt on every grade change.
        sList.clear();

        //全部
        Subject allS = new Subject();
        // The "全部" entry gets a fixed gid, and KCourseActivity checks for that same gid to ask for
        // every subject of the grade.
        allS.gid = "00000000-0000-0000-0000-000000000000";
        allS.name = "全部";
        sList.add(allS);

        sList.addAll(g.subjectList);

        //查找与当前选中subject相同的项
        Subject defaultSelectS = null;
        // Matches by gid, so a subject survives a grade change. For example, if math is selected
        // and the new grade also lists math's gid, math stays selected; if not, the choice falls
        // back to "全部".
        if(this.selectedSubject != null) {
            for(Subject s : sList) {
                if(s.gid.equals(this.selectedSubject.gid)) {
                    defaultSelectS = s;
                    break;
                }
            }
        }
        if(defaultSelectS != null) {
            this.selectedSubject = defaultSelectS;
        }
        else {
            //"全部"设置默认选中
            this.selectedSubject = allS;
        }

        //界面更新
        sTagsLayout.removeAllViews();
        // Clearing the buttons together with sList keeps both lists index-aligned for
        // subjectHandler.
        sBtnList.clear();
        ViewGroup.MarginLayoutParams marginAttrs =
                new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        int padLR = KMDisplayUtil.dp2px(KCGSSelectionView.this.getContext(), 20);
        int padTB = KMDisplayUtil.dp2px(KCGSSelectionView.this.getContext(), 5);
        for(int i=0; i<sList.size(); i++) {

            Subject s = sList.get(i);

            //默认的未选状态
            Button subjectBtn = new Button(getContext());
            subjectBtn.setText(s.name);
            subjectBtn.setHighlightColor(Color.GRAY);
            subjectBtn.setTextSize(textSizeSp);
            subjectBtn.setGravity(Gravity.CENTER);
            subjectBtn.setPadding(padLR, padTB, padLR, padTB);

            subjectBtn.setOnClickListener(subjectHandler);

            // Exactly one button gets the selected style, because selectedSubject was just set to
            // an entry of sList.
            if(s.gid.equals(this.selectedSubject.gid)) { //选中状态
                subjectBtn.setBackground(getSelectedDrawable());
                subjectBtn.setTextColor(Color.WHITE);
            }
            else {
                subjectBtn.setBackground(getNormalDrawable());
                subjectBtn.setTextColor(Color.BLACK);
            }

            //添加布局中，支持换行多行显示
            sTagsLayout.addView(subjectBtn, marginAttrs);

            sBtnList.add(subjectBtn);
        }
    }

    //更新选中的Grade按钮状态
    private void updateSelectedGradeState(Grade selectedGrade) {
        // If the grade is not in gsList, indexOf returns -1 and every button gets the normal
        // style.
        int selectIndex = gsList.indexOf(selectedGrade);
        for(int i=0; i<gBtnList.size(); i++) {
            Button btn = gBtnList.get(i);
            if(i != selectIndex) {
                btn.setBackground(getNormalDrawable());
                btn.setTextColor(Color.BLACK);
            }
            else {
                btn.setBackground(getSelectedDrawable());
                btn.setTextColor(Color.WHITE);
            }
        }
    }

    //更新选中的Subject按钮状态
    private void updateSelectedSubjectState(Subject selectedSubject) {

        // Same -1 rule as for grades: if the subject is not found, nothing is highlighted.
        int selectIndex = sList.indexOf(selectedSubject);
        for(int i=0; i<sBtnList.size(); i++) {
            Button btn = sBtnList.get(i);
            if(i != selectIndex) {
                btn.setBackground(getNormalDrawable());
                btn.setTextColor(Color.BLACK);
            }
            else {
                btn.setBackground(getSelectedDrawable());
                btn.setTextColor(Color.WHITE);
            }
        }

    }

    /**
     * Builds a new plain white fill on each call; the selected style uses the same method with a
     * different color.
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
     * The grade goes first, because changing it rebuilds the subject row and resets
     * selectedSubject; the subject is then applied to the new buttons.
     */
    public void updateSelectGradeAndSubject(Grade grade, Subject subject) {
        updateSelectGrade(grade);
        updateSelectSubject(subject);
    }

    /**
     * Compares by id; it neither notifies the listener nor writes GSSelectedManager.
     */
    public void updateSelectGrade(Grade grade) {
        if(this.selectedGrade.id != grade.id) {
            selectedGrade = grade;
            updateSelectedGradeState(grade);
            updateSubjectDataForSelectGrade(grade);
        }
    }

    /**
     * Compares by gid and only restyles the buttons; there is no listener call.
     */
    public void updateSelectSubject(Subject subject) {
        if(!this.selectedSubject.gid.equals(subject.gid)) {
            selectedSubject = subject;
            updateSelectedSubjectState(subject);
        }
    }

    public void updateSelectKC() {
        // The course button shows whatever title GSSelectedManager builds for the current choice.
        kcButton.setText(GSSelectedManager.getInstance().kcTitle());
    }

    public void setOnKCGSClickListener(OnKCGSClickListener listener) {
        this.listener = listener;
    }

    /**
     * Override and return true to make selection view consume
     * the event processing (not activity above selection view.)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
