/*
 * Shows four answer choices (typed text, gallery photo, camera photo and audio recording) as
 * buttons, and passes each click to the matching method of OnExEssayAnsOptionClickListener. While
 * no listener is set, clicks do nothing.
 */
package com.zc.szoomclass.UI.Exercise.Essay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zc.szoomclass.R;

public class ExEssayAnsOptionView extends LinearLayout {

    public interface OnExEssayAnsOptionClickListener {
        void onTextBtnClick();
        void onPhotoBtnClick();
        void onCameraBtnClick();
        void onRecAudioClick();
    }

    private OnExEssayAnsOptionClickListener listener;
    private Button textBtn;
    private Button photoBtn;
    private Button cameraBtn;
    private Button recAudioBtn;

    public ExEssayAnsOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.listener = null;
        // The layout is inflated with this view as its root, so the buttons become children and
        // the findViewById calls below can find them. Those calls must come before initData wires
        // the buttons.
        LayoutInflater.from(context).inflate(R.layout.ex_essay_ans_option_view,this);
        this.textBtn = findViewById(R.id.ex_essay_ans_option_text);
        this.photoBtn = findViewById(R.id.ex_essay_ans_option_photo);
        this.cameraBtn = findViewById(R.id.ex_essay_ans_option_camera);
        this.recAudioBtn = findViewById(R.id.ex_essay_ans_option_rec_audio);
        initData();
    }

    private void initData(){
        this.textBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onTextBtnClick();
            }
        });

        this.photoBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onPhotoBtnClick();
            }
        });

        this.cameraBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCameraBtnClick();
            }
        });

        this.recAudioBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onRecAudioClick();
            }
        });
    }

    /**
     * Replaces any earlier listener. Passing null makes every button click a no-op.
     */
    public void setOnExEssayAnsOptionClickListener(OnExEssayAnsOptionClickListener listener) {
        this.listener = listener;
    }
}
