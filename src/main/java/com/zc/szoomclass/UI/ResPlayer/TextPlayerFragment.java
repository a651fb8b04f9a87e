/*
 * Shows a scrollable block of text with buttons that enlarge or shrink the font in steps of 2 sp,
 * clamped to 20–200 sp. Text may be set before or after the view exists, because it is stored in a
 * field and applied in onCreateView.
 */
package com.zc.szoomclass.UI.ResPlayer;

import android.app.Fragment;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zc.kmkit.util.KMDisplayUtil;
import com.zc.szoomclass.R;

/**
 * 显示文字Fragment
 */
public class TextPlayerFragment extends Fragment {

    private TextView contentTextView;
    private ImageButton addSizeBtn;
    private ImageButton minusSizeBtn;

    private String contentText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player_text, container, false);

        //global init
        contentTextView = (TextView)view.findViewById(R.id.text_player_textview);
        addSizeBtn = (ImageButton)view.findViewById(R.id.text_player_add_btn);
        minusSizeBtn = (ImageButton)view.findViewById(R.id.text_player_minus_btn);

        contentTextView.setMovementMethod(ScrollingMovementMethod.getInstance());

        contentTextView.setText(contentText);

        addSizeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current size is read in pixels and converted back to sp before the step. For
                // example, 16 sp becomes 18 sp, and steps stop at 200.
                float curSize = KMDisplayUtil.px2sp(getActivity(), contentTextView.getTextSize()) + 2;
                if (curSize > 200) {
                    curSize = 200;
                }

                contentTextView.setTextSize(curSize);
            }
        });

        minusSizeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shrinking clamps to 20 sp, so text smaller than 20 sp jumps up to 20: 16 gives
                // 14, which is raised to 20.
                float curSize = KMDisplayUtil.px2sp(getActivity(), contentTextView.getTextSize()) - 2;
                if (curSize < 20) {
                    curSize = 20;
                }

                contentTextView.setTextSize(curSize);
            }
        });

        return view;
    }

    public void setContentText(String theText) {
        contentText = theText;

        // Before onCreateView runs, only the field is stored, and onCreateView applies it later.
        if (contentTextView != null) {
            contentTextView.setText(theText);
        }
    }
}
