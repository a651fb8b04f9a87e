/*
 * Inflates a panel of eight input buttons and turns a click on any of them into an integer
 * function code for one registered listener. The view itself handles clicks for every button, so
 * onClick tells the buttons apart by reference.
 */
package com.zc.szoomclass.UI.Course.Room;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zc.szoomclass.R;

public class CInputFunctionView extends RelativeLayout implements View.OnClickListener {

    public interface OnInputFunctionClickListener {
        public void onInputFunctionClick(int functionType);
    }

    private ImageButton textBtn;
    private ImageButton audioRecordBtn;
    private ImageButton photosBtn;
    private ImageButton cameraBtn;
    private ImageButton microVideoBtn;
    private ImageButton screenRecordBtn;
    private ImageButton cinputFunctionVideoBtn;
    private ImageButton paintBoardBtn;

    private OnInputFunctionClickListener listener = null;

    public CInputFunctionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout is inflated with this view as its root, so the buttons become its children
        // and the lookups below can find them. init must run after these lookups.
        LayoutInflater.from(context).inflate(R.layout.cinput_function_view, this);
        textBtn = (ImageButton)findViewById(R.id.cinput_function_text);
        audioRecordBtn = (ImageButton)findViewById(R.id.cinput_function_audiorecord);
        photosBtn = (ImageButton)findViewById(R.id.cinput_function_photos);
        cameraBtn = (ImageButton)findViewById(R.id.cinput_function_camera);
        microVideoBtn = (ImageButton)findViewById(R.id.cinput_function_microvideo);
        screenRecordBtn = (ImageButton)findViewById(R.id.cinput_function_screen_record);
        cinputFunctionVideoBtn = (ImageButton)findViewById(R.id.cinput_function_video);
        paintBoardBtn = (ImageButton)findViewById(R.id.cinput_function_paint_board);
        init();
    }

    private void init() {
        textBtn.setOnClickListener(this);
        audioRecordBtn.setOnClickListener(this);
        photosBtn.setOnClickListener(this);
        cameraBtn.setOnClickListener(this);
        microVideoBtn.setOnClickListener(this);
        screenRecordBtn.setOnClickListener(this);
        cinputFunctionVideoBtn.setOnClickListener(this);
        paintBoardBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Codes 11 to 18 follow the button order below. 10 is the code for any view that matches
        // none of the buttons, and it is still forwarded.
        int functionType = 10;
        if(view == textBtn) {
            functionType = 11;
        }
        else if(view == audioRecordBtn) {
            functionType = 12;
        }
        else if(view == photosBtn) {
            functionType = 13;
        }
        else if(view == cameraBtn) {
            functionType = 14;
        }
        else if(view == microVideoBtn) {
            functionType = 15;
        }
        else if(view == screenRecordBtn) {
            functionType = 16;
        }
        else if(view == cinputFunctionVideoBtn) {
            functionType = 17;
        }
        else if(view == paintBoardBtn) {
            functionType = 18;
        }
        // Clicks are dropped when no listener is set. Only one listener is held, and each
        // setInputFunctionClickListener call replaces it.
        if(listener != null) {
            listener.onInputFunctionClick(functionType);
        }
    }

    public void setInputFunctionClickListener(OnInputFunctionClickListener listener) {
        this.listener = listener;
    }
}
