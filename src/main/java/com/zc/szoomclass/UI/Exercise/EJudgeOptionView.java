/*
 * Two-button true/false picker for judgement exercises. The content comes from a layout inflated
 * into this LinearLayout, and the buttons are labelled in code. A tap highlights the tapped
 * button, greys the other, and then tells the listener true or false. The same highlighting can be
 * set from outside with an int state, either to restore a saved answer or to show the correct one.
 */
package com.zc.szoomclass.UI.Exercise;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zc.szoomclass.R;

public class EJudgeOptionView extends LinearLayout {

    /**
     * Called after the buttons have been repainted for the tap.
     */
    public interface JudgeOptionSelectListener {
        // isRight: true/right, false/wrong
        public void didSelectedJudgeOption(boolean isRight);
    }

    private Button rightBtn, wrongBtn;

    private JudgeOptionSelectListener listener;

    public EJudgeOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflates straight into this view, so the buttons below are found among its own children.
        LayoutInflater.from(context).inflate(R.layout.e_judge_option_view, this);

        this.rightBtn = (Button)findViewById(R.id.e_judge_option_right_btn);
        this.wrongBtn = (Button)findViewById(R.id.e_judge_option_wrong_btn);

        initData();
    }

    private void initData() {
        initBtnAction();

        this.rightBtn.setText("正确");
        this.wrongBtn.setText("错误");
    }

    private void initBtnAction() {
        // Taps are never blocked, so the buttons stay selectable even while an answer is being
        // shown.
        this.rightBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                updateJudgeOptionBtnState(1);

                if (listener != null) {
                    listener.didSelectedJudgeOption(true);
                }
            }
        });

        this.wrongBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                updateJudgeOptionBtnState(0);

                if (listener != null) {
                    listener.didSelectedJudgeOption(false);
                }
            }
        });
    }

    /**
     * Values other than 1 and 0, such as -1, clear both buttons to the unselected look.
     */
    private void updateJudgeOptionBtnState(int rightState) {
        // rightState: 1:sec right: 0:sec wrong else normal
        if (rightState == 1) {
            this.rightBtn.setBackgroundResource(R.drawable.e_judge_option_select_bg);
            this.rightBtn.setTextColor(getResources().getColor(R.color.White));

            this.wrongBtn.setBackgroundResource(R.drawable.e_judge_option_bg);
            this.wrongBtn.setTextColor(getResources().getColor(R.color.Black));
        } else if (rightState == 0) {
            this.rightBtn.setBackgroundResource(R.drawable.e_judge_option_bg);
            this.rightBtn.setTextColor(getResources().getColor(R.color.Black));

            this.wrongBtn.setBackgroundResource(R.drawable.e_judge_option_select_bg);
            this.wrongBtn.setTextColor(getResources().getColor(R.color.White));
        } else {
            this.rightBtn.setBackgroundResource(R.drawable.e_judge_option_bg);
            this.rightBtn.setTextColor(getResources().getColor(R.color.Black));

            this.wrongBtn.setBackgroundResource(R.drawable.e_judge_option_bg);
            this.wrongBtn.setTextColor(getResources().getColor(R.color.Black));
        }
    }

    /**
     * Uses the same 1/0/other codes as the button taps, without notifying the listener.
     */
    public void updateSelectJudgeOption(int rightState) {
        updateJudgeOptionBtnState(rightState);
    }

    /**
     * Showing the answer only highlights a button, so the display looks the same as a user
     * selection.
     */
    public void showAns(int isRight) {
        updateSelectJudgeOption(isRight);
    }

    public void setJudgeOptionSelectListener(JudgeOptionSelectListener listener) {
        this.listener = listener;
    }
}
