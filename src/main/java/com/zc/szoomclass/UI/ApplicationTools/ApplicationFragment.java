package com.zc.szoomclass.UI.ApplicationTools;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zc.szoomclass.R;

//应用
/**
 * The applications tab of AppToolsIndexActivity. No application is offered yet, so it shows
 * only that the list is empty.
 */
public class ApplicationFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_application, container, false);
    }
}
