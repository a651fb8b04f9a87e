package com.zc.szoomclass.shell;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.zc.szoomclass.DataManager.DataModel.Student;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Main.PersonalProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScratchProbeTest {
    @Test
    public void probe() {
        Student s = new Gson().fromJson("{\"gid\":\"stu-0001\",\"real_name\":\"张\",\"school\":{\"gid\":\"sch-0001\",\"name\":\"x\"}}", Student.class);
        DataContainer.getInstance().sAccount = s;
        com.zc.szoomclass.Network.HTTPMethod.ZCRestClient.BaseUrl = "http://api.school.example";
        PersonalProfileActivity p = Robolectric.buildActivity(PersonalProfileActivity.class, new Intent().putExtra("studentInfo", s)).setup().get();
        p.findViewById(R.id.profile_picture_view).performClick();
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        System.out.println("PROBE popup showing=" + (w != null && w.isShowing()));
    }
}
