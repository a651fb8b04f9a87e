/*
 * Tests the settings screens under Robolectric, each from a reset app state. Robolectric records
 * started activities instead of launching them, so each screen after the first is built from the
 * intent that was recorded for it. Each test clicks rows or buttons and then checks preferences,
 * files, alert titles or row texts. The two private helpers read and click rows of an
 * ExpandableListView by group and child index.
 */
package com.zc.szoomclass.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zc.szoomclass.DataManager.Manager.FileFolderManager;
import com.zc.szoomclass.DataManager.Manager.ZCSharedPreferences;
import com.zc.szoomclass.MainActivity;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Setting.ContactUsActivity;
import com.zc.szoomclass.UI.Setting.MainSettingActivity;
import com.zc.szoomclass.UI.Setting.SignSettingsActivity;
import com.zc.szoomclass.testsupport.TestSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** Sign-in settings, clearing the cache, contact us, signing out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Shell.freshState resets the server, clears preferences, reloads the address cache and drops
     * the account, so no test starts signed in or with verify info left over from another test.
     */
    @Before
    public void setUp() {
        Shell.freshState();
    }

    /**
     * Builds the child row fresh from the adapter with no convertView, so it reads what the
     * adapter would show now; for example, group 1, child 3 is the inner-address row of the sign
     * settings list.
     */
    private static String rowValue(Activity activity, int listId, int group, int child) {
        ExpandableListView list = activity.findViewById(listId);
        return ((TextView) list.getExpandableListAdapter().getChildView(group, child, false, null, list)
                .findViewById(R.id.settings_item_value)).getText().toString();
    }

    /**
     * Clicks a row of group 0 only: the packed child position is turned into the flat position the
     * click needs, with no view and id 0.
     */
    private static void clickRow(Activity activity, int listId, int child) {
        ExpandableListView list = activity.findViewById(listId);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child)), 0);
    }

    /**
     * Works only from the sign-in screen, whose settings button starts SignSettingsActivity.
     */
    private static SignSettingsActivity openSignSettings(MainActivity main) {
        main.findViewById(R.id.setting_btn).performClick();
        return Robolectric.buildActivity(SignSettingsActivity.class, TestSession.nextStarted(main, SignSettingsActivity.class)).setup().get();
    }

    @Test
    public void signSettingsShowVerifyInfoAndClearIt() {
        Shell.signedInMain("stu01", "123456");
        SignSettingsActivity settings = openSignSettings(Shell.launchMain());
        // Signing in saved verify info, and the second group is filled from it: child 1 holds the
        // school name and child 3 the inner address.
        assertEquals("示范实验中学", rowValue(settings, R.id.sign_settings_list, 1, 1));
        assertEquals("http://api.school-inner.example", rowValue(settings, R.id.sign_settings_list, 1, 3));

        // Clearing removes both verify keys, shows the success alert and refreshes the list, so
        // row (1,1) falls back to its placeholder.
        settings.findViewById(R.id.sign_settings_clear_btn).performClick();
        SharedPreferences prefs = ZCSharedPreferences.getInstance().preferences;
        assertNull(prefs.getString("UserDefault_LastAccountVerifyInfo", null));
        assertNull(prefs.getString("UserDefault_LastAccountVerifyDate", null));
        assertEquals("清除验证信息成功", Shell.latestAlertTitle());
        assertEquals("无", rowValue(settings, R.id.sign_settings_list, 1, 1));
    }

    @Test
    public void clearCacheKeepsTheDocFolder() throws Exception {
        MainActivity main = Shell.signedInMain("stu01", "123456");
        // The 2048 zero bytes go to the caches folder and the 16 go to the doc folder, so only the
        // cache total should drop to zero.
        File cached = new File(FileFolderManager.cachesFolderPath(main), "lesson.mp4");
        File memo = new File(FileFolderManager.docFolderPath(main), "memo.txt");
        try (FileOutputStream a = new FileOutputStream(cached); FileOutputStream b = new FileOutputStream(memo)) {
            a.write(new byte[2048]);
            b.write(new byte[16]);
        }
        main.findViewById(R.id.main_setting_btn).performClick();
        MainSettingActivity settings = Robolectric.buildActivity(MainSettingActivity.class,
                TestSession.nextStarted(main, MainSettingActivity.class)).setup().get();
        // Row 2 of group 0 shows the cache size, and it must not already read 0B or the last check
        // would prove nothing.
        assertNotEquals("0B", rowValue(settings, R.id.main_setting_list, 0, 2));

        clickRow(settings, R.id.main_setting_list, 2);
        // The clear completes through main-looper work, so the test idles for up to 5000 ms until
        // the success alert appears.
        TestSession.idleUntil(() -> "清除缓存成功".equals(Shell.latestAlertTitle()), 5000);
        assertFalse(cached.exists());
        assertTrue(memo.exists());
        assertEquals("0B", rowValue(settings, R.id.main_setting_list, 0, 2));
    }

    @Test
    public void contactUsShowsTheContactText() {
        // No sign-in is needed, because this screen opens from the sign-in screen and its child
        // row 4 starts ContactUsActivity.
        SignSettingsActivity settings = openSignSettings(Shell.launchMain());
        clickRow(settings, R.id.sign_settings_list, 4);
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class,
                TestSession.nextStarted(settings, ContactUsActivity.class)).setup().get();
        assertTrue(((TextView) contact.findViewById(R.id.contact_us_text_view)).getText().toString().contains("联系电话"));
    }

    @Test
    public void exitReturnsToTheSignInScreen() {
        MainActivity main = Shell.signedInMain("stu01", "123456");
        main.findViewById(R.id.main_setting_btn).performClick();
        // The settings button starts an activity for a result; earlier requests are skipped until
        // MainSettingActivity's request is found.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        while (!request.intent.getComponent().getClassName().equals(MainSettingActivity.class.getName())) {
            request = shadowOf(main).getNextStartedActivityForResult();
        }
        assertEquals(1, request.requestCode);
        MainSettingActivity settings = Robolectric.buildActivity(MainSettingActivity.class, request.intent).setup().get();
        settings.findViewById(R.id.main_setting_exit_btn).performClick();
        assertTrue(settings.isFinishing());
        // Exit finishes settings with result code 1. Robolectric does not route that result to
        // main, so the test feeds it back by hand with the same code.
        assertEquals(1, shadowOf(settings).getResultCode());

        shadowOf(main).receiveResult(request.intent, 1, null);
        // Main then returns to the sign-in screen: the sign-in button appears and the home name
        // view is gone.
        TestSession.idleUntil(() -> main.findViewById(R.id.sign_in_btn) != null, 5000);
        assertNull(main.findViewById(R.id.main_userinfo_name));
    }
}
