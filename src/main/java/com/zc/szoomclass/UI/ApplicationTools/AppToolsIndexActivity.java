/*
 * Hosts two tab buttons that switch one container between a tools fragment and an application
 * fragment, plus a back image that closes the screen. onCreate reads the teacher, school and base
 * URL extras, wires the clicks and opens the tools tab first. selectTools and selectApp each
 * recolour both buttons, hide whatever curFragment points to, create their own fragment on first
 * use, add it the first time or show it afterwards, and then record it as curFragment. Once added,
 * a fragment stays in the manager, so switching tabs keeps its state instead of rebuilding it.
 */
package com.zc.szoomclass.UI.ApplicationTools;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zc.szoomclass.R;

//应用工具主页
public class AppToolsIndexActivity extends Activity {

    /**
     * Taken from the launching intent's user_gid, school_gid and base_url extras; only the tools
     * fragment receives these three values.
     */
    String teacherId;
    String schoolId;
    String base_url;
    public Button tv_tools;
    public Button tv_application;
    public ImageView iv_back;
    public FragmentManager fragmentManager;
    /**
     * The fragment currently visible in layout_fragment; it is null until the first select call,
     * so the first transaction hides nothing.
     */
    public Fragment curFragment = null;
    public ToolsFragment toolsFragment;
    public ApplicationFragment applicationFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_tools_index);
        tv_tools = (Button) this.findViewById(R.id.tv_tools);
        tv_application = (Button) this.findViewById(R.id.tv_application);
        iv_back = (ImageView) this.findViewById(R.id.iv_back);
        teacherId = this.getIntent().getStringExtra("user_gid");
        schoolId = this.getIntent().getStringExtra("school_gid");
        base_url = this.getIntent().getStringExtra("base_url");
        // Must run after the extras are read, because it builds the tools fragment from teacherId,
        // schoolId and base_url.
        selectTools();
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_tools.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTools();
            }
        });
        tv_application.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectApp();
            }
        });
    }

    public void selectTools() {
        tv_tools.setBackgroundColor(getResources().getColor(R.color.LightBule));
        tv_tools.setTextColor(Color.WHITE);
        tv_application.setBackgroundColor(Color.TRANSPARENT);
        tv_application.setTextColor(getResources().getColor(R.color.LightBlue));
        fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hiding instead of removing keeps the previous tab's fragment and its views alive for a
        // later show.
        if (curFragment != null) {
            transaction.hide(curFragment);
        }
        if (toolsFragment == null) {
            toolsFragment = ToolsFragment.newInstance(teacherId, schoolId, base_url);
        }
        // isAdded separates the first visit, which adds the fragment to the container, from later
        // visits, which only show it again; commitAllowingStateLoss lets the switch go through
        // even after the activity state has been saved.
        if (!toolsFragment.isAdded()) {
            transaction.add(R.id.layout_fragment, toolsFragment).commitAllowingStateLoss();
        } else {
            transaction.show(toolsFragment).commitAllowingStateLoss();
        }
        curFragment = toolsFragment;
    }

    public void selectApp() {
        tv_tools.setBackgroundColor(Color.TRANSPARENT);
        tv_tools.setTextColor(getResources().getColor(R.color.LightBlue));
        tv_application.setBackgroundColor(getResources().getColor(R.color.LightBlue));
        tv_application.setTextColor(Color.WHITE);
        fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (curFragment != null) {
            transaction.hide(curFragment);
        }
        // Unlike the tools fragment, this one is built with no arguments.
        if (applicationFragment == null) {
            applicationFragment = new ApplicationFragment();
        }
        if (!applicationFragment.isAdded()) {
            transaction.add(R.id.layout_fragment, applicationFragment).commitAllowingStateLoss();
        } else {
            transaction.show(applicationFragment).commitAllowingStateLoss();
        }
        curFragment = applicationFragment;
    }
}
