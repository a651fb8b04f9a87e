/*
 * Shows a terms and privacy prompt in a narrowed window and reports the user's choice back to its
 * caller as an activity result. Agreeing stores firstTimeInstall as false in the shared
 * preferences and returns RESULT_OK, while disagreeing returns RESULT_CANCELED. When the stored
 * flag is already false, the activity returns -1 at once, which is the same value as RESULT_OK, so
 * the prompt appears only until the user first agrees.
 */
package com.zc.szoomclass;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.zc.szoomclass.DataManager.Manager.ZCSharedPreferences;

public class PrivacyActivity extends Activity {

    private Button agreeBtn,disagreeBtn;
    private ZCSharedPreferences zcSharedPreferences;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);



        agreeBtn = findViewById(R.id.btn_agree);
        disagreeBtn = findViewById(R.id.btn_disagree);
        // 取出缓存的偏好设置
        zcSharedPreferences = ZCSharedPreferences.getInstance();
        sharedPreferences = zcSharedPreferences.preferences;
        if(sharedPreferences == null){
            return;
        }
        Boolean isFirstTimeInstall = sharedPreferences.getBoolean("firstTimeInstall",true);
        if (isFirstTimeInstall != null){
            if (!isFirstTimeInstall){
                // 说明不是首次安装,关闭弹窗
                setResult(-1);
                PrivacyActivity.this.finish();
            }

        }
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("firstTimeInstall",false);
                // commit writes synchronously, so the flag is stored before the activity finishes.
                editor.commit();
                // 关闭弹窗
                setResult(RESULT_OK);
                PrivacyActivity.this.finish();
            }
        });
        disagreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                PrivacyActivity.this.finish();
            }
        });



    }

    @Override
    protected void onResume() {
        super.onResume();
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        Point point = new Point();
        d.getSize(point);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // The cast truncates: on a 1920x1080 screen this gives a width of 576 and a height of 972.
        p.width = (int) (point.x * 0.3);    //宽度设置为屏幕的0.3
        p.height = (int) (point.y * 0.9);

        getWindow().setAttributes(p);
    }
}
