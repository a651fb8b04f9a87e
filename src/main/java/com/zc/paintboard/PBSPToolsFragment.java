/*
 * Runs the toolbar of a drawing board. It binds the tool buttons, builds one popup per option
 * panel (pen type, color, clear, eraser, image, share), and forwards each choice to a single
 * OnPBSPToolsListener, guarding every call on it against null. Two ints hold the tool state:
 * editModel (1 for drawing, 2 for hand mode) and strokeType (1 for the eraser, 2 to 5 for pen
 * shapes), and updateToolBtnState repaints the pen, eraser and hand buttons from them after each
 * change. Images arrive through three activity results (gallery pick, camera capture into a
 * temporary file, web activity), and each success passes a file path to onAddImage and switches to
 * hand mode. Gallery and camera first go through a permission request, and the pending choice is
 * kept in index until that request's result arrives.
 */
package com.zc.paintboard;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.zc.kmkit.KMButton;
import com.zc.kmkit.file.KMFileUtil;
import com.zc.kmkit.util.KMDisplayUtil;
import com.zc.kmkit.util.KMPermission;
import com.zc.kmkit.webview.KMWebActivity;
import com.zc.paintboard.tools.PBClearOptionView;
import com.zc.paintboard.tools.PBEraserOptionView;
import com.zc.paintboard.tools.PBImgOptionView;
import com.zc.paintboard.tools.PBPenColorPickerView;
import com.zc.paintboard.tools.PBPenTypeView;
import com.zc.paintboard.tools.PBShareOptionView;
import com.zc.paintboard.utils.PBFolderManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PBSPToolsFragment extends Fragment {
    /**
     * handBtn gets no press images in initBtnPressState, so its icon changes only through
     * updateToolBtnState; penColorBtn's background drawable doubles as the store of the current
     * pen color.
     */
    private ImageButton closeBtn, clearBtn, penBtn, eraserBtn, handBtn, textBtn, imgBtn, penColorBtn, shareBtn;
    private PopupWindow clearPopWindow, penPopWindow, colorPopWindow, imgOptionPopWindow, eraserPopWindow, sharePopWindow;
    private PBPenColorPickerView colorPickerView;
    private PBClearOptionView clearOptionView;
    private PBEraserOptionView eraserOptionView;
    private PBImgOptionView imgOptionView;
    private PBShareOptionView shareOptionView;
    private PBPenTypeView penTypeView;
    /**
     * Palette read from resources in initData; it must be loaded before initColorPickerPopWindow
     * passes it to the picker view.
     */
    private int[] colorList;
    /**
     * Labels for the pen type panel; positions 0 to 3 are mapped to stroke types 2 to 5 in
     * onPenTypeClick.
     */
    private List<String> penTypeList;
    /**
     * 1 means drawing with the pen or eraser, 2 means hand mode; set by the hand and text buttons
     * and after an image is added.
     */
    private int editModel;
    /**
     * 1 selects the eraser; 2 to 5 are the pen shapes. It is only read by updateToolBtnState when
     * editModel is 1.
     */
    private int strokeType;
    private OnPBSPToolsListener listener;
    public boolean canSaved;
    /**
     * Read once, when initShareOptionPopWindow runs inside onCreateView, so it must be set before
     * the view is created for the share panel to see it.
     */
    public boolean canShared;
    /**
     * Remembers which image source (1 gallery, 2 camera) was asked for, because
     * onRequestPermissionsResult gets no choice argument and reads it from here.
     */
    private int index = 0;
    /**
     * Target file for the camera app, created in startFunction and read back when request code 2
     * returns.
     */
    private File capturePhotoFile;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // All buttons are looked up before initData, which attaches listeners and images to them.
        View rootView = inflater.inflate(R.layout.fragment_pb_sp_tools, container, false);
        closeBtn = rootView.findViewById(R.id.pb_sp_tools_close);
        clearBtn = rootView.findViewById(R.id.pb_sp_tools_clear);
        eraserBtn = rootView.findViewById(R.id.pb_sp_tools_eraser);
        imgBtn = rootView.findViewById(R.id.pb_sp_tools_image);
        textBtn = rootView.findViewById(R.id.pb_sp_tools_text);
        handBtn = rootView.findViewById(R.id.pb_sp_tools_hand);
        penBtn = rootView.findViewById(R.id.pb_sp_tools_pen);
        penColorBtn = rootView.findViewById(R.id.pb_sp_tools_pen_color);
        shareBtn = rootView.findViewById(R.id.pb_sp_tools_share);
        initData();
        return rootView;
    }

    private void initData() {
        editModel = 1;
        strokeType = 2;
        // Palette and pen labels must exist before initPopWindows, since the option views receive
        // them in their constructors.
        colorList = getResources().getIntArray(R.array.pb_color_list);
        penTypeList = new ArrayList<>();
        penTypeList.add("画笔");
        penTypeList.add("直线");
        penTypeList.add("圆形");
        penTypeList.add("矩形");
        initBtnPressState();
        initPopWindows();
        initBtnActions();
        // With editModel 1 and strokeType 2 just set, this marks the pen as the selected tool at
        // start.
        updateToolBtnState(penBtn);
    }

    @Override
    public void onResume() {
        // Reads the current pen color back from the color button's background, which onColorClick
        // writes to.
        GradientDrawable mDrawable = (GradientDrawable) penColorBtn.getBackground();
        int color = 0;
        // GradientDrawable.getColor exists only from API 24, so on older devices color stays 0 and
        // no color is sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ColorStateList colorStateList = mDrawable.getColor();
            if (colorStateList != null) {
                color = colorStateList.getDefaultColor();
            }
        }
        // A color of 0 is treated as unset and not sent.
        if (listener != null && color != 0) {
            listener.onPenColorChanged(color);
        }
        // When the stored color is white, white is first sent by the line above and then replaced
        // with black here, so the board never starts drawing in white.
        if (listener != null && color == Color.WHITE) {//如果进来时颜色是白色，则设置成黑色
            listener.onPenColorChanged(Color.BLACK);
        }
        super.onResume();
    }

    private void initBtnPressState() {
        KMButton.setPressImgState(clearBtn, R.mipmap.pb_clear, R.mipmap.pb_clear_selected);
        KMButton.setPressImgState(eraserBtn, R.mipmap.pb_rubber, R.mipmap.pb_rubber_selected);
        KMButton.setPressImgState(imgBtn, R.mipmap.pb_attach, R.mipmap.pb_attach_selected);
        KMButton.setPressImgState(textBtn, R.mipmap.pb_text, R.mipmap.pb_text_selected);
        KMButton.setPressImgState(penBtn, R.mipmap.pb_pen, R.mipmap.pb_pen_selected);
        KMButton.setPressImgState(shareBtn, R.mipmap.pb_share, R.mipmap.pb_share_selected);
    }

    private void initPopWindows() {
        initPenTypePopWindow();
        initColorPickerPopWindow();
        initClearOptionPopWindow();
        initEraserPopWindow();
        initImgPopWindow();
        initShareOptionPopWindow();
    }

    private void initClearOptionPopWindow() {
        clearOptionView = new PBClearOptionView(getActivity(), null);
        clearOptionView.setOnClearOptionListener(new PBClearOptionView.OnClearOptionListener() {
            @Override
            public void onClearDrawClick() {
                if (listener != null) {
                    listener.onClearPaintClick();
                }
                clearPopWindow.dismiss();
            }

            @Override
            public void onClearAttachClick() {
                if (listener != null) {
                    listener.onClearAttachClick();
                }
                clearPopWindow.dismiss();
            }
        });
        // Popup size is 200 by 170 dp; the last argument makes the window focusable so it takes
        // input while shown.
        clearPopWindow = new PopupWindow(clearOptionView, KMDisplayUtil.dp2px(getActivity(), 200.0F), KMDisplayUtil.dp2px(getActivity(), 170.0F), true);
        clearPopWindow.setTouchable(true);
        clearPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_tool_pop_content_bg));
    }

    private void initColorPickerPopWindow() {
        colorPickerView = new PBPenColorPickerView(getActivity(), null, colorList);
        colorPickerView.setOnPenColorPickerListener(new PBPenColorPickerView.OnPenColorPickerListener() {
            @Override
            public void onColorClick(int color) {
                ((GradientDrawable) penColorBtn.getBackground()).setColor(color);
                if (listener != null) {
                    listener.onPenColorChanged(color);
                }
                colorPopWindow.dismiss();
            }

            @Override
            public void onAlphaChanged(float alpha) {
                if (listener != null) {
                    // Scales the picker's alpha by 255/100 before sending; for example 50 gives
                    // 127.5, which the int cast truncates to 127, and 100 gives 255.
                    listener.onPenColorAlphaChanged((int)(alpha * 255 / 100));
                }
            }
        });
        colorPopWindow = new PopupWindow(colorPickerView, KMDisplayUtil.dp2px(getActivity(), 350.0F), KMDisplayUtil.dp2px(getActivity(), 420.0F), true);
        colorPopWindow.setTouchable(true);
        colorPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_tool_pop_content_bg));
    }

    private void initEraserPopWindow() {
        eraserOptionView = new PBEraserOptionView(getActivity(), null);
        eraserOptionView.setOnEraserOptionListener(new PBEraserOptionView.OnEraserOptionListener() {
            @Override
            public void onEraserSizeChanged(int penSize) {
                if (listener != null) {
                    listener.onEraserSizeChanged(penSize);
                }
            }
        });
        eraserPopWindow = new PopupWindow(eraserOptionView, KMDisplayUtil.dp2px(getActivity(), 350.0F), KMDisplayUtil.dp2px(getActivity(), 100.0F), true);
        eraserPopWindow.setTouchable(true);
        eraserPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_tool_pop_content_bg));
    }

    private void initPenTypePopWindow() {
        penTypeView = new PBPenTypeView(getActivity(), null, penTypeList);
        penTypeView.setOnPenTypeViewListener(new PBPenTypeView.OnPenTypeViewListener() {
            @Override
            public void onPenTypeClick(int type) {
                // Maps the panel position to a stroke type: 0 to 2, 1 to 3, 2 to 4, 3 to 5; any
                // other position keeps the default 2.
                int st = 2;
                switch (type) {
                    case 0:
                        st = 2;
                        break;
                    case 1:
                        st = 3;
                        break;
                    case 2:
                        st = 4;
                        break;
                    case 3:
                        st = 5;
                        break;
                }
                // Only strokeType changes here; editModel and the button images are left as they
                // are, since this panel opens only while the pen is already selected.
                strokeType = st;
                if (listener != null) {
                    listener.onPenTypeChanged(st);
                }
                penPopWindow.dismiss();
            }

            @Override
            public void onPenSizeChanged(int penSize) {
                if (listener != null) {
                    listener.onPenSizeChanged(penSize);
                }
            }
        });
        penPopWindow = new PopupWindow(penTypeView, KMDisplayUtil.dp2px(getActivity(), 350.0F), KMDisplayUtil.dp2px(getActivity(), 420.0F), true);
        penPopWindow.setTouchable(true);
        penPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_tool_pop_content_bg));
    }

    /**
     * 申请存储、麦克风和相机权限
     */
    public void grantPermissions(int choice) {
        ArrayList<String> typeName = new ArrayList<>();//这个用来显示给用户的权限名
        final ArrayList<String> typePermission = new ArrayList<>();//这个用来校验权限
        // Below API 23 permissions are granted at install, so no request is made and the check
        // below starts the function directly.
        if (Build.VERSION.SDK_INT >= 23) {
            typeName.add("存储数据");
            typeName.add("访问数据");
            typeName.add("使用麦克风");
            typeName.add("使用相机");
            typeName.add("");
            typePermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            typePermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            typePermission.add(Manifest.permission.RECORD_AUDIO);
            typePermission.add(Manifest.permission.CAMERA);
            KMPermission tool = KMPermission.getInstance(typeName, typePermission);
            tool.requestPermission(getActivity());
        }
        //都获取到了所需权限
        if (Build.VERSION.SDK_INT < 23 || KMPermission.requestPermission.permission.size() == 0) {
            startFunction(choice);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled; the list is checked again and the pending choice saved
        // in index is resumed when nothing is missing.
        if(requestCode == 1){
            KMPermission tool = KMPermission.requestPermission;
            tool.checkPermission();
            if (tool.permission.size() > 0){
                Toast.makeText(getActivity(),"请到设置界面给予拍照录音存储权限",Toast.LENGTH_LONG).show();
            } else {
                startFunction(index);
            }
        }
    }

    private void startFunction(int choice) {
        if(choice == 1){
            // Request code 1 marks the gallery result in onActivityResult.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 1);
        } else if(choice == 2) {
            // A stale capture from an earlier run is deleted first, so an existing file after the
            // camera returns can only come from this capture.
            capturePhotoFile = new File(PBFolderManager.pbFolderPath(getActivity()), "tmp_capture.jpg");
            if (capturePhotoFile.exists()) {
                capturePhotoFile.delete();
            }
            try {
                capturePhotoFile.getParentFile().createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            pictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            pictureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            Uri pictureUri;
            String authority;
            String name = KMFileUtil.getAppName(getActivity());
            // The FileProvider authority is picked by comparing the app's display name; the chosen
            // authority must match a provider declared by the app or getUriForFile fails.
            if("全景学生".equals(name)){
                authority = "com.zc.szoomclass.fileprovider";
            } else {
                authority = "com.zc.tzoomclass.fileprovider";
            }
            // Above API 23 a content Uri from FileProvider is passed to the camera app; older
            // versions pass a plain file Uri.
            if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M){
                //通过FileProvider创建一个content类型的Uri
                pictureUri = FileProvider.getUriForFile(getContext(), authority, capturePhotoFile);
            } else {
                pictureUri = Uri.fromFile(capturePhotoFile);
            }
            // The camera writes the photo into capturePhotoFile; request code 2 is handled by
            // reading that file in onActivityResult.
            pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
            startActivityForResult(pictureIntent, 2);
        }
    }

    private void initImgPopWindow() {
        imgOptionView = new PBImgOptionView(getActivity(), null);
        imgOptionView.setOnImgOptionListener(new PBImgOptionView.OnImgOptionListener() {
            @Override
            public void onPhotoClick() {
                //相册
                index = 1;
                grantPermissions(index);
            }

            @Override
            public void onCameraClick() {
                //相机
                index = 2;
                grantPermissions(index);
            }

            @Override
            public void onWebClick() {
                // Request code 3; the web activity is expected to return the image path in the
                // crop_img_path extra.
                Intent intent = new Intent();
                intent.setClass(getActivity(), KMWebActivity.class);
                startActivityForResult(intent, 3);
            }
        });
        imgOptionPopWindow = new PopupWindow(imgOptionView, KMDisplayUtil.dp2px(getActivity(), 350.0F), KMDisplayUtil.dp2px(getActivity(), 300.0F), true);
        imgOptionPopWindow.setTouchable(true);
        imgOptionPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_tool_pop_content_bg));
    }

    private void initShareOptionPopWindow() {
        shareOptionView = new PBShareOptionView(getActivity(), null);
        // Passes the share flag to the panel once, at creation.
        shareOptionView.setCanShareCurPage(canShared);
        shareOptionView.setOnShareOptionListener(new PBShareOptionView.OnShareOptionListener() {
            @Override
            public void onSaveAlbumClick() {
                if (listener != null) {
                    listener.onSaveToAlbumClick();
                }
                sharePopWindow.dismiss();
            }

            @Override
            public void onShareCurPageClick() {
                // Only closes the panel; no listener method is called for sharing the current
                // page.
                sharePopWindow.dismiss();
            }
        });
        sharePopWindow = new PopupWindow(shareOptionView, KMDisplayUtil.dp2px(getActivity(), 200.0F), KMDisplayUtil.dp2px(getActivity(), 170.0F), true);
        sharePopWindow.setTouchable(true);
        sharePopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_tool_pop_content_bg));
    }

    private void initBtnActions() {
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloseClick();
                }
            }
        });
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Centers the popup under the button: for a 48 px button and a 600 px popup the x
                // offset is (48 - 600) / 2 = -276, shifting it left by half the difference; y adds
                // a 5 dp gap.
                clearPopWindow.showAsDropDown(v, (v.getWidth() - clearPopWindow.getWidth()) / 2, KMDisplayUtil.dp2px(v.getContext(), 5.0F));
            }
        });
        penColorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorPopWindow.showAsDropDown(v, (v.getWidth() - colorPopWindow.getWidth()) / 2, KMDisplayUtil.dp2px(v.getContext(), 9.0F));
            }
        });
        penBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A first tap switches to the pen, and a second tap on the already selected pen
                // opens its options.
                if (penBtn.isSelected()) {
                    penPopWindow.showAsDropDown(v, (v.getWidth() - penPopWindow.getWidth()) / 2, KMDisplayUtil.dp2px(v.getContext(), 5.0F));
                } else {
                    if (listener != null) {
                        // Selecting the pen again resets it to freehand (stroke type 2), not to
                        // the last shape picked in the panel.
                        listener.onPenTypeChanged(2);
                    }
                    editModel = 1;
                    strokeType = 2;
                }
                updateToolBtnState(penBtn);
            }
        });
        eraserBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the pen: the first tap selects the eraser (stroke type 1), and a
                // tap while selected opens the size panel.
                if (eraserBtn.isSelected()) {
                    eraserPopWindow.showAsDropDown(v, (v.getWidth() - eraserPopWindow.getWidth()) / 2, KMDisplayUtil.dp2px(v.getContext(), 5.0F));
                } else {
                    if (listener != null) {
                        listener.onPenTypeChanged(1);
                    }
                    editModel = 1;
                    strokeType = 1;
                }
                updateToolBtnState(eraserBtn);
            }
        });
        handBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hand mode leaves strokeType untouched, so returning through the pen or eraser
                // button sets it again.
                editModel = 2;
                updateToolBtnState(handBtn);
                if (listener != null) {
                    listener.onHandClick();
                }
            }
        });
        textBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editModel = 2;
                // editModel 2 makes updateToolBtnState mark the hand button as selected; the text
                // button itself is not among the buttons it toggles.
                updateToolBtnState(textBtn);
                if (listener != null) {
                    listener.onTextClick();
                }
            }
        });
        imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgOptionPopWindow.showAsDropDown(v, (v.getWidth() - imgOptionPopWindow.getWidth()) / 2, KMDisplayUtil.dp2px(v.getContext(), 5.0F));
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopWindow.showAsDropDown(v, (v.getWidth() - sharePopWindow.getWidth()) / 2, KMDisplayUtil.dp2px(v.getContext(), 5.0F));
            }
        });
    }

    /**
     * Clears the selected state and plain icon on each of pen, eraser and hand except the given
     * button, then selects one of them from editModel and strokeType rather than from the
     * argument; for example editModel 1 with strokeType 1 selects the eraser.
     */
    private void updateToolBtnState(ImageButton imageButton) {
        if (imageButton != penBtn) {
            penBtn.setSelected(false);
            penBtn.setImageResource(R.mipmap.pb_pen);
        }
        if (imageButton != eraserBtn) {
            eraserBtn.setSelected(false);
            eraserBtn.setImageResource(R.mipmap.pb_rubber);
        }
        if (imageButton != handBtn) {
            handBtn.setSelected(false);
            handBtn.setImageResource(R.mipmap.pb_hand);
        }
        // Any editModel other than 1 or 2 leaves all three buttons unselected, apart from the one
        // passed in, which keeps its earlier state.
        if (editModel == 1) {//编辑
            if (strokeType == 1) {
                eraserBtn.setSelected(true);
                eraserBtn.setImageResource(R.mipmap.pb_rubber_selected);
            } else {
                penBtn.setSelected(true);
                penBtn.setImageResource(R.mipmap.pb_pen_selected);
            }
        } else if (editModel == 2) {
            handBtn.setSelected(true);
            handBtn.setImageResource(R.mipmap.pb_hand_selected);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery pick: the returned Uri is queried for its file path in the DATA column.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            Cursor c = getActivity().getContentResolver().query(uri, filePathColumns, null, null, null);
            String imagePath = null;
            if (c != null) {
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(filePathColumns[0]);
                    // getColumnIndex returns -1 when the column is missing, and then imagePath
                    // stays null and no image is added.
                    if (columnIndex >= 0) {
                        imagePath = c.getString(columnIndex);
                    }
                }
                c.close();
            }
            //相册中获取的文件复制到app私有目录
            if (Build.VERSION.SDK_INT > 28 && imagePath != null) {//android10，androidQ以上需要
                Uri contentUri = PBFolderManager.getImageContentUri(getActivity(), imagePath);//转换uri
                if (contentUri != null) {
                    imagePath = PBFolderManager.writeToAppOwnFile(getActivity(), contentUri, PBFolderManager.pbFolderPath(getActivity()));
                }
            }
            if (listener != null && imagePath != null) {
                listener.onAddImage(imagePath);
            }
            // After adding an image the board switches to hand mode; this happens even when no
            // path was found.
            editModel = 2;
            updateToolBtnState(handBtn);
            imgOptionPopWindow.dismiss();
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // Only a file that exists after capture counts, so a camera app that returned OK
            // without writing adds nothing and keeps the current tool.
            if (capturePhotoFile != null && capturePhotoFile.exists()) {
                String imagePath = capturePhotoFile.getAbsolutePath();
                if (listener != null && imagePath != null) {
                    listener.onAddImage(imagePath);
                }
                editModel = 2;
                updateToolBtnState(handBtn);
            }
            imgOptionPopWindow.dismiss();
        } else if(requestCode == 3 && resultCode == Activity.RESULT_OK && data != null){
            // Web result: a null path adds nothing and keeps the current tool, but the image panel
            // is still closed.
            String path = data.getStringExtra("crop_img_path");
            if (path != null) {
                if (listener != null) {
                    listener.onAddImage(path);
                }
                editModel = 2;
                updateToolBtnState(handBtn);
            }
            imgOptionPopWindow.dismiss();
        }
    }

    /**
     * Must be set for any toolbar action to reach the board; until then every event is dropped.
     */
    public void setOnPBSPToolsListener(OnPBSPToolsListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks through which the toolbar drives the board; sizes and colors are passed through as
     * the option views report them.
     */
    public interface OnPBSPToolsListener {
        void onPenColorChanged(int color);

        void onPenColorAlphaChanged(int alpha);

        void onEraserSizeChanged(int penSize);

        void onPenSizeChanged(int penSize);

        /**
         * Receives stroke type codes: 1 from the eraser button, 2 from the pen button, and 2 to 5
         * from the pen type panel.
         */
        void onPenTypeChanged(int penType);

        void onHandClick();

        void onTextClick();

        void onCloseClick();

        void onClearPaintClick();

        void onClearAttachClick();

        void onSaveToAlbumClick();

        /**
         * Called with an absolute file path from the gallery, the camera or the web activity.
         */
        void onAddImage(String imgPath);
    }
}
