/*
 * Shows a one-button bar titled with the current grade and subject. A tap on the button is
 * forwarded to the registered listener, while a tap on the bar itself is only logged.
 */
package com.zc.szoomclass.UI.KCourse;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zc.kmkit.KMButton;
import com.zc.szoomclass.DataManager.DataModel.Grade;
import com.zc.szoomclass.DataManager.DataModel.Subject;
import com.zc.szoomclass.R;

public class GSToolBar extends LinearLayout {

    private Button btn;

    private OnGSCTooBarClickListener listener = null;

    public GSToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.gs_tool_bar, this);
        btn = findViewById(R.id.gsc_tool_bar_btn);
        KMButton.setPressTextColorState(btn, R.color.Black, R.color.colorLightWhiteBlue);
        btn.setOnClickListener(gscBtnHandler);
        // Registering this listener also makes the bar clickable, so taps outside the button are
        // consumed here.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("zoomclasslog", "onClick: gs bar");
            }
        });
    }

    /**
     * Null parts fall back to "全部年级" and "全部学科". For example, a grade named G with a null subject
     * gives "G - 全部学科".
     */
    public void updateBarTitle(Grade grade, Subject subject) {
        StringBuilder builder = new StringBuilder();
        if (grade != null) {
            builder.append(grade.name);
        }
        else {
            builder.append("全部年级");
        }
        if (subject != null) {
            builder.append(" - " + subject.name);
        }
        else {
            builder.append(" - 全部学科");
        }
        btn.setText(builder.toString());
    }

    /**
     * Does nothing when no listener is set.
     */
    OnClickListener gscBtnHandler = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onGSCBarClick();
            }
        }
    };



    public void setOnGSCTooBarClickListener(OnGSCTooBarClickListener listener) {
        this.listener = listener;
    }

    public interface OnGSCTooBarClickListener {
        void onGSCBarClick();
    }
}
