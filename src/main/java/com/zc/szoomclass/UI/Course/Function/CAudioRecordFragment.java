/*
 * Wraps the library AudioRecordFragment as a child fragment and relays its back-button click to
 * whatever listener the host sets. stopRecordAndPlay forwards to that inner fragment, so it works
 * only after onCreateView has created it.
 */
package com.zc.szoomclass.UI.Course.Function;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvemex.AudioRecordFragment;
import com.zc.szoomclass.R;

public class CAudioRecordFragment extends Fragment {

    private AudioRecordFragment fragment;

    public interface OnCAudioRecordClickListener
    {
        void onBackBtnClick();
    }

    /**
     * Read when the click happens, not when the inner listener is attached, so it may be set
     * either before or after the view is created.
     */
    private OnCAudioRecordClickListener listener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_c_audio_record, container, false);
        fragment = new AudioRecordFragment();
        fragment.setAudioRecordClickListener(new AudioRecordFragment.OnAudioRecordClickListener() {
            @Override
            public void onBackBtnClick() {
                if(listener != null) {
                    listener.onBackBtnClick();
                }
            }
        });
        getChildFragmentManager().beginTransaction().replace(R.id.c_audio_record_content_layout, fragment).commit();
        return view;
    }

    public void stopRecordAndPlay(){
        fragment.stopRecordAndPlay();
    }

    public void setCAudioRecordClickListener(OnCAudioRecordClickListener l) {listener = l;}
}
