/*
 * Shows an exam paper's name and opens the paper in ExamPaperActivity. setExamPaper stores the
 * paper, and updateExamPaperView writes its name into the prompt only when both the view and the
 * paper exist. onCreateView calls updateExamPaperView too, so the calls may come in either order.
 * The icon and button text are fixed.
 */
package com.zc.szoomclass.UI.ResPlayer;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zc.szoomclass.DataManager.DataModel.ExamPaper;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Exercise.ExamPaperActivity;

/**
 * 试卷的播放器界面：展示试卷名称，打开按钮跳转到试卷答题（ExamPaperActivity）
 */
public class ExercisePlayerFragment extends Fragment {

    private ImageView typeImageView;
    private TextView promptTextView;
    private Button openBtn;
    private ExamPaper examPaper;

    public ExercisePlayerFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the office player layout, as VotePlayerFragment does.
        View view = inflater.inflate(R.layout.fragment_player_office, container, false);
        typeImageView = (ImageView) view.findViewById(R.id.office_player_type_imageview);
        promptTextView = (TextView) view.findViewById(R.id.office_player_prompt_textview);
        openBtn = (Button) view.findViewById(R.id.office_player_open_btn);

        // Only the prompt depends on the paper; the icon and button text are the same for every
        // paper.
        typeImageView.setImageResource(R.mipmap.module_exercise);
        openBtn.setText("打开试卷");
        // Fills the prompt for a paper stored before the view existed.
        updateExamPaperView();

        openBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The paper is read at tap time, so the activity gets whatever setExamPaper stored
                // last.
                if (getActivity() != null && examPaper != null) {
                    Intent intent = new Intent();
                    intent.putExtra("exam_paper", examPaper);
                    intent.setClass(getActivity(), ExamPaperActivity.class);
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    /**
     * Can be called before or after onCreateView.
     */
    public void setExamPaper(ExamPaper paper) {
        // A null paper is stored, but the prompt keeps its earlier text because
        // updateExamPaperView then skips.
        examPaper = paper;
        updateExamPaperView();
    }

    private void updateExamPaperView() {
        if (promptTextView != null && examPaper != null) {
            // Example: a paper named 期中 shows as "试卷：期中".
            promptTextView.setText("试卷：" + examPaper.name);
        }
    }
}
