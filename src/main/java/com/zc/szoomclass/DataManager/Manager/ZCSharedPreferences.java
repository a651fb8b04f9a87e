/*
 * Opens the preferences file UserDefault_ZC in private mode once, through the application context,
 * when the single instance is created, and exposes it for DataContainer to read and write.
 */
package com.zc.szoomclass.DataManager.Manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.ZCApplication;

/**
 * ZC Preferences
 */
public class ZCSharedPreferences {

    private static ZCSharedPreferences ourInstance = new ZCSharedPreferences();

    public static ZCSharedPreferences getInstance() {
        return ourInstance;
    }

    public SharedPreferences preferences;
    private ZCSharedPreferences() {
        if (preferences == null) {
            preferences = ZCApplication.getContext().getSharedPreferences("UserDefault_ZC", Context.MODE_PRIVATE);
        }
    }
}
