/*
 * Shows the student passed in the studentInfo extra, loads the school's current semester, and lets
 * the user change the avatar through a popup with two choices. Picking from the album (index 1) is
 * handled here: once runtime permissions are in place, the chosen image's path is resolved and
 * uploaded by updateAvatar. Taking a photo (index 2) is left to the caller: the activity finishes
 * with RESULT_OK and no data, which MainFragment reads as a request to start the camera. The
 * choice is stored in a field because, when permissions must be asked for, startFunction runs
 * later from onRequestPermissionsResult.
 */
package com.zc.szoomclass.UI.Main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.loopj.android.http.RequestParams;
import com.zc.kmkit.util.KMDisplayUtil;
import com.zc.kmkit.util.KMPermission;
import com.zc.kmkit.util.KMString;
import com.zc.szoomclass.DataManager.DataModel.Semester;
import com.zc.szoomclass.DataManager.DataModel.Student;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.DataManager.Manager.FileFolderManager;
import com.zc.szoomclass.Network.HTTPMethod.ZCHttpResponseHandler;
import com.zc.szoomclass.Network.HTTPMethod.ZCRestClient;
import com.zc.szoomclass.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class PersonalProfileActivity extends AppCompatActivity {
    private TextView titleTV = null;
    private ImageView backIv;
    private TextView profileNameTv;
    private TextView profileSchoolTv;
    private TextView genderTv;
    private TextView gradeTv;
    private TextView classTv;
    private TextView currentSemesterTv;
    private TextView currentTermTv;
    private SimpleDraweeView profilePictureView;
    private LinearLayout updatePasswordLayout;
    private File capturePhotoFile = null;
    /**
     * Created on the first avatar tap in initPopWindow and reused afterwards; updateAvatar's
     * callbacks dismiss popupWindowPhoto, so the popup must already exist when an upload finishes.
     */
    private PicturePopView picturePopView = null;
    private PopupWindow popupWindowPhoto = null;
    /**
     * Choice from the popup, 1 for the album and 2 for the camera, kept until the permission
     * callback can act on it.
     */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_personal_profile);
        titleTV = (TextView) findViewById(R.id.titleTv);
        backIv = (ImageView) findViewById(R.id.backIv);
        profilePictureView = (SimpleDraweeView) findViewById(R.id.profile_picture_view);
        profileNameTv = (TextView)findViewById(R.id.profile_name_tv);
        profileSchoolTv = (TextView)findViewById(R.id.profile_school_tv);
        genderTv = (TextView)findViewById(R.id.gender_tv);
        gradeTv = (TextView)findViewById(R.id.grade_tv);
        classTv = (TextView)findViewById(R.id.class_tv);
        currentSemesterTv = (TextView)findViewById(R.id.current_semester_tv);
        currentTermTv = (TextView)findViewById(R.id.current_term_tv);
        titleTV.setText("学生个人资料");
        updatePasswordLayout = (LinearLayout) findViewById(R.id.update_password_layout);
        //得到屏幕的宽和高
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Sizes the window to half the screen width and nine tenths of its height, e.g. a 1920 by
        // 1200 display gives 960 by 1080.
        params.width = (int) (size.x * 0.5);
        params.height = (int) (size.y * 0.9);
        getWindow().setAttributes(params);
        initValues();
        initActions();
    }


    private void initActions() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_CANCELED tells MainFragment to reload the account, so an avatar uploaded
                // here also shows on the main screen.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        updatePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalProfileActivity.this, UpdateUserPassword.class);
                startActivity(intent);
                // Finishing without setResult leaves the default RESULT_CANCELED, so the caller
                // reloads the account just as it does after the back button.
                finish();
            }
        });
        profilePictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPopWindow();
            }
        });
    }

    /**
     * 初始化popWindow
     */
    private void initPopWindow() {
        // The popup view is built once with the two-argument constructor, the one that wires its
        // two items to this listener.
        if (picturePopView == null) {
            picturePopView = new PicturePopView(PersonalProfileActivity.this, null);

            picturePopView.setPictureListener(new PicturePopView.pictureInterface() {
                @Override
                public void updateAvatar(int index) {
                    switch (index) {
                        case 1:
                            PersonalProfileActivity.this.index = 1;
                            /**
                             * 点击选取照片或拍照，需要先申请相关权限，等待回调
                             */
                            grantPermissions();
                            // On API 23 and up the action waits for onRequestPermissionsResult
                            // unless the shared KMPermission request reports no outstanding
                            // permissions; the version check comes first so that below 23, where
                            // grantPermissions creates no request, that shared field is not read.
                            if (Build.VERSION.SDK_INT < 23 || KMPermission.requestPermission.permission.size() == 0) {
                                startFunction(PersonalProfileActivity.this.index);
                            }
                            break;
                        case 2:
                            PersonalProfileActivity.this.index = 2;
                            /**
                             * 点击选取照片或拍照，需要先申请相关权限，等待回调
                             */
                            grantPermissions();
                            if (Build.VERSION.SDK_INT < 23 || KMPermission.requestPermission.permission.size() == 0) {
                                startFunction(PersonalProfileActivity.this.index);
                            }
                            break;
                    }
                }
            });
        }
        if (popupWindowPhoto == null) {
            // Focusable popup of 200 by 300 dp, converted to pixels for this screen and shown just
            // below the avatar.
            popupWindowPhoto = new PopupWindow(picturePopView,
                    KMDisplayUtil.dp2px(PersonalProfileActivity.this, 200),
                    KMDisplayUtil.dp2px(PersonalProfileActivity.this, 300), true);
            picturePopView.setBackgroundDrawable(ContextCompat.getDrawable(PersonalProfileActivity.this, R.drawable.pop_default_bg));
        }
        popupWindowPhoto.setTouchable(true);
        popupWindowPhoto.showAsDropDown(profilePictureView, 0, 0);

    }

    /**
     * Requests storage, microphone and camera permissions through KMPermission, passing a list of
     * labels alongside the permission names.
     */
    public void grantPermissions() {
        ArrayList<String> permissionLabels = new ArrayList<String>();
        ArrayList<String> permissionNames = new ArrayList<String>();

        // Nothing is requested below API 23.
        if (Build.VERSION.SDK_INT >= 23) {
            permissionLabels.add("存储数据");
            permissionLabels.add("访问数据");
            permissionLabels.add("使用麦克风");
            permissionLabels.add("使用相机");
            permissionLabels.add("");

            permissionNames.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissionNames.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionNames.add(Manifest.permission.RECORD_AUDIO);
            permissionNames.add(Manifest.permission.CAMERA);


            KMPermission requestPermission = KMPermission.getInstance(permissionLabels,
                    permissionNames);

            requestPermission.requestPermission(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled; after checkPermission, a non-empty permission list means
        // something is still refused, so a toast points the user to settings instead of starting
        // the action.
        if (requestCode == 1) {
            KMPermission requestPermission = KMPermission.requestPermission;
            requestPermission.checkPermission();
            if (requestPermission.permission.size() > 0) {
                Toast.makeText(this,
                        "请到设置界面给予拍照录音存储权限", Toast.LENGTH_LONG).show();
            } else {
                startFunction(this.index);
            }
        }
    }

    /**
     * Index 1 opens the gallery picker under request code 1; index 2 returns RESULT_OK without
     * data so that MainFragment opens the camera; any other index does nothing.
     */
    private void startFunction(int index) {
        switch (index) {
            case 1:
                //打开本地相册
                Intent getAlbum = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(getAlbum, 1);
                break;
            case 2:
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
    }
    /**
     * 这个是选择头像的代码
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reads the picked image's file path from MediaStore's DATA column; a missing cursor,
        // column or row ends handling without an upload, and the cursor is closed on every way
        // out.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            Uri selectImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectImage, filePathColumn, null, null, null);
            if (cursor == null) {
                return;
            }
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            if (columnIndex < 0 || !cursor.moveToFirst()) {
                cursor.close();
                return;
            }

            String aviPath = cursor.getString(columnIndex);
            cursor.close();

            //刚选取的相册图片
            if (Build.VERSION.SDK_INT > 28) {
                //android 10以上，需要将原来的地址转换为自己的地址，才能成功拿到path
                Uri uri = FileFolderManager.getImageContentUri(this, aviPath);
                String fileName = FileFolderManager.saveImageFile(this, uri);
                aviPath = fileName;
            }

            if (aviPath != null) {
                updateAvatar(aviPath,index);
            }
        }
    }

    /**
     * Adds the image as a multipart avatar field with the account's gid; an empty path or a
     * missing file still sends the request with the gid alone.
     */
    public void updateAvatar(final String aviPath, int index) {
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
               profilePictureView.setImageURI("file://" + aviPath);
                popupWindowPhoto.dismiss();
            }
            @Override
            public void onFailed(int errCode, int errSubCode, String errMsg) {
                Log.e("msg", errMsg + "更新头像失败");
                popupWindowPhoto.dismiss();
            }
        });
    }

    private void initValues() {
        // Returns early, leaving the layout's defaults, when the caller passed no studentInfo;
        // every later field is null-checked before use.
        Student account = getIntent().getParcelableExtra("studentInfo");
        if(account == null) {
            return;
        }
        if(account.avatarUrl != null ) {
            profilePictureView.setImageURI(account.avatarUrl);
        }
        if(account.realName != null) {
            profileNameTv.setText(account.realName);
        }
        if(account.school != null) {
            if(account.school.name != null) {
                profileSchoolTv.setText(account.school.name);
            }
        }
        if(account.gender != null) {
            // Ordinal 0 leaves the gender view unchanged, 1 shows 男, and any other ordinal shows
            // 女, so ordinal 2 gives 女.
            if(account.gender.ordinal() != 0) {
                String gendStr;
                if(account.gender.ordinal() == 1) {
                    gendStr = "男";
                } else {
                    gendStr = "女";
                }
                genderTv.setText(gendStr);
            }
        }
        if(account.grade != null) {
            gradeTv.setText(account.grade.name);
        }
        if(account.zcClass != null) {
            if(account.zcClass.cName != null) {
                classTv.setText(account.zcClass.cName);
            }
        }
        loadCurXnSemester();
    }
    private void loadCurXnSemester() {
        RequestParams requestParams = new RequestParams();
        // Asks the server for the current semester of the account's school; the result fills the
        // school-year and term views, and a failure leaves both as they were.
        requestParams.add("school_gid", DataContainer.schoolGid());

        ZCRestClient.zcGet("xnsemester/current", requestParams, new ZCHttpResponseHandler() {
            @Override
            public void onSuccess(JsonElement element, Gson gson) {
                Semester curSemester = gson.fromJson(element, Semester.class);
                currentSemesterTv.setText(curSemester.xnName);
                currentTermTv.setText(curSemester.name);
            }

            @Override
            public void onFailed(int errCode, int errSubCode, String errMsg) {
            }
        });
    }
}
