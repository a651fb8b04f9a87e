/*
 * Requests the Android runtime permissions that are not yet granted. getInstance keeps one shared
 * instance and copies the caller's name and permission lists into static lists. requestPermission
 * stores the context, runs checkPermission to filter those lists down to the ungranted pairs in
 * the instance lists, and passes the remaining permissions as a String array to
 * ActivityCompat.requestPermissions. setString and showDialog build a warning dialog text from the
 * filtered names, and getAppDetailSettingIntent opens the app's system settings page.
 * checkPermission, showDialog and getAppDetailSettingIntent use the context (and showDialog the
 * dialog) set by an earlier requestPermission call.
 */
package com.zc.kmkit.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zc.sweetdialog.SweetAlertDialog;

import java.util.ArrayList;

/**
 * 封装动态权限控制(android 6.0 以上版本执行)
 */
public class KMPermission {

    public static KMPermission requestPermission;
    /**
     * Index i of permissionName1 is the display name for index i of permission1; checkPermission
     * relies on that pairing.
     */
    public static ArrayList permissionName1 = new ArrayList();
    public static ArrayList permission1 = new ArrayList();
    /**
     * Shared buffer reused by setString; it is created in getInstance, so getInstance has to run
     * before setString.
     */
    public static StringBuilder str = null;
    public Context context;
    public SweetAlertDialog sweetDialog;

    public final int LENGTH = 15;

    //最终请求的权限名称数组
    public ArrayList permissionName = new ArrayList();

    //最终请求的权限数组
    public ArrayList permission = new ArrayList();

    public KMPermission() {
    }

    /**
     * Each call replaces the static lists with copies of the given lists, so the shared instance
     * works on the latest input: passing two names and two permissions after an earlier call with
     * five leaves exactly two in each.
     */
    public static KMPermission getInstance(ArrayList<String> permissionName, ArrayList<String> permission) {
        if (requestPermission == null) {
            requestPermission = new KMPermission();
        }

        if (str == null) {
            str = new StringBuilder();
        }

        permissionName1.clear();
        permission1.clear();

        permissionName1.addAll(permissionName);
        permission1.addAll(permission);

        return requestPermission;
    }

    public void requestPermission(Context context) {
        this.context = context;
        // A new dialog is built per request so it belongs to the current context.
        sweetDialog = new SweetAlertDialog(this.context, SweetAlertDialog.WARNING_TYPE);
        //core code 封装权限请求环节
        checkPermission();

        // The list is empty when every permission is already granted or the API level is below 23,
        // so there is nothing to request.
        if (permission.size() == 0) {
            return;
        }

        String[] p = setToString(setToObject());

        try {
            // The context must be an Activity; another context fails the cast and is only logged.
            // The result comes back in the Activity's permission callback tagged with requestCode.
            ActivityCompat.requestPermissions((Activity) this.context, p, requestCode);
        } catch (Exception e) {
            Log.e("permissionError", "permissionError");
            e.printStackTrace();
        }
    }

    public String[] setToString(Object[] arrayObj) {
        String[] arrayStr = new String[arrayObj.length];

        if (arrayObj != null) {
            for (int i = 0; i < arrayObj.length; i++) {
                arrayStr[i] = String.valueOf(arrayObj[i]);
            }
        }

        return arrayStr;
    }

    public Object[] setToObject() {
        Object[] obj = new Object[permission.size()];
        permission.toArray(obj);
        return obj;
    }

    public void checkPermission() {
        permission.clear();
        permissionName.clear();

        // Below API 23 permissions are granted at install time, so both result lists stay empty.
        if (Build.VERSION.SDK_INT < 23) {
            return;
        } else {
            for (int i = 0; i < permission1.size(); i++) {
                // Only denied entries are kept, and the name at the same index is copied too, so
                // the two result lists stay aligned.
                if (ContextCompat.checkSelfPermission(context, String.valueOf(permission1.get(i))) != PackageManager.PERMISSION_GRANTED) {
                    permission.add(permission1.get(i));
                    permissionName.add(permissionName1.get(i));
                }
            }
        }
    }

    public StringBuilder setString() {
        // Clears the shared buffer so names from an earlier dialog do not pile up.
        str.delete(0, str.length());

        if (permissionName.size() == 0) {
            return str;
        }

        // Names are joined with no separator, e.g. "Camera" and "Storage" give "CameraStorage".
        for (Object pName : permissionName) {
            if (pName != null) {
                str.append(pName);
            }
        }

        return str;
    }

    public void showDialog() {
        setString();

        sweetDialog.setTitleText("授予权限");

        String text = "使用软件的功能操作需要您授予" + str.toString() + "的权限,是否授权？";

        sweetDialog.setContentText(text);

        // The dialog is not shown on an Activity that is already finishing.
        if (!((Activity) context).isFinishing()) {
            sweetDialog.show();
        }
    }

    /**
     * 提供跳转到uri指定页面的方法
     */
    public void getAppDetailSettingIntent() {
        Intent localIntent = new Intent();
        // NEW_TASK lets this start even when the stored context is not an Activity.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 9 the standard app-details settings action with a package URI is used; older
        // versions address the settings app's InstalledAppDetails screen and pass the package name
        // as an extra.
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(localIntent);
    }

    /**
     * Sent with requestPermissions so the caller can match the permission result to this request.
     */
    public int requestCode = 1;
}
