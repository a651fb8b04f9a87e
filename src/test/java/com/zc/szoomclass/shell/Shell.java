package com.zc.szoomclass.shell;


import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.DataManager.Manager.ZCSharedPreferences;
import com.zc.szoomclass.MainActivity;
import com.zc.szoomclass.R;
import com.zc.szoomclass.testsupport.TestSession;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the shell tests: a fresh app state, signing in as a user does, started intents. */
final class Shell {
    private Shell() {
    }

    /** Server stand-in reset from its seed; the app's saved preferences and address cache emptied. */
    static void freshState() {
        TestSession.startServer();
        ZCSharedPreferences.getInstance().preferences.edit().clear().commit();
        DataContainer.getInstance().loadZCAddress();
        DataContainer.getInstance().sAccount = null;
    }

    static MainActivity launchMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSession.idleUntil(() -> main.findViewById(R.id.sign_in_btn) != null, 5000);
        return main;
    }

    /** Types the account into the sign-in screen and taps the button. */
    static void typeAndSignIn(Activity main, String user, String password) {
        ((EditText) main.findViewById(R.id.username_edit_text)).setText(user);
        ((EditText) main.findViewById(R.id.pwd_edit_text)).setText(password);
        main.findViewById(R.id.sign_in_btn).performClick();
    }

    /** Launches MainActivity and signs in through its screen until the home screen shows. */
    static MainActivity signedInMain(String user, String password) {
        MainActivity main = launchMain();
        typeAndSignIn(main, user, password);
        TestSession.idleUntil(() -> main.findViewById(R.id.main_userinfo_name) != null, 10000);
        return main;
    }


    /** Title of the latest SweetAlert dialog, or null while none is shown. */
    static String latestAlertTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof cn.pedant.SweetAlert.SweetAlertDialog
                ? ((cn.pedant.SweetAlert.SweetAlertDialog) dialog).getTitleText() : null;
    }
}
