/*
 * Lets a student build one essay answer as typed text, a gallery or camera photo, or an audio
 * recording. Three flags (isInputText, isInputImage, isInputAudio) hold the active mode. The start
 * button opens the option popup when no mode is set, and otherwise asks whether to cancel. Photo
 * and camera choices go through a permission check and then startFunction. Their results come back
 * in onActivityResult, which sets selectedImgPath and image mode. The host loads a stored EAnswer
 * with updateCurEssayAns and writes the active mode back with saveCurEssayAns.
 */
package com.zc.szoomclass.UI.Exercise.Essay;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.syvemex.AudioRecPanFragment;
import com.zc.kmkit.KMButton;
import com.zc.kmkit.util.KMDisplayUtil;
import com.zc.kmkit.util.KMPermission;
import com.zc.sweetdialog.SweetAlertDialog;
import com.zc.szoomclass.DataManager.DataModel.EAnswer;
import com.zc.szoomclass.DataManager.Manager.FileFolderManager;
import com.zc.szoomclass.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

public class ExEssayAnsFragment extends Fragment {

    public interface OnExEssayAnsFragmentListener {
        void onTextBtnClick();
    }

    private OnExEssayAnsFragmentListener listener;

    private Button startAnsBtn;
    private EditText editText;
    private ImageView imageView;
    private FrameLayout audioRecLayout;
    private AudioRecPanFragment audioRecPanFragment;

    /**
     * Mode flags. In the shown code at most one is set at a time: the popup that sets a mode opens
     * only when all three are false, and updateCurEssayAns sets at most one.
     */
    private boolean isInputText;
    private boolean isInputImage;
    private boolean isInputAudio;
    private PopupWindow ansOptionPopWindow;             //----作答选项菜单弹窗
    private ExEssayAnsOptionView ansOptionView;         //----作答选项菜单视图

    /**
     * Pending media action: 1 picks from the gallery and 2 takes a camera photo. It is kept in a
     * field so onRequestPermissionsResult can resume the action after the permission dialog, and
     * it also equals the request code later read in onActivityResult.
     */
    private int index = 0;
    private String selectedImgPath;                     //----选择照片的绝对路径
    private File capturePhotoFile;                      //----临时保存拍摄照片的文件

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_ex_essay_ans,container,false);
        this.startAnsBtn = fragmentView.findViewById(R.id.ex_essay_ans_start_btn);
        this.editText = fragmentView.findViewById(R.id.ex_essay_ans_text);
        this.imageView = fragmentView.findViewById(R.id.ex_essay_ans_image);
        this.audioRecLayout = fragmentView.findViewById(R.id.ex_essay_ans_audio_record_pan_layout);

        // The audio panel is looked up in the child fragment manager by id, so it is only
        // available after the layout has been inflated.
        this.audioRecPanFragment = (AudioRecPanFragment) getChildFragmentManager().findFragmentById(R.id.ex_essay_ans_audio_record_pan);

        KMButton.setPressTextColorState(this.startAnsBtn,R.color.White,R.color.Gray);

        // The click listener set here reads the view fields, so it must be wired after every
        // findViewById above.
        initData();
        return fragmentView;
    }

    private void initData(){
        this.initBtnAction();
    }

    private void initBtnAction(){

        this.startAnsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any active mode means the button reads as cancel, so a press asks for
                // confirmation instead of offering new options.
                if (isInputImage || isInputText || isInputAudio){
                    SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                    dialog.setTitleText("确定取消本次作答?");
                    dialog.setContentText("成功取消后无法恢复之前作答内容");
                    dialog.setConfirmText("确定取消");
                    dialog.setCancelText("不取消");

                    dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // Clearing all three flags returns the button to the start state. The
                            // audio layout is hidden here because updateStartAnsBtnState only
                            // hides the text and image views.
                            isInputImage = false;
                            isInputText = false;
                            isInputAudio = false;
                            audioRecLayout.setVisibility(View.GONE);
                            updateStartAnsBtnState();
                            sweetAlertDialog.dismiss();
                        }
                    });
                    dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    });
                    dialog.show();

                }else {
                    popEssayAnsOptionView(v);
                }
            }
        });
    }

    /**
     * Derives the button label and colour from the flags. With no mode set it also hides the text
     * and image views, but it leaves the audio panel to its callers.
     */
    private void updateStartAnsBtnState(){
        if (isInputImage || isInputText || isInputAudio){
            this.startAnsBtn.setText("取消本次作答");
            this.startAnsBtn.setBackgroundResource(R.color.colorEAnsWrong);
        }else {
            this.startAnsBtn.setText("开始作答");
            this.startAnsBtn.setBackgroundResource(R.color.colorEAnsRight);

            this.editText.setVisibility(View.GONE);
            this.imageView.setVisibility(View.GONE);
        }
    }

    private void popEssayAnsOptionView(View v){
        // The option view and its popup are built once, on first use, and reused for every later
        // press, so their listeners are installed only once.
        if (this.ansOptionView == null){
            this.ansOptionView = new ExEssayAnsOptionView(getActivity(),null);
            this.ansOptionView.setOnExEssayAnsOptionClickListener(new ExEssayAnsOptionView.OnExEssayAnsOptionClickListener() {
                @Override
                public void onTextBtnClick() {
                    editText.setVisibility(View.VISIBLE);
                    isInputText = true;
                    updateStartAnsBtnState();
                    ansOptionPopWindow.dismiss();
                }

                @Override
                public void onPhotoBtnClick() {
                    index = 1;
                    grantPermissions();
                    // Below API 23, or when KMPermission's pending permission list is already
                    // empty, the action starts at once. Otherwise it waits for
                    // onRequestPermissionsResult, which resumes it through index.
                    if (Build.VERSION.SDK_INT < 23 || KMPermission.requestPermission.permission.size() == 0)
                        startFunction(index);
                    ansOptionPopWindow.dismiss();
                }

                @Override
                public void onCameraBtnClick() {
                    index = 2;
                    grantPermissions();
                    if (Build.VERSION.SDK_INT < 23 || KMPermission.requestPermission.permission.size() == 0)
                        startFunction(index);
                    ansOptionPopWindow.dismiss();
                }

                @Override
                public void onRecAudioClick() {
                    audioRecLayout.setVisibility(View.VISIBLE);
                    isInputAudio = true;
                    updateStartAnsBtnState();
                    ansOptionPopWindow.dismiss();
                }
            });
        }

        // The popup is 300dp by 260dp and created as focusable.
        if (this.ansOptionPopWindow == null){
            this.ansOptionPopWindow = new PopupWindow(this.ansOptionView
                    , KMDisplayUtil.dp2px(getActivity(),300)
                    ,KMDisplayUtil.dp2px(getActivity(),260)
                    , true);

            this.ansOptionPopWindow.setTouchable(true);
        }

        this.ansOptionPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.draw_tool_pop_bg));
        // The x offset centres the 300dp popup under the button. For example, with a 700px button
        // and 300dp equal to 600px, the offset is (700 - 600) / 2 = 50px. The popup also sits 10dp
        // below the button.
        this.ansOptionPopWindow.showAsDropDown(v
                , (v.getMeasuredWidth() - KMDisplayUtil.dp2px(getActivity(),300)) / 2
                , KMDisplayUtil.dp2px(getActivity(),10));
    }

    //-----请求拍照录音存储权限
    public void grantPermissions(){
        ArrayList<String> describe = new ArrayList<String>();
        ArrayList<String> permission = new ArrayList<String>();
        // Runtime permissions exist only from API 23 on. Storage, microphone and camera are
        // requested together, whichever option was picked.
        if(Build.VERSION.SDK_INT>=23){
            describe.add("存储数据");
            describe.add("访问数据");
            describe.add("使用麦克风");
            describe.add("使用相机");
            describe.add("");
            permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permission.add(Manifest.permission.RECORD_AUDIO);
            permission.add(Manifest.permission.CAMERA);
            KMPermission.getInstance(describe, permission).requestPermission(getActivity());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled. Permissions are checked again, and if none are still
        // missing, the action saved in index is started.
        if(requestCode==1){
            KMPermission.requestPermission.checkPermission();				//重新检查权限
            if(KMPermission.requestPermission.permission.size()>0){			//如果权限不足
                Toast.makeText(getActivity(),"请到设置界面给予拍照录音存储权限", Toast.LENGTH_LONG).show();
            }else{
                startFunction(this.index);
            }
        }
    }

    /**
     * Index 1 opens the gallery and index 2 opens the camera, with request codes 1 and 2 matching
     * the branches of onActivityResult. Any other value does nothing.
     */
    private void startFunction(int index){
        if (index == 1){
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI); // 开启Pictures画面Type设定为image
            startActivityForResult(intent, 1);

        }else if (index == 2){
            //---保存拍摄照片的临时文件
            capturePhotoFile = new File(FileFolderManager.tmpFolderPath(getActivity()),"tmp_capture.jpg");
            // Removing a leftover temp file means the exists() check in onActivityResult only sees
            // a photo written by this capture.
            if (capturePhotoFile.exists()) capturePhotoFile.delete();
            try {
                capturePhotoFile.getParentFile().createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intentCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            Uri uri;
            if(Build.VERSION.SDK_INT>23){
                uri = FileProvider.getUriForFile(getActivity(),"com.zc.szoomclass.fileprovider", capturePhotoFile);
            }else {
                uri = Uri.fromFile(capturePhotoFile);
            }
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,uri);
            startActivityForResult(intentCamera,2);
        }
    }

    /**
     * Copies only the active mode into ans and clears the other two fields, so the answer keeps a
     * single kind. Priority is text, then image, then audio. Empty text leaves ans unchanged. If
     * the audio file is missing, no audio path is set, but text and image are still cleared. With
     * no active mode (the answer was cancelled), all three fields are cleared.
     */
    public void saveCurEssayAns(EAnswer ans){
        if (this.isInputText){
            if (this.editText.getText().toString() != null && this.editText.getText().toString().length() > 0){
                ans.ansText = this.editText.getText().toString();
                ans.ansImgFile = null;
                ans.ansAudioFile = null;
            }

        }else if (this.isInputImage){
            ans.ansImgFile = this.selectedImgPath;
            ans.ansText = null;
            ans.ansAudioFile = null;

        }else if (this.isInputAudio){

            {
                File file = new File(this.audioRecPanFragment.getFilePath());
                if (file.exists()) ans.ansAudioFile = this.audioRecPanFragment.getFilePath();
            }

            ans.ansImgFile = null;
            ans.ansText = null;
        }else {
            ans.ansText = null;
            ans.ansImgFile = null;
            ans.ansAudioFile = null;
        }
    }

    /**
     * Resets every flag and hides every input view, then restores the first field set on ans,
     * checked in the order text, image, audio. This is the same priority that saveCurEssayAns
     * uses. Text only needs to be non-null, even if empty, while the image and audio paths must
     * also be non-empty.
     */
    public void updateCurEssayAns(EAnswer ans){
        this.isInputText = false;
        this.isInputImage = false;
        this.isInputAudio = false;
        this.editText.setVisibility(View.GONE);
        this.imageView.setVisibility(View.GONE);
        this.audioRecLayout.setVisibility(View.GONE);

        if (ans.ansText != null){
            this.editText.setText(ans.ansText);
            this.editText.setVisibility(View.VISIBLE);
            this.isInputText = true;
            // Clearing the panel's file path keeps an earlier recording from staying attached when
            // a text or image answer is loaded.
            this.audioRecPanFragment.resetFilePath();
            updateStartAnsBtnState();

        }else if (ans.ansImgFile != null && ans.ansImgFile.length() > 0){

            this.selectedImgPath = ans.ansImgFile;
            // decodeFile returns null for a missing or unreadable file, which leaves the image
            // view blank instead of failing.
            Bitmap bitmap = BitmapFactory.decodeFile(selectedImgPath);
            this.imageView.setImageBitmap(bitmap);
            this.imageView.setVisibility(View.VISIBLE);
            this.isInputImage = true;
            this.audioRecPanFragment.resetFilePath();
            updateStartAnsBtnState();

        }else if (ans.ansAudioFile != null && ans.ansAudioFile.length() > 0){

            this.audioRecPanFragment.setFilePath(ans.ansAudioFile);
            this.audioRecLayout.setVisibility(View.VISIBLE);

            this.isInputAudio = true;
            updateStartAnsBtnState();

        }else {
            this.isInputText = false;
            this.isInputImage = false;
            this.isInputAudio = false;

            this.editText.setVisibility(View.GONE);
            this.audioRecLayout.setVisibility(View.GONE);
            this.audioRecPanFragment.resetFilePath();

            updateStartAnsBtnState();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For a gallery pick, the file path is read from the MediaStore DATA column of the
        // returned URI. The cursor is closed on every exit path once it has been opened.
        if (requestCode == 1 && resultCode == getActivity().RESULT_OK && data != null){
            Uri selectedImage = data.getData();

            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            //查询我们选择的图片
            Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            if (cursor == null) {
                return;
            }
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            if (columnIndex < 0 || !cursor.moveToFirst()) {
                cursor.close();
                return;
            }
            this.selectedImgPath = cursor.getString(columnIndex);
            cursor.close();

            Bitmap imgBitmap = null;

            // Above API 28, the path is turned back into a content URI, selectedImgPath is
            // replaced by the path that saveImageFile returns, and the bitmap is read through the
            // URI instead of the raw path.
            if (Build.VERSION.SDK_INT > 28){
                selectedImage = FileFolderManager.getImageContentUri(getActivity(),this.selectedImgPath);
                this.selectedImgPath = FileFolderManager.saveImageFile(getActivity(),selectedImage);
                imgBitmap = FileFolderManager.getBitmapFromUri(getActivity(),selectedImage);
            }else {
                imgBitmap = BitmapFactory.decodeFile(this.selectedImgPath);
            }

            this.imageView.setImageBitmap(imgBitmap);
            this.imageView.setVisibility(View.VISIBLE);
            this.isInputImage = true;
            updateStartAnsBtnState();

        }else if (requestCode == 2 && resultCode == getActivity().RESULT_OK){
            if (this.capturePhotoFile != null && this.capturePhotoFile.exists()){
                // Each photo is moved to its own name, so the next capture cannot overwrite it.
                File keptFile = new File(this.capturePhotoFile.getParent(), UUID.randomUUID() + ".jpg");
                this.capturePhotoFile.renameTo(keptFile);
                this.selectedImgPath = keptFile.getAbsolutePath();
                Bitmap imgBitmap = BitmapFactory.decodeFile(this.selectedImgPath);
                this.imageView.setImageBitmap(imgBitmap);
                this.imageView.setVisibility(View.VISIBLE);
                this.isInputImage = true;
                updateStartAnsBtnState();
            }
        }
    }

    public void setOnExEssayAnsFragmentListener(OnExEssayAnsFragmentListener listener) {
        this.listener = listener;
    }
}
