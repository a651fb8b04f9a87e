package com.zc.szoomclass.UI.ApplicationTools;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zc.screenrecord.ScreenRecordIndexActivity;
import com.zc.szoomclass.R;

//教学工具
/**
 * The tools tab of AppToolsIndexActivity. Its one tool is the screen recorder: a tap opens
 * ScreenRecordIndexActivity with the user, school and base URL in the "userMsg" bundle it reads.
 */
public class ToolsFragment extends Fragment {

    public static ToolsFragment newInstance(String teacherId, String schoolId, String baseUrl) {
        ToolsFragment fragment = new ToolsFragment();
        Bundle args = new Bundle();
        args.putString("user_gid", teacherId);
        args.putString("school_gid", schoolId);
        args.putString("base_url", baseUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tools, container, false);
        view.findViewById(R.id.tools_screen_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arguments bundle holds exactly the user_gid, school_gid and base_url keys.
                Intent intent = new Intent(getActivity(), ScreenRecordIndexActivity.class);
                intent.putExtra("userMsg", new Bundle(getArguments()));
                startActivity(intent);
            }
        });
        return view;
    }
}
