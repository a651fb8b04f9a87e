/*
 * Shows the signed-in student's name, grade, class and avatar above a grid of module tiles, and
 * reports a tapped tile's position to the host activity through MainModuleListener. Tapping the
 * avatar opens PersonalProfileActivity with request code 4, and the result decides the next step.
 * An OK result with no data starts the camera under request code 2, and updateAvatar uploads that
 * photo. A cancelled result triggers refreshAvatar, which signs in again with the credentials kept
 * in shared preferences and replaces DataContainer's shared account, so the avatar URL shown
 * always comes back from the server.
 */
package com.zc.szoomclass.UI.Main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.loopj.android.http.RequestParams;
import com.zc.kmkit.util.KMString;
import com.zc.szoomclass.DataManager.DataModel.Student;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.DataManager.Manager.FileFolderManager;
import com.zc.szoomclass.DataManager.Manager.ZCSharedPreferences;
import com.zc.szoomclass.Network.HTTPMethod.ZCHttpResponseHandler;
import com.zc.szoomclass.Network.HTTPMethod.ZCRestClient;
import com.zc.szoomclass.R;
import com.zc.szoomclass.UI.Setting.MainSettingActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面
 */

public class MainFragment extends Fragment implements AdapterView.OnItemClickListener {

    private GridView gridView;
    private MainModuleListener moduleListener;

    private TextView nameTextView;
    private TextView gradeTextView;
    private TextView mainTitleTextView;
    private SimpleDraweeView avatarDraweeView;
    private Button settingBtn;

    private String userName;
    private String password;
    /**
     * Set just before the camera is launched and read again when request code 2 returns, so the
     * same File has to survive between the two onActivityResult calls.
     */
    private File capturePhotoFile = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement MainModuleListener, or this cast throws
        // ClassCastException as soon as the fragment attaches.
        moduleListener = (MainModuleListener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, null);
        init(view);
        return view;
    }

    private void init(View view) {
        //设置
        settingBtn = (Button) view.findViewById(R.id.main_setting_btn);
        gridView = (GridView) view.findViewById(R.id.main_module_grid);
        mainTitleTextView = (TextView) view.findViewById(R.id.main_title);
        avatarDraweeView = (SimpleDraweeView) view.findViewById(R.id.main_userinfo_avatar);
        nameTextView = (TextView) view.findViewById(R.id.main_userinfo_name);
        gradeTextView = (TextView) view.findViewById(R.id.main_userinfo_grade);

        mainTitleTextView.setText("全景课堂");
        // The shared account must already be loaded: the name and grade lines below dereference
        // it, its grade and its zcClass without null checks, while only the avatar URL is checked.
        final Student account = DataContainer.getInstance().sAccount;
        if (account.avatarUrl != null) {
            avatarDraweeView.setImageURI(account.avatarUrl);
        }

        avatarDraweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PersonalProfileActivity.class);
                intent.putExtra("studentInfo", DataContainer.getInstance().sAccount);
                // Started from the fragment rather than the activity so the result comes back to
                // this fragment's onActivityResult, where 4 is the code it checks for.
                startActivityForResult(intent, 4);
            }
        });
        nameTextView.setText(account.realName);
        gradeTextView.setText(account.grade.name + " " + account.zcClass.name);

        // The keys in from must match the keys getModuleData puts into each map, and each key is
        // bound to the view id at the same index in to.
        String[] from = {"item_img", "item_txt"};
        int[] to = {R.id.main_module_image, R.id.main_module_title};
        SimpleAdapter simpleAdapter = new SimpleAdapter(
                getActivity(),
                getModuleData(),
                R.layout.main_modulegrid_item,
                from,
                to
        );
        gridView.setAdapter(simpleAdapter);
        gridView.setOnItemClickListener(this);
        //设置
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MainSettingActivity.class);
                // Unlike the avatar tap, this goes through the activity, so the settings result
                // with code 1 is delivered to the activity and not to this fragment's
                // onActivityResult.
                getActivity().startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * Builds four maps, one per grid tile in display order; a tile's grid position is the index
     * later passed to didSelectModuleIndex, e.g. the third tile, 应用工具, reports 2.
     */
    private List<Map<String, Object>> getModuleData() {
        List<Map<String, Object>> moduleData = new ArrayList<>();
        for (int nIndex = 0; nIndex < 4; nIndex++) {
            Integer nImageID = null;
            String strText = null;
            switch (nIndex) {
                case 0: {
                    nImageID = R.mipmap.module_ketang;
                    strText = "课堂";
                    break;
                }
                case 1: {
                    nImageID = R.mipmap.module_exercise;
                    strText = "习题";
                    break;
                }
                case 2: {
                    nImageID = R.mipmap.tools;
                    strText = "应用工具";
                    break;
                }
                case 3: {
                    nImageID = R.mipmap.module_read;
                    strText = "阅读";
                    break;
                }
                case 4: {
                    nImageID = R.mipmap.module_star;
                    strText = "评价";
                    break;
                }
                case 5: {
                    nImageID = R.mipmap.module_learncircle;
                    strText = "学习圈";
                    break;
                }
            }
            Map<String, Object> cellData = new HashMap<String, Object>();
            cellData.put("item_img", nImageID);
            cellData.put("item_txt", strText);
            moduleData.add(cellData);
        }
        return moduleData;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        moduleListener.didSelectModuleIndex(position);
    }

    public interface MainModuleListener {
        public void didSelectModuleIndex(int nIndex);
    }

    private void getPassword() {
        SharedPreferences preferences = ZCSharedPreferences.getInstance().preferences;
        // Both values are null when nothing has been stored under these keys, and refreshAvatar
        // then skips the request.
        userName = preferences.getString("UserDefault_UserName", null);
        password = preferences.getString("UserDefault_UserPassword", null);
    }

    /**
     * Reloads the account by repeating the student sign-in with the stored user name and password;
     * this is how a newly uploaded avatar URL reaches the view.
     */
    private void refreshAvatar() {
        getPassword();
        if (userName != null && password != null) {
            final RequestParams requestParams = new RequestParams();
            requestParams.add("username", userName);
            requestParams.add("password", password);
            ZCRestClient.zcPost("student/signin", requestParams, new ZCHttpResponseHandler() {
                @Override
                public void onSuccess(JsonElement element, Gson gson) {
                    // Replaces the account object shared across the app, but only the avatar is
                    // redrawn here, so the name and grade text keep their earlier values.
                    DataContainer.getInstance().sAccount = gson.fromJson(element, Student.class);
                    String avatarUrl = DataContainer.getInstance().sAccount.avatarUrl;
                    avatarDraweeView.setImageURI(avatarUrl);
                }

                @Override
                public void onFailed(int errCode, int errSubCode, String errMsg) {

                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result with no intent is how PersonalProfileActivity asks for a photo: its
        // take-picture choice calls setResult with RESULT_OK alone and finishes.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK && data == null) {
            capturePhotoFile = new File(FileFolderManager.tmpFolderPath(getActivity()), "tmp_capture.jpg");
            // Any earlier capture is removed so the file checked under request code 2 can only be
            // the one the camera writes now.
            if (capturePhotoFile.exists()) {
                capturePhotoFile.delete();
            }
            try {
                capturePhotoFile.getParentFile().createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            Uri fileUri = Build.VERSION.SDK_INT > 23 ?
                    FileProvider.getUriForFile(getActivity(), "com.zc.szoomclass.fileprovider", capturePhotoFile) :
                    Uri.fromFile(capturePhotoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent, 2);
        }

        // The camera delivers the photo only into capturePhotoFile, so the upload goes out only
        // when that file exists after an OK result.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            if (capturePhotoFile != null && capturePhotoFile.exists()) {
                String capturePhotoFileAbsolutePath = capturePhotoFile.getAbsolutePath();
                if (capturePhotoFileAbsolutePath != null) {
                    updateAvatar(capturePhotoFileAbsolutePath);
                }
            }
        } else {
            Log.e("zoomclasslog", "拍照后返回失败");
        }
        // A cancelled profile screen, from its back button or from the default result left by the
        // password path, may follow an album upload made inside that screen, so the account is
        // reloaded to pick up a new avatar.
        if (requestCode == 4 && resultCode == Activity.RESULT_CANCELED) {
            refreshAvatar();
        }
    }

    /**
     * Posts the image as a multipart avatar field with the account's gid; if the path is empty or
     * the file is gone, the request still goes out with the gid alone. On success the account is
     * reloaded instead of showing the local file.
     */
    public void updateAvatar(final String aviPath) {
        getPassword();
        final RequestParams requestParams = new RequestParams();
        requestParams.add("user_gid", DataContainer.accountGid());
        try {
            if (!KMString.isNullOrEmpty(aviPath)) {
                File aviFile = new File(aviPath);
                if (aviFile.exists()) {
                    requestParams.put("avatar", aviFile);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        ZCRestClient.zcPost("user/updateavatar", requestParams, new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement element, Gson gson) {
                refreshAvatar();
            }

            @Override
            public void onFailed(int errCode, int errSubCode, String errMsg) {
                Log.e("msg", errMsg + "更新头像失败");
            }
        });
    }
}
