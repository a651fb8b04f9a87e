/*
 * Hosts the app's entry screen: it first opens PrivacyActivity for a result, shows a sign-in
 * fragment in main_container, and after sign-in swaps in a module menu whose choices open other
 * activities. The privacy result decides the next step: acceptance leads to a runtime permission
 * request through KMPermission, and cancellation exits the process. A successful sign-in loads the
 * grade and subject list into DataContainer, sets the selected grade and opens a new IAEngine
 * connection, which onDestroy closes. A local broadcast receiver, registered in onCreate and
 * removed in onDestroy, opens the classroom activity whenever a Notify_GotoClass broadcast
 * arrives.
 */
package com.zc.szoomclass;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.talnodex.ReadingMainActivity;
import com.zc.kmkit.util.KMPermission;
import com.zc.sweetdialog.SweetAlertDialog;
import com.zc.szoomclass.DataManager.DataModel.Grade;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.DataManager.Manager.GSSelectedManager;
import com.zc.szoomclass.DataManager.Manager.ZCSharedPreferences;
import com.zc.szoomclass.Network.Engine.Agent.IAEngine;
import com.zc.szoomclass.Network.HTTPMethod.ZCHttpResponseHandler;
import com.zc.szoomclass.Network.HTTPMethod.ZCRestClient;
import com.zc.szoomclass.UI.ApplicationTools.AppToolsIndexActivity;
import com.zc.szoomclass.UI.Course.Room.CRoomActivity;
import com.zc.szoomclass.UI.Course.Root.CourseRootActivity;
import com.zc.szoomclass.UI.Exercise.Root.ExerciseRootActivity;
import com.zc.szoomclass.UI.Main.MainFragment;
import com.zc.szoomclass.UI.SignIn.SignInFragment;

import io.reactivex.annotations.NonNull;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives callbacks from both fragments: didSignInSuccess from SignInFragment and
 * didSelectModuleIndex from MainFragment.
 */
public class MainActivity extends Activity implements View.OnClickListener, SignInFragment.SignInListener, MainFragment.MainModuleListener {

    private FragmentManager manager;
    private SignInFragment signInFragment;
    private MainFragment mainFragment;
    /**
     * Created anew on each sign-in and kept so that the connection can be closed on a later
     * sign-in and in onDestroy.
     */
    private IAEngine iaEngine;
    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy, and the
     * same instance must be passed to both calls.
     */
    BroadcastReceiver broadcastReceiver;
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Shows the terms and privacy screen first; its result arrives in onActivityResult under
        // request code 222, while the setup below runs without waiting for it.
        Intent intent = new Intent(this,PrivacyActivity.class);
        startActivityForResult(intent,222);
        DataContainer.getInstance();// 初始化DataContainer的单例
        init();
        registerBroadcast();
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);

    }



    private void init(){
        // The manager must be stored before showSignInFragment runs, because that method begins
        // its transaction on it.
        manager = getFragmentManager();
        showSignInFragment();

    }

    /**
     * Fires two requests scoped to the school gid, and neither waits for the other.
     */
    private void loadBaseInfoData(){
        // 加载年级和学科列表
        loadGradeAndSubjects();
        // 加载当前的学年和学期
        loadCurXnSemester();
    }


    private void loadCurXnSemester(){
        RequestParams params = new RequestParams();
        params.add("school_gid",DataContainer.schoolGid());
        // Asks for the current school year and semester of the school given by
        // DataContainer.schoolGid().
        ZCRestClient.zcGet("xnsemester/current", params, new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement element, Gson gson) {

            }

            @Override
            public void onFailed(int statusCode, int errorCode, String description) {

            }
        });

    }

    private void loadGradeAndSubjects(){
        RequestParams params = new RequestParams();
        params.add("school_gid",DataContainer.schoolGid());
        ZCRestClient.zcGet("GradeSubject/List", params, new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement element, Gson gson) {
                // Gson needs the full generic type here; with a raw List the elements would not be
                // built as Grade objects.
                Type type = new TypeToken<List<Grade>>(){}.getType();
                List<Grade> rlt = gson.fromJson(element,type);
                // Stores the parsed list in the DataContainer singleton.
                DataContainer.getInstance().setGradeSubjectList(rlt);
            }

            @Override
            public void onFailed(int statusCode, int errorCode, String description) {

            }
        });
    }
    private void registerBroadcast(){
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A fresh explicit intent replaces the received one, so no extras from the
                // broadcast are passed on to CRoomActivity.
                intent = new Intent();
                intent.setClass(MainActivity.this,CRoomActivity.class);
                startActivity(intent);
            }
        };


        // Only broadcasts sent through LocalBroadcastManager in this process with the action
        // Notify_GotoClass reach this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,new IntentFilter("Notify_GotoClass"));
    }

    private void unRegisterBroadcast(){
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    private SharedPreferences getZCPreference(){
        ZCSharedPreferences zc = ZCSharedPreferences.getInstance();
        return zc.preferences;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Reuses one SignInFragment instance across calls; replace removes whatever fragment, such as
     * MainFragment, currently fills main_container.
     */
    private void showSignInFragment(){
        FragmentTransaction transaction = manager.beginTransaction();
        if (signInFragment == null){
            signInFragment = new SignInFragment();
        }
        transaction.replace(R.id.main_container,signInFragment).commit();
    }

    @Override
    public void didSignInSuccess() {
        // The menu fragment is created once and reused if sign-in succeeds again.
        if (mainFragment == null) {
            mainFragment = new MainFragment();
        }
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.main_container,mainFragment);
        transaction.commit();
        // Reads the grade of the signed-in account, so DataContainer.sAccount must already be set
        // when this callback runs.
        GSSelectedManager.getInstance().selectedGrade = DataContainer.getInstance().sAccount.grade;
        loadBaseInfoData();
        // A new sign-in closes the previous connection before opening its own.
        if (iaEngine != null) {
            iaEngine.disconnectServer();
        }
        iaEngine = new IAEngine();
        iaEngine.connectServer();
    }

    @Override
    public void didSelectModuleIndex(int index) {
        Intent intent;
        // The index comes from MainFragment: values 0 to 3 each open a module, and any other value
        // does nothing.
        switch (index){
            case 0://选择课程模块
                intent = new Intent();
                intent.setClass(this,CourseRootActivity.class);
                startActivity(intent);
                break;
            case 1:// 选择测验模块
                intent = new Intent();
                intent.setClass(this,ExerciseRootActivity.class);
                startActivity(intent);
                break;
            case 2://选择教学工具
                intent = new Intent();
                intent.setClass(this,AppToolsIndexActivity.class);
                // These extras read sAccount and its school, so this case relies on a signed-in
                // account; the base URL is passed as a fixed string.
                intent.putExtra("user_gid",DataContainer.getInstance().sAccount.gid);
                intent.putExtra("school_gid",DataContainer.getInstance().sAccount.school.gid);
                intent.putExtra("base_url", "http://api.classroom.example");
                startActivity(intent);
                break;
            // Opens the reading module with no extras.
            case 3:
                intent = new Intent();
                intent.setClass(this, ReadingMainActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled here; any other code ends after the superclass call.
        if (requestCode == 1){
            // Works on the instance held in the static field KMPermission.requestPermission;
            // checkPermission runs before the size test reads per.permission.
            KMPermission per = KMPermission.requestPermission;
            per.checkPermission();
            if (per.permission.size() > 0){
                // 弹出弹窗，进入设置界面
                per.showDialog();
                // The listener captures per and closes the dialog before it calls
                // getAppDetailSettingIntent.
                per.sweetDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        per.sweetDialog.dismiss();
                        per.getAppDetailSettingIntent();
                    }
                });
            }
        }
    }
    /**
     * Parallel lists filled in onActivityResult: the label at each index describes the permission
     * at the same index, for example index 2 pairs RECORD_AUDIO with its label.
     */
    ArrayList<String> permissionName;
    ArrayList<String> permission;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 under request code 1 puts the sign-in fragment back into main_container.
        if (requestCode == 1 && resultCode == 1){
            // 继续显示登录视图
            showSignInFragment();
        }
        if (requestCode == 222 && resultCode == RESULT_OK){
            // 用户同意服务条款和隐私协议，向用户请求权限
            if (Build.VERSION.SDK_INT >= 23){
                // New lists are built on each acceptance, so repeated results do not append
                // duplicate entries.
                permission = new ArrayList<>();
                permissionName = new ArrayList<>();
                permission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permission.add(Manifest.permission.RECORD_AUDIO);
                permission.add(Manifest.permission.CAMERA);
                permissionName.add("访问数据");
                permissionName.add("存储数据");
                permissionName.add("录音");
                permissionName.add("相机");
                KMPermission per = KMPermission.getInstance(permissionName, permission);
                per.requestPermission(this);
            }

        }
        // Declining, or leaving PrivacyActivity with the back button, which also yields
        // RESULT_CANCELED by default, ends the whole process with status 0.
        if (requestCode == 222 && resultCode == RESULT_CANCELED){
            System.exit(0);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver before super.onDestroy; the engine is closed only if a sign-in
        // created one.
        unRegisterBroadcast();
        if (iaEngine != null) {
            iaEngine.disconnectServer();
        }
        super.onDestroy();
    }
}
