/*
 * Signs a student in from a login form, first deciding whether a fresh account verification is
 * needed. If a verification date saved in preferences is recent enough, it posts the sign-in
 * directly. Otherwise it verifies the credentials, saves the returned addresses and verification
 * record, and probes the inner address to choose the inner or outer host before signing in. A
 * successful sign-in fills the shared DataContainer and CRoomDataManager state, saves the
 * credentials and notifies the host activity through SignInListener. The loading view stays in the
 * fragment's root layout across the chained requests and is removed by whichever final callback
 * runs.
 */
package com.zc.szoomclass.UI.SignIn;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.loopj.android.http.RequestParams;
import com.zc.kmkit.KMAlertDialog;
import com.zc.kmkit.KMLoadingView;
import com.zc.kmkit.keyboard.KMKeyboardUtil;
import com.zc.kmkit.util.KMDate;
import com.zc.kmkit.util.KMString;
import com.zc.szoomclass.DataManager.DataModel.AccountVerify;
import com.zc.szoomclass.DataManager.DataModel.Student;
import com.zc.szoomclass.DataManager.Manager.CRoomDataManager;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.DataManager.Manager.ZCSharedPreferences;
import com.zc.szoomclass.Network.HTTPMethod.ZCHttpResponseHandler;
import com.zc.szoomclass.Network.HTTPMethod.ZCRestClient;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Setting.SignSettingsActivity;

import java.util.Date;

public class SignInFragment extends Fragment
{
    private KMLoadingView loadingView;
    private TextView typeTextView;
    private EditText nameEditText;
    private EditText pwdEditText;
    private Button signInBtn;
    private Button settingBtn;
    private RelativeLayout namePwdLayout;

    /**
     * Host activity callback, set in onAttach and called once sign-in succeeds.
     */
    private SignInListener signInListener;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The host activity must implement SignInListener; otherwise this cast throws
        // ClassCastException during attach.
        signInListener = (SignInListener)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_sign_in, null);
        namePwdLayout = (RelativeLayout) rootView.findViewById(R.id.sign_in_container);
        typeTextView = (TextView) rootView.findViewById(R.id.user_type_text);
        nameEditText = (EditText) rootView.findViewById(R.id.username_edit_text);
        pwdEditText = (EditText) rootView.findViewById(R.id.pwd_edit_text);
        signInBtn = (Button) rootView.findViewById(R.id.sign_in_btn);
        settingBtn = (Button)rootView.findViewById(R.id.setting_btn);
        // One loading view is shared by every request in the chain; signInRequest checks its
        // parent so it is not added twice.
        loadingView = new KMLoadingView(getActivity(), null);

        typeTextView.setText("学生登录");
        // Prefills the credentials saved by the last successful sign-in; an absent key gives null,
        // which leaves the field empty.
        nameEditText.setText(getZCPreference().getString("UserDefault_UserName", null));
        pwdEditText.setText(getZCPreference().getString("UserDefault_UserPassword", null));
        signInBtn.setOnClickListener(signInHandler);
        settingBtn.setOnClickListener(settingHandler);
        // Tapping outside the fields hides the keyboard.
        rootView.setOnClickListener(closeKeyboardHandler);

        KMKeyboardUtil.controlKeyboardLayout(namePwdLayout, signInBtn);

        return rootView;
    }


    View.OnClickListener signInHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            try{
                closeKeyboard();
                String userName = nameEditText.getText().toString();
                String password = pwdEditText.getText().toString();
                // Both fields must be non-empty; otherwise an error dialog asks for a username and
                // password and no request is sent.
                if (userName.length()>0 && password.length()>0)
                {
                    boolean hadVerify = false;
                    // The date saved by saveVerifyInfoAndAddress decides the path. If less than
                    // 2952000 ms have passed since then, hadVerify skips verification and the
                    // inner-address probe and signs in directly. A missing or empty date always
                    // forces verification.
                    String dateString = getZCPreference().getString("UserDefault_LastAccountVerifyDate", null);
                    if (KMString.isNullOrEmpty(dateString) == false)
                    {
                        Date date = KMDate.convertToDate(dateString);
                        Date curDate = new Date();
                        long timeDiff = curDate.getTime() - date.getTime();
                        // For example, a date saved 1000000 ms ago gives a timeDiff of 1000000,
                        // which is under the limit, so hadVerify becomes true. A date in the
                        // future gives a negative difference and also passes.
                        if (timeDiff < 2952000L)
                            hadVerify = true;
                    }

                    if (hadVerify)
                    {
                        signInRequest(userName, password);
                    }
                    else{
                        verifyAccountRequest(userName, password);
                    }
                }
                else{
                    KMAlertDialog alertDialog = new KMAlertDialog();
                    alertDialog.showSweetErrorDialog(getActivity(), "请输入用户名密码", 1000);
                }
            }catch (Exception ex){}

        }
    };

    View.OnClickListener settingHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent();
            intent.setClass(getActivity(), SignSettingsActivity.class);
            // Opens the settings screen, where the saved verification can be viewed or cleared.
            getActivity().startActivity(intent);
        }
    };

    View.OnClickListener closeKeyboardHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeKeyboard();
        }
    };



    /**
     * 登录密码验证
     */
    private void verifyAccountRequest(String username, String password)
    {
        // The fragment's root view must be a RelativeLayout for these casts. After a successful
        // verification, the loading view stays shown through the probe and sign-in that follow.
        loadingView.showInViewGroup(((RelativeLayout)getView()), "正在验证...");

        final String userName = username;
        final String pwd = password;
        RequestParams requestParams = new RequestParams();
        requestParams.add("username", username);
        requestParams.add("password", password);

        // This call passes an explicit base address, whereas the later calls rely on addresses
        // that this response supplies.
        ZCRestClient.zcPost("http://api.verify.example", "account/verify", requestParams, new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement jsonElement, Gson gson)
            {
                AccountVerify accountVerify = gson.fromJson(jsonElement, AccountVerify.class);
                // Addresses must be saved before the probe, which reads zcInnerAddress from
                // DataContainer.
                saveVerifyInfoAndAddress(accountVerify, jsonElement);
                signInCheckAvailableRequest(userName, pwd);
            }
            @Override
            public void onFailed(int statusCode, int errNo, String errDes)
            {
                loadingView.hideInViewGroup((RelativeLayout)getView());
                String strErr = "登录失败,请检查网络后重试";
                // Maps server error numbers to messages: 2 and 3 mean an unknown user, 4 an
                // invalid account and 5 a wrong password. Any other number keeps the generic
                // check-network-and-retry message.
                switch (errNo) {
                    case 2:
                        strErr = "用户名不存在";
                        break;
                    case 3:
                        strErr = "用户名不存在";
                        break;
                    case 5:
                        strErr = "密码错误";
                        break;
                    case 4:
                        strErr = "账户无效";
                        break;
                    default:
                        break;
                }

                KMAlertDialog alertDialog = new KMAlertDialog();
                alertDialog.showSweetErrorDialog(getActivity(), strErr, 1000);
            }
        });
    }


    /**
     * 检测内网是否可以通
     */
    private void signInCheckAvailableRequest(final String username, final String password)
    {
        // The loading view is already shown by verifyAccountRequest, so only its text changes
        // here.
        loadingView.updateText("正在登录...");
        ZCRestClient.zcGet(DataContainer.getInstance().zcInnerAddress, "main/is_service_available", null, new ZCHttpResponseHandler(){
            @Override
            public void onSuccess(JsonElement jsonElement, Gson gson)
            {
                // Both outcomes go on to sign-in: a reachable inner address becomes the host, and
                // any failure falls back to the outer address.
                DataContainer.getInstance().updateZCHostAddress(DataContainer.getInstance().zcInnerAddress);
                signInRequest(username, password);
            }
            @Override
            public void onFailed(int statusCode, int errNo, String errDes)
            {
                DataContainer.getInstance().updateZCHostAddress(DataContainer.getInstance().zcOuterAddress);
                signInRequest(username, password);
            }
        });
    }


    /**
     * 登录请求
     */
    private void signInRequest(String username, String password)
    {
        // Skips adding the loading view when the verification path has already shown it; the
        // direct path from the click handler shows it here.
        if (loadingView.getParent() == null)
        {
            loadingView.showInViewGroup((RelativeLayout)getView(), "正在登录...");
        }

        final String userName = username;
        final String pwd = password;
        RequestParams requestParams = new RequestParams();
        requestParams.add("username", userName);
        requestParams.add("password", pwd);

        // Posts without an explicit base address, unlike verifyAccountRequest.
        ZCRestClient.zcPost("student/signin", requestParams, new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement jsonElement, Gson gson)
            {
                loadingView.hideInViewGroup((RelativeLayout)getView());

                DataContainer.getInstance().sAccount = gson.fromJson(jsonElement, Student.class);
                // handleProperty runs on the new Student before its grade, zcClass and gid are
                // read.
                DataContainer.getInstance().sAccount.handleProperty();

                CRoomDataManager.getInstance().setCurClassGrade(DataContainer.getInstance().sAccount.grade);
                CRoomDataManager.getInstance().setCurZCClass(DataContainer.getInstance().sAccount.zcClass);

                // Credentials are saved only after a successful sign-in, and these are what
                // onCreateView prefills next time.
                saveAccountData(userName, pwd, DataContainer.getInstance().sAccount.gid);

                // The listener is notified last, after all shared state and preferences have been
                // updated.
                signInListener.didSignInSuccess();
            }
            @Override
            public void onFailed(int statusCode, int errNo, String errDes)
            {
                loadingView.hideInViewGroup((RelativeLayout)getView());

                String strErr = "登录失败,请检查网络后重试";
                // Uses the same error-number mapping as verification.
                switch (errNo) {
                    case 2:
                        strErr = "用户名不存在";
                        break;
                    case 3:
                        strErr = "用户名不存在";
                        break;
                    case 5:
                        strErr = "密码错误";
                        break;
                    case 4:
                        strErr = "账户无效";
                        break;
                    default:
                        break;
                }

                KMAlertDialog alertDialog = new KMAlertDialog();
                alertDialog.showSweetErrorDialog(getActivity(), strErr, 1000);
            }
        });
    }


    /**
     * 保存登录账户信息
     */
    private void saveAccountData(String username, String password, String gid)
    {
        SharedPreferences.Editor editor = getZCPreference().edit();

        // The stored user id is the student's gid; commit writes synchronously.
        editor.putString("UserDefault_UserId", gid);
        editor.putString("UserDefault_UserName", username);
        editor.putString("UserDefault_UserPassword", password);
        editor.commit();
    }


    /**
     * 保存登录相关信息
     */
    private void saveVerifyInfoAndAddress(AccountVerify accountVerify, JsonElement jsonElement)
    {
        String strInnerAddress;
        String strOuterAddress;

        SharedPreferences.Editor editor = getZCPreference().edit();

        // Each address is written only when the response includes it, so a missing one keeps its
        // earlier value in memory and in preferences. Inner and outer addresses go through
        // KMString.httpUrlString first, while interaction addresses are stored as received.
        if (accountVerify.innerAddr != null) {
            strInnerAddress = KMString.httpUrlString(accountVerify.innerAddr);
            DataContainer.getInstance().zcInnerAddress = strInnerAddress;
            editor.putString("UserDefault_ZCInnerAddress", strInnerAddress);
        }

        if (accountVerify.outerAddr != null) {
            strOuterAddress = KMString.httpUrlString(accountVerify.outerAddr);
            DataContainer.getInstance().zcOuterAddress = strOuterAddress;
            editor.putString("UserDefault_ZCOuterAddress", strOuterAddress);
        }

        if (accountVerify.inInteractAddr != null)
        {
            DataContainer.getInstance().inIAAddress = accountVerify.inInteractAddr;
            editor.putString("UserDefault_ZCInIAAddress", accountVerify.inInteractAddr);
        }
        if (accountVerify.outInteractAddr != null)
        {
            DataContainer.getInstance().outIAAddress = accountVerify.outInteractAddr;
            editor.putString("UserDefault_ZCOutIAAddress", accountVerify.outInteractAddr);
        }

        // SignSettingsActivity parses and displays this raw JSON and date string, and the click
        // handler checks the date to decide whether to skip verification.
        editor.putString("UserDefault_LastAccountVerifyInfo", jsonElement.toString());
        editor.putString("UserDefault_LastAccountVerifyDate", KMDate.curDateString());
        editor.commit();
    }

    private SharedPreferences getZCPreference()
    {
        return ZCSharedPreferences.getInstance().preferences;
    }


    private void closeKeyboard() {
        // Looks the fields up again through getView(), so the fragment's view must exist when this
        // runs.
        EditText nameEditText = (EditText) getView().findViewById(R.id.username_edit_text);
        EditText pwdEditText = (EditText) getView().findViewById(R.id.pwd_edit_text);
        nameEditText.clearFocus();
        pwdEditText.clearFocus();

        KMKeyboardUtil.hideKeyboard(getView());
    }


    /**
     * Implemented by the host activity to learn that sign-in finished and the shared account data
     * is ready.
     */
    public interface SignInListener
    {
        void didSignInSuccess();
    }
}
