/*
 * A bar with a single button: taps are passed to an optional listener, and the owner can change
 * the button's title.
 */
package com.zc.szoomclass.UI.KCourse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zc.kmkit.KMButton;
import com.zc.szoomclass.R;

public class KCGSToolBar extends LinearLayout
{
    public interface OnGSTooBarClickListener
    {
        void onGSBarClick();
    }

    private Button btn;
    /**
     * While null, taps on the button are ignored.
     */
    private OnGSTooBarClickListener listener = null;

    public KCGSToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.kcgs_tool_bar, this);

        btn = (Button)findViewById(R.id.kcgs_tool_bar_btn);

        //设置按钮相应点击颜色
        KMButton.setPressTextColorState(btn, R.color.Black, R.color.colorLightWhiteBlue);

        btn.setOnClickListener(gsBtnHandler);
    }

    View.OnClickListener gsBtnHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(listener != null) {
                listener.onGSBarClick();
            }
        }
    };

    /**
     * Used by the owner to show a summary of the current choice on the bar.
     */
    public void updateGSBtnTitle(String title) {
        btn.setText(title);
    }

    public void setOnGSTooBarClickListener(OnGSTooBarClickListener listener) {
        this.listener = listener;
    }

}
