/*
 * Tests the first-launch terms screen against the flag it keeps in the app's shared preferences.
 * Each test clears the preferences first, so it starts as a fresh install. Agreeing sets
 * firstTimeInstall to false and returns OK, after which a new launch finishes at once with OK.
 * Disagreeing returns CANCELED and leaves the flag unset.
 */
package com.zc.szoomclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import com.zc.szoomclass.DataManager.Manager.ZCSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The terms window on first launch. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    private SharedPreferences prefs() {
        // The same preferences object the activity writes to, so the test sees its changes.
        return ZCSharedPreferences.getInstance().preferences;
    }

    @Test
    public void agreeStoresTheFlagAndLaterLaunchesFinishAtOnce() {
        prefs().edit().clear().commit();
        ActivityController<PrivacyActivity> first = Robolectric.buildActivity(PrivacyActivity.class).setup();
        assertFalse(first.get().isFinishing());
        first.get().findViewById(R.id.btn_agree).performClick();
        assertTrue(first.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(first.get()).getResultCode());
        // The default of true means a missing key also reads as first launch; false shows the flag
        // was written.
        assertFalse(prefs().getBoolean("firstTimeInstall", true));

        PrivacyActivity later = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        assertTrue(later.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(later).getResultCode());
    }

    @Test
    public void disagreeCancelsAndKeepsTheFirstLaunchFlag() {
        prefs().edit().clear().commit();
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        activity.findViewById(R.id.btn_disagree).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Still true under the default, so nothing set the flag to false.
        assertTrue(prefs().getBoolean("firstTimeInstall", true));
    }
}
