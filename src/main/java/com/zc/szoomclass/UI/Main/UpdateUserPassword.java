/*
 * Lets the signed-in user change their password. onCreate wires two buttons: close finishes the
 * screen, and submit checks that both fields hold text before calling updatePasswordRequest. That
 * method posts user_gid, old_password and new_password to the server. On success it saves the new
 * password locally and clears both fields. On failure it picks one of two messages from the error
 * number.
 */
package com.zc.szoomclass.UI.Main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.loopj.android.http.RequestParams;
import com.zc.kmkit.KMAlertDialog;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.DataManager.Manager.ZCSharedPreferences;
import com.zc.szoomclass.Network.HTTPMethod.ZCHttpResponseHandler;
import com.zc.szoomclass.Network.HTTPMethod.ZCRestClient;
import com.zc.szoomclass.R;

/**
 * 修改密码: posts the old and new password of the signed-in student to user/updatepassword.
 */
public class UpdateUserPassword extends Activity {

    /**
     * Kept as fields because submit reads them at tap time and the success handler clears them
     * afterwards.
     */
    private EditText oldPwdEditText;
    private EditText newPwdEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; Android throws if a window feature is requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_update_user_password);

        oldPwdEditText = (EditText) findViewById(R.id.old_pwd_edit_text);
        newPwdEditText = (EditText) findViewById(R.id.new_pwd_edit_text);
        Button backBtn = (Button) findViewById(R.id.update_pwd_close_btn);
        Button submitBtn = (Button) findViewById(R.id.update_pwd_submit_btn);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPwd = oldPwdEditText.getText().toString();
                String newPwd = newPwdEditText.getText().toString();
                // Only emptiness is checked, so a password of spaces, or a new password equal to
                // the old one, is still sent.
                if (oldPwd.length() > 0 && newPwd.length() > 0) {
                    updatePasswordRequest(oldPwd, newPwd);
                } else {
                    new KMAlertDialog().showSweetErrorDialog(UpdateUserPassword.this, "请输入原密码和新密码", 1000);
                }
            }
        });
    }

    /**
     * newPwd is final because the anonymous handler reads it later in onSuccess to store it.
     */
    private void updatePasswordRequest(String oldPwd, final String newPwd) {
        RequestParams params = new RequestParams();
        // The account gid is read when the request is built, not when the screen opened.
        params.add("user_gid", DataContainer.accountGid());
        params.add("old_password", oldPwd);
        params.add("new_password", newPwd);
        ZCRestClient.zcPost("user/updatepassword", params, new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement element, Gson gson) {
                // The saved password is what the next sign-in and the avatar refresh send.
                ZCSharedPreferences.getInstance().preferences.edit().putString("UserDefault_UserPassword", newPwd).commit();
                new KMAlertDialog().showSweetSuccessDialog(UpdateUserPassword.this, "修改密码成功", 1000);
                // With both fields cleared, a second tap on submit shows the empty-fields error
                // instead of sending the request again.
                oldPwdEditText.setText("");
                newPwdEditText.setText("");
            }

            @Override
            public void onFailed(int statusCode, int errNo, String errDes) {
                // Only error number 5 gets the wrong-old-password text; every other failure,
                // whatever its status code, gets the network-retry text.
                String strErr = errNo == 5 ? "原密码错误" : "修改密码失败,请检查网络后重试";
                new KMAlertDialog().showSweetErrorDialog(UpdateUserPassword.this, strErr, 1000);
            }
        });
    }
}
