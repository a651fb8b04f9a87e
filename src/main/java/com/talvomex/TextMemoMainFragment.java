/*
 * Container screen that hosts a TextMemoFragment under the tag text_memo_list and forwards that
 * fragment's back-button click to a listener set by the host.
 */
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

        // Reuses a list fragment already registered under the tag, for example when this view is
        // recreated, and adds a new one only when none exists, so the container never holds two.
        // The back listener is set again each time, so it forwards to this instance.
        Fragment existing = getFragmentManager().findFragmentByTag("text_memo_list");
        TextMemoFragment memoFragment = existing instanceof TextMemoFragment
                ? (TextMemoFragment) existing : new TextMemoFragment();
        memoFragment.setTextMemoClickListener(new TextMemoFragment.OnTextMemoClickListener() {
            @Override
            public void onBackBtnClick() {

                if (listener != null) {
                    listener.onBackBtnClick();
                }
            }
        });

        if (memoFragment != existing) {
            getFragmentManager().beginTransaction().add(R.id.text_memo_main_layout, memoFragment, "text_memo_list").commit();
        }

        return rootView;
    }

    /**
     * The listener is read only when back is clicked, so it may be set after the view is created;
     * if left null, the click is dropped.
     */
    public void setTextMemoMainClickListener(OnTextMemoMainClickListener listener) {
        this.listener = listener;
    }

    public interface OnTextMemoMainClickListener {

        void onBackBtnClick();
    }
}
