/*
 * Shows a text box with cancel and save buttons for entering a memo, and hands non-empty text to a
 * listener set by the host. Both buttons end the same way: they hide the keyboard and remove this
 * fragment from its manager, so one instance serves a single entry.
 */
package com.talvomex;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zc.kmkit.keyboard.KMKeyboardUtil;
import com.zc.kmkit.util.KMString;
import com.zc.szoomclass.R;

public class TextMemoInputFragment extends Fragment {

    private Button cancelBtn;
    private Button saveBtn;
    private EditText contentEditText;

    private OnMemoInputClickListener listener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_text_memo_input, container, false);

        //取消按钮
        cancelBtn = rootView.findViewById(R.id.text_memo_input_cancel_btn);

        //保存按钮
        saveBtn = rootView.findViewById(R.id.text_memo_input_done_btn);

        //文本内容
        contentEditText = rootView.findViewById(R.id.text_memo_input_edit);

        // The listeners are wired only after all three views are found, because initData uses each
        // of them.
        initData();

        return rootView;
    }

    private void initData() {
        //点击取消
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏键盘
                KMKeyboardUtil.hideKeyboard(contentEditText);

                //移除当前Fragment
                getFragmentManager().beginTransaction().remove(TextMemoInputFragment.this).commit();
            }
        });

        //点击保存
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //当前输入的文本
                String inputText = contentEditText.getText().toString();

                // Empty text or a missing listener skips the callback, but the fragment is still
                // hidden and removed below.
                if (!KMString.isNullOrEmpty(inputText) && listener != null) {
                    listener.onSaveBtnClick(inputText);
                }

                //隐藏键盘
                KMKeyboardUtil.hideKeyboard(contentEditText);

                //移除当前Fragment
                getFragmentManager().beginTransaction().remove(TextMemoInputFragment.this).commit();
            }
        });
    }

    /**
     * The listener is read only when save is clicked, so it can be set before or after the view
     * exists. Passing null turns the callback off.
     */
    public void setMemoInputClickListener(OnMemoInputClickListener listener) {
        this.listener = listener;
    }

    public interface OnMemoInputClickListener {
        void onSaveBtnClick(String inputText);
    }
}
