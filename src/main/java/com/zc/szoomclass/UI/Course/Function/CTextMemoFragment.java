/*
 * Hosts the library TextMemoMainFragment inside its own layout and relays the inner back-button
 * click to a listener set by the host.
 */
package com.zc.szoomclass.UI.Course.Function;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvomex.TextMemoMainFragment;
import com.zc.szoomclass.R;

public class CTextMemoFragment extends Fragment {

    private OnCTextMemoClickListener listener;

    public interface OnCTextMemoClickListener
    {
        void onBackBtnClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_c_text_memo, container, false);
        // When the child manager already holds a TextMemoMainFragment in the container, as after
        // recreation, that instance is reused and only its listener is attached again; otherwise a
        // new one is made and added, so the container never gets a second copy.
        Fragment existing = getChildFragmentManager().findFragmentById(R.id.c_text_memo_content_layout);
        TextMemoMainFragment fragment = existing instanceof TextMemoMainFragment
                ? (TextMemoMainFragment) existing : new TextMemoMainFragment();
        fragment.setTextMemoMainClickListener(new TextMemoMainFragment.OnTextMemoMainClickListener() {
            @Override
            public void onBackBtnClick() {
                // The listener is looked up at click time, so while it is null the click is simply
                // dropped.
                if(listener != null) {
                    listener.onBackBtnClick();
                }
            }
        });
        // The inner fragment is not kept in a field; it is found again through the child manager.
        if (existing == null) {
            getChildFragmentManager().beginTransaction().add(R.id.c_text_memo_content_layout, fragment).commit();
        }
        return view;
    }

    public void setCTextMemoClickListener(OnCTextMemoClickListener l){
        listener = l;
    }
}
