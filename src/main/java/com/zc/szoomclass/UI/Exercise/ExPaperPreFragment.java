/*
 * Shows an exam paper's summary before answering: its name, time limit, allowed attempts, question
 * count and how often the user has answered it. The caller sets the public ePaper and tpPublish
 * fields, and the hosting activity must implement ExPaperPreListener, which receives the close,
 * start and answer-state taps. The info is filled once the view is created. The question and
 * attempt counts arrive later through the two update methods, which also decide whether the start
 * button is shown.
 */
package com.zc.szoomclass.UI.Exercise;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zc.kmkit.KMButton;
import com.zc.szoomclass.DataManager.DataModel.ExamPaper;
import com.zc.szoomclass.DataManager.DataModel.TPPublish;
import com.zc.szoomclass.R;

public class ExPaperPreFragment extends Fragment {

    /**
     * Implemented by the hosting activity; each method maps to one button on this screen.
     */
    public interface ExPaperPreListener {
        public void didTapCloseEPaperFromExPaperPreFragment();
        public void didTapStartAnsEPaperFromExPaperPreFragment();
        public void didTapAnsStateFromExPaperPreFragment();
    }

    /**
     * Both fields are read in onCreateView, so they must be set before the view is created to be
     * shown.
     */
    public ExamPaper ePaper;
    public TPPublish tpPublish;

    private ExPaperPreListener epPreListener;

    private ImageButton closeBtn;
    private TextView nameTextView, countTextView, ansTimeTextView, ansNumTextView;
    private TextView ansCountTextView;
    private Button ansStateBtn, startBtn;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The hosting activity is cast directly, so an activity that does not implement the
        // interface throws ClassCastException here.
        this.epPreListener = (ExPaperPreListener)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ex_paper_pre, container, false);
        this.closeBtn = (ImageButton)view.findViewById(R.id.ex_paper_pre_close_btn);
        this.nameTextView = (TextView)view.findViewById(R.id.ex_paper_pre_paper_name);
        this.countTextView = (TextView)view.findViewById(R.id.ex_paper_pre_ex_count_value);
        this.ansTimeTextView = (TextView)view.findViewById(R.id.ex_paper_pre_ans_time_value);
        this.ansNumTextView = (TextView)view.findViewById(R.id.ex_paper_pre_ans_num_value);
        this.ansCountTextView = (TextView)view.findViewById(R.id.ex_paper_pre_ans_count);
        this.ansStateBtn = (Button)view.findViewById(R.id.ex_paper_pre_ans_state_btn);
        this.startBtn = (Button)view.findViewById(R.id.ex_paper_pre_start_ans_btn);

        // set color selector
        KMButton.setPressTextColorState(this.startBtn, R.color.White, R.color.Gray);
        KMButton.setPressTextColorState(this.ansStateBtn, R.color.White, R.color.Gray);

        // Runs after every view is looked up, because initData writes to the fields assigned
        // above.
        initData();
        return view;
    }

    private void initData() {
        addBtnAction();

        // With no paper, the button handlers are still attached, but the paper info and the start
        // button are left as the layout defines them.
        if (this.ePaper == null) {
            return ;
        }

        updateExPaperInfo();
        updateStartBtn(0);
    }

    private void addBtnAction() {
        this.closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                epPreListener.didTapCloseEPaperFromExPaperPreFragment();
            }
        });

        this.startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                epPreListener.didTapStartAnsEPaperFromExPaperPreFragment();
            }
        });

        this.ansStateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                epPreListener.didTapAnsStateFromExPaperPreFragment();
            }
        });
    }

    /**
     * The time is shown with a minutes suffix. A maxAnsCount of 0 or less is shown as unlimited.
     */
    private void updateExPaperInfo() {
        this.nameTextView.setText(this.ePaper.name);
        this.ansTimeTextView.setText(this.ePaper.time + "分钟");

        if (this.ePaper.maxAnsCount > 0) {
            this.ansNumTextView.setText(this.ePaper.maxAnsCount + " 次");
        }
        else {
            this.ansNumTextView.setText("无限制");
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden button keeps its space in the layout.
     */
    private void updateStartBtn(int ansCount) {
        // ansCount: current ans count
        if (this.tpPublish != null && this.tpPublish.submitGid != null) {
            // already submitted
            this.startBtn.setVisibility(View.INVISIBLE);
            return ;
        }

        // The start button stays visible while attempts remain. With maxAnsCount 3, ansCount 2
        // shows it and ansCount 3 hides it.
        if (this.ePaper.maxAnsCount > 0) {
            if (ansCount < this.ePaper.maxAnsCount) {
                // can do
                this.startBtn.setVisibility(View.VISIBLE);
            }
            else {
                // done
                this.startBtn.setVisibility(View.INVISIBLE);
            }
        }
        else {
            // ans count is not limit
            this.startBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes to a view field, so it is only usable after onCreateView has run.
     */
    public void updateEPaperExCount(int exCount) {
        this.countTextView.setText("共 " + exCount + " 题");
    }

    /**
     * The answer-state button is shown only once there is at least one attempt to review.
     */
    public void updateEPaperAnsCount(int ansCount) {
        if (ansCount > 0) {
            this.ansCountTextView.setText("你已经做过 " + ansCount + "次");
            this.ansStateBtn.setVisibility(View.VISIBLE);
        }
        else {
            this.ansCountTextView.setText("你还没有做过该试卷");
            this.ansStateBtn.setVisibility(View.INVISIBLE);
        }

        // Rechecks the start button against the new count, because initData only checked it with a
        // count of 0.
        updateStartBtn(ansCount);
    }
}
