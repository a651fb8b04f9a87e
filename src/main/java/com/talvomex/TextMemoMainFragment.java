package com.talvomex;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zc.szoomclass.R;

public class TextMemoMainFragment extends Fragment {

    private OnTextMemoMainClickListener listener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_text_memo_main, container, false);

        TextMemoFragment memoFragment = new TextMemoFragment();
        memoFragment.setTextMemoClickListener(new TextMemoFragment.OnTextMemoClickListener() {
            @Override
            public void onBackBtnClick() {

                if (listener != null) {
                    listener.onBackBtnClick();
                }
            }
        });

        getFragmentManager().beginTransaction().add(R.id.text_memo_main_layout, memoFragment).commit();

        return rootView;
    }

    public void setTextMemoMainClickListener(OnTextMemoMainClickListener listener) {
        this.listener = listener;
    }

    public interface OnTextMemoMainClickListener {

        void onBackBtnClick();
    }
}
