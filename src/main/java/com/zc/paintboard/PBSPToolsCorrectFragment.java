/*
 * Fragment that runs a drawing toolbar for a correction board and sends each tool choice to its
 * host. Buttons pick pen, eraser, hand, text, image, clear and share, and each popup window tunes
 * one of them; results go out through OnPBSPToolsListener, and two text labels go to
 * CorrectListener. The fields editModel and strokeType record the active tool, and
 * updateToolBtnState turns them into the selected look of the buttons. Adding an image first asks
 * for permissions, then opens a gallery, camera or web activity, and onActivityResult passes the
 * chosen file path to onAddImage. Both listeners should be set by the host before the user starts
 * tapping.
 */
package com.zc.paintboard;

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
import android.widget.TextView;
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

public class PBSPToolsCorrectFragment extends Fragment {

    private ImageButton closeBtn;
    private ImageButton clearBtn;
    private ImageButton eraserBtn;
    private ImageButton imgBtn;
    private ImageButton textBtn;
    private ImageButton handBtn;
    private ImageButton penBtn;
    private ImageButton penColorBtn;
    /**
     * Public flags the host sets. canShared is read only once, when initShareOptionPopWindow
     * builds the share view during onCreateView, so it must be set before the view is created to
     * have any effect.
     */
    public boolean canSaved;
    public boolean canShared;
    private ImageButton shareBtn;
    private TextView tvCorrect;
    private TextView tvRevise;

    /**
     * Host callback for every tool action. Each use is guarded by a null check, so with no
     * listener set the toolbar still changes its own state but nothing reaches the board.
     */
    private OnPBSPToolsListener listener;

    private PBClearOptionView clearOptionView;
    private PopupWindow clearPopWindow;

    private PBEraserOptionView eraserOptionView;
    private PopupWindow eraserPopWindow;

    private PBPenColorPickerView colorPickerView;
    private PopupWindow colorPopWindow;

    private PBPenTypeView penTypeView;
    private PopupWindow penPopWindow;

    private PBImgOptionView imgOptionView;
    private PopupWindow imgOptionPopWindow;

    private PBShareOptionView shareOptionView;
    private PopupWindow sharePopWindow;

    /**
     * Filled in initData from the pb_color_list resource array and handed to the color picker. It
     * must exist before initColorPickerPopWindow runs.
     */
    private int[] colorList;
    private List<String> penTypeList;

    /**
     * Active mode: 1 means drawing with pen or eraser, 2 means the hand mode, also used after text
     * and image actions. updateToolBtnState reads it to decide which button to highlight.
     */
    private int editModel;
    /**
     * Stroke kind while editModel is 1: 1 is the eraser, and 2 to 5 are the four pen types in
     * penTypeList order. The value 2 is the default pen.
     */
    private int strokeType;

    /**
     * Records which image action (1 gallery, 2 camera) started the permission request.
     * onRequestPermissionsResult gets no such argument, so it reads this field to resume the right
     * action.
     */
    private int index = 0;
    /**
     * Target file for the camera. It is kept as a field because onActivityResult for request code
     * 2 reads this file back. The camera intent returns no path.
     */
    private File capturePhotoFile;
    private CorrectListener correctListener = null;

    /**
     * Inflates the toolbar layout and binds every button before initData runs. initData attaches
     * listeners to these fields, so the lookups must come first.
     */
    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pb_sp_correct_tools, container, false);
        closeBtn = v.findViewById(R.id.pb_sp_tools_close);
        clearBtn = v.findViewById(R.id.pb_sp_tools_clear);
        eraserBtn = v.findViewById(R.id.pb_sp_tools_eraser);
        imgBtn = v.findViewById(R.id.pb_sp_tools_image);
        textBtn = v.findViewById(R.id.pb_sp_tools_text);
        handBtn = v.findViewById(R.id.pb_sp_tools_hand);
        penBtn = v.findViewById(R.id.pb_sp_tools_pen);
        penColorBtn = v.findViewById(R.id.pb_sp_tools_pen_color);
        shareBtn = v.findViewById(R.id.pb_sp_tools_share);
        tvCorrect = v.findViewById(R.id.tv_correct);
        tvRevise = v.findViewById(R.id.tv_revise);
        initData();
        return v;
    }

    /**
     * Pushes the pen color stored in the color button's GradientDrawable fill back to the host
     * each time the fragment resumes. This keeps the board in step with the button.
     */
    @Override
    public void onResume() {
        GradientDrawable gd = (GradientDrawable) penColorBtn.getBackground();
        ColorStateList csl = null;
        // GradientDrawable.getColor exists only from API 24 (N). On older devices csl stays null,
        // color stays 0, and no color is sent.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            csl = gd.getColor();
        }
        int color = 0;
        if (csl != null) {
            color = csl.getDefaultColor();
        }
        // A fill color of 0 is treated as having no color set and is skipped.
        if (listener != null && color != 0)
            listener.onPenColorChanged(color);
        // When the stored color is white, the host first receives white from the line above and
        // then red here. Red is therefore the color that stays in effect.
        if (listener != null && color == Color.WHITE) listener.onPenColorChanged(Color.RED);
        super.onResume();
    }


    /**
     * Sets the initial tool state and then builds the UI in order. The lists must be filled before
     * initPopWindows because the color and pen views take them in their constructors. The last
     * call highlights the pen, since editModel 1 with strokeType 2 means the default pen.
     */
    private void initData() {
        editModel = 1;
        strokeType = 2;
        colorList = getResources().getIntArray(R.array.pb_color_list);
        penTypeList = new ArrayList<>();
        penTypeList.add("画笔");
        penTypeList.add("直线");
        penTypeList.add("圆形");
        penTypeList.add("矩形");

        initBtnPressState();
        initPopWindows();
        initBtnActions();
        correctAndRevise();
        updateToolBtnState(penBtn);
    }

    /**
     * Sets pressed and normal images for six buttons. The hand button is not included here;
     * updateToolBtnState sets its images directly.
     */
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

    /**
     * Hooks the revise and correct labels to CorrectListener. These handlers call it without
     * checking for null, so setCorrectListener must come before the user taps either label.
     */
    private void correctAndRevise() {
        tvRevise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                correctListener.Revise();
            }
        });
        tvCorrect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                correctListener.Correct();
            }
        });

    }
    /**
     * Builds the 200 by 170 dp clear menu. Both options forward to the host and then close the
     * popup. The final true makes the popup focusable, so a tap outside dismisses it.
     */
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

        clearPopWindow = new PopupWindow(clearOptionView, KMDisplayUtil.dp2px(getActivity(), 200), KMDisplayUtil.dp2px(getActivity(), 170), true);
        clearPopWindow.setTouchable(true);
        clearPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_tool_pop_content_bg));
    }

    /**
     * Color picker popup. Picking a color recolors the penColorBtn fill, which is the same value
     * onResume later reads back, then notifies the host and closes.
     */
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
            public void onAlphaChanged(float alphaRate) {
                if (listener != null) {
                    // Turns a percentage into an 8-bit alpha: 100 gives 255, and 50 gives
                    // 50*255/100 = 127.5, which the int cast cuts down to 127. The popup stays
                    // open, so the slider can be moved again and again.
                    listener.onPenColorAlphaChanged((int) (alphaRate * 255 / 100));
                }
            }
        });

        colorPopWindow = new PopupWindow(colorPickerView, KMDisplayUtil.dp2px(getActivity(), 350), KMDisplayUtil.dp2px(getActivity(), 420), true);
        colorPopWindow.setTouchable(true);
        colorPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_tool_pop_content_bg));
    }

    /**
     * Eraser size popup. Each size change goes straight to the host, and the popup is left open.
     */
    private void initEraserPopWindow() {
        eraserOptionView = new PBEraserOptionView(getActivity(), null);
        eraserOptionView.setOnEraserOptionListener(new PBEraserOptionView.OnEraserOptionListener() {
            @Override
            public void onEraserSizeChanged(int size) {
                if (listener != null) {
                    listener.onEraserSizeChanged(size);
                }
            }
        });

        eraserPopWindow = new PopupWindow(eraserOptionView, KMDisplayUtil.dp2px(getActivity(), 350), KMDisplayUtil.dp2px(getActivity(), 100), true);
        eraserPopWindow.setTouchable(true);
        eraserPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_tool_pop_content_bg));
    }

    /**
     * Pen popup. It lists the four shapes from penTypeList and a size control; size changes are
     * forwarded while the popup stays open.
     */
    private void initPenTypePopWindow() {
        penTypeView = new PBPenTypeView(getActivity(), null, penTypeList);
        penTypeView.setOnPenTypeViewListener(new PBPenTypeView.OnPenTypeViewListener() {
            @Override
            public void onPenTypeClick(int pos) {
                // list position -> stroke type
                int strokeType;
                // Position 0 to 3 maps to stroke types 2 to 5. Any other position falls back to 2,
                // the free pen, so type 1, which is kept for the eraser, can never be chosen here.
                switch (pos) {
                    case 0:
                        strokeType = 2;
                        break;
                    case 1:
                        strokeType = 3;
                        break;
                    case 2:
                        strokeType = 4;
                        break;
                    case 3:
                        strokeType = 5;
                        break;
                    default:
                        strokeType = 2;
                        break;
                }
                // The local variable hides the field, so the qualified name is needed to store the
                // choice. editModel is not touched, because this popup opens only while the pen is
                // already selected, and then editModel is 1.
                PBSPToolsCorrectFragment.this.strokeType = strokeType;
                if (listener != null) {
                    listener.onPenTypeChanged(strokeType);
                }
                penPopWindow.dismiss();
            }

            @Override
            public void onPenSizeChanged(int size) {
                if (listener != null) {
                    listener.onPenSizeChanged(size);
                }
            }
        });

        penPopWindow = new PopupWindow(penTypeView, KMDisplayUtil.dp2px(getActivity(), 350), KMDisplayUtil.dp2px(getActivity(), 420), true);
        penPopWindow.setTouchable(true);
        penPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_tool_pop_content_bg));
    }

    /**
     * Image source popup. Gallery and camera go through grantPermissions first, with the action
     * kept in index. The web option starts KMWebActivity at once with request code 3, which
     * onActivityResult handles.
     */
    private void initImgPopWindow() {
        imgOptionView = new PBImgOptionView(getActivity(), null);
        imgOptionView.setOnImgOptionListener(new PBImgOptionView.OnImgOptionListener() {
            @Override
            public void onPhotoClick() {
                index = 1;
                grantPermissions(index);
            }

            @Override
            public void onCameraClick() {
                index = 2;
                grantPermissions(index);
            }

            @Override
            public void onWebClick() {
                Intent intent = new Intent();
                intent.setClass(getActivity(), KMWebActivity.class);
                startActivityForResult(intent, 3);
            }
        });

        imgOptionPopWindow = new PopupWindow(imgOptionView, KMDisplayUtil.dp2px(getActivity(), 350), KMDisplayUtil.dp2px(getActivity(), 300), true);
        imgOptionPopWindow.setTouchable(true);
        imgOptionPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_tool_pop_content_bg));
    }

    /**
     * Share popup. Save-to-album forwards to the host and closes. The current-page option only
     * closes the popup.
     */
    private void initShareOptionPopWindow() {
        shareOptionView = new PBShareOptionView(getActivity(), null);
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
                sharePopWindow.dismiss();
            }
        });

        sharePopWindow = new PopupWindow(shareOptionView, KMDisplayUtil.dp2px(getActivity(), 200), KMDisplayUtil.dp2px(getActivity(), 170), true);
        sharePopWindow.setTouchable(true);
        sharePopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_tool_pop_content_bg));
    }

    /**
     * Wires every toolbar button. Each popup is centered under its button: the x offset
     * (buttonWidth - popupWidth) / 2 is negative when the popup is wider. For example, a 60 px
     * button with a 400 px popup gives (60 - 400) / 2 = -170.
     */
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
                clearPopWindow.showAsDropDown(v, (v.getWidth() - clearPopWindow.getWidth()) / 2, KMDisplayUtil.dp2px(v.getContext(), 5));
            }
        });

        penColorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorPopWindow.showAsDropDown(v, (v.getWidth() - colorPopWindow.getWidth()) / 2, KMDisplayUtil.dp2px(v.getContext(), 9));
            }
        });

        penBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A first tap on the pen switches to the default pen (type 2) without opening the
                // popup. Only a tap while the pen is already selected opens the pen options. Note
                // that a second tap keeps any shape picked earlier.
                if (penBtn.isSelected()) {
                    penPopWindow.showAsDropDown(v, (v.getWidth() - penPopWindow.getWidth()) / 2, KMDisplayUtil.dp2px(v.getContext(), 5));
                } else {
                    if (listener != null) {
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
                // Same two-step rule as the pen: the first tap switches to eraser stroke type 1,
                // and a tap while already selected opens the size popup.
                if (eraserBtn.isSelected()) {
                    eraserPopWindow.showAsDropDown(v, (v.getWidth() - eraserPopWindow.getWidth()) / 2, KMDisplayUtil.dp2px(v.getContext(), 5));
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
                // Hand and text both set editModel to 2. Because updateToolBtnState highlights
                // from editModel and not from its argument, tapping text also shows the hand
                // button as selected.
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
                updateToolBtnState(textBtn);
                if (listener != null) {
                    listener.onTextClick();
                }
            }
        });

        imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgOptionPopWindow.showAsDropDown(v, (v.getWidth() - imgOptionPopWindow.getWidth()) / 2, KMDisplayUtil.dp2px(v.getContext(), 5));
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopWindow.showAsDropDown(v, (v.getWidth() - sharePopWindow.getWidth()) / 2, KMDisplayUtil.dp2px(v.getContext(), 5));
            }
        });
    }

    /**
     * Clears the selected state of pen, eraser and hand, except for the button passed in, then
     * selects one of them from editModel and strokeType. For example, editModel 1 with strokeType
     * 1 selects the eraser, and editModel 2 selects hand. Any other editModel leaves all three
     * cleared, except a passed-in button that was already selected.
     */
    private void updateToolBtnState(ImageButton mBtn) {
        if (mBtn != penBtn) {
            penBtn.setSelected(false);
            penBtn.setImageResource(R.mipmap.pb_pen);
        }
        if (mBtn != eraserBtn) {
            eraserBtn.setSelected(false);
            eraserBtn.setImageResource(R.mipmap.pb_rubber);
        }
        if (mBtn != handBtn) {
            handBtn.setSelected(false);
            handBtn.setImageResource(R.mipmap.pb_hand);
        }

        if (editModel == 1) {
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

    /**
     * Starts the permission check for an image action. It runs the action right away when no
     * permission is pending; otherwise it waits for onRequestPermissionsResult, which reads the
     * index field.
     */
    public void grantPermissions(int index) {
        ArrayList<String> strings_Describe = new ArrayList<>();
        ArrayList<String> permissionList = new ArrayList<>();
        // The request is made only on API 23 and above.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Labels shown by KMPermission for the requested permissions.
            strings_Describe.add("存储数据");
            strings_Describe.add("访问数据");
            strings_Describe.add("使用麦克风");
            strings_Describe.add("使用相机");
            strings_Describe.add("");
            permissionList.add("android.permission.WRITE_EXTERNAL_STORAGE");
            permissionList.add("android.permission.READ_EXTERNAL_STORAGE");
            permissionList.add("android.permission.RECORD_AUDIO");
            permissionList.add("android.permission.CAMERA");
            KMPermission kmPermission = KMPermission.getInstance(strings_Describe, permissionList);
            kmPermission.requestPermission(getActivity());
        }
        // The SDK test comes first, so below API 23 the short circuit means
        // KMPermission.requestPermission is never read. That instance is only set up in the branch
        // above.
        if (Build.VERSION.SDK_INT < 23 || KMPermission.requestPermission.permission.size() == 0) {
            startFunction(index);
        }
    }

    @Override   //授权回调接口
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled. The permission state is checked again, and the saved
        // index action runs only when nothing is still missing. Otherwise the user is told to
        // grant the permissions in system settings.
        if (requestCode == 1) {
            KMPermission kmPermission = KMPermission.requestPermission;
            kmPermission.checkPermission();   //再次执行权限检查
            if (kmPermission.permission.size() > 0) {
                Toast.makeText(getActivity(), "请到设置界面给予拍照录音存储权限", Toast.LENGTH_LONG).show();
            } else {
                startFunction(index);
            }
        }
    }

    /**
     * Launches the activity for the saved action. Request codes 1 (gallery) and 2 (camera) are the
     * ones onActivityResult checks for. Any other index does nothing.
     */
    private void startFunction(int index) {
        switch (index) {
            case 1:
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 1);
                break;

            case 2:
                // 拍照
                capturePhotoFile = new File(PBFolderManager.pbFolderPath(getActivity()), "tmp_capture.jpg");
                // Deletes an older capture first, so the exists check in onActivityResult can only
                // see the photo from this launch.
                if (capturePhotoFile.exists()) {
                    capturePhotoFile.delete();
                }
                try {
                    capturePhotoFile.getParentFile().createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    // If the folder step throws, the camera is not launched and the method ends
                    // quietly.
                    return;
                }
                Intent takePhotoIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // Lets the camera app read the URI passed in EXTRA_OUTPUT.
                takePhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                takePhotoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                Uri photoUri = null;
                String authority;
                // The FileProvider authority is chosen from the app name that
                // KMFileUtil.getAppName returns. It must match a provider declared in the
                // manifest, or getUriForFile fails.
                if ("全景学生".equals(KMFileUtil.getAppName(getActivity()))) {
                    authority = "com.zc.szoomclass.fileprovider";
                } else {
                    authority = "com.zc.tzoomclass.fileprovider";
                }
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    photoUri = FileProvider.getUriForFile(getContext(),
                            authority, capturePhotoFile);
                } else {
                    photoUri = Uri.fromFile(capturePhotoFile);
                }
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        photoUri);
                startActivityForResult(takePhotoIntent, 2);
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 如果返回码是可以用的
        // result值是-1 用这个呀
        if (requestCode == 1 && resultCode == getActivity().RESULT_OK && null != data) {
            Uri selectedImage = data.getData();

            // Resolves the picked content URI to a file path through the DATA column. imgPath
            // stays null if the cursor is null, empty, or lacks the column.
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            Cursor c = getActivity().getContentResolver().query(
                    selectedImage, filePathColumns, null, null, null);
            String imgPath = null;
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(filePathColumns[0]);
                        if (columnIndex >= 0) {
                            imgPath = c.getString(columnIndex);
                        }
                    }
                } finally {
                    // Closes the cursor in finally, so it is released even if reading the row
                    // throws.
                    c.close();
                }
            }
            // On API 29 and later, the path is turned back into a content URI and copied into the
            // app's own folder. The copy's path then replaces the original. If no URI is found,
            // the original path is kept.
            if (imgPath != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                Uri imageUri = PBFolderManager.getImageContentUri(getActivity(),
                        imgPath);
                if (imageUri != null) {
                    imgPath = PBFolderManager.writeToAppOwnFile(getActivity(),
                            imageUri, PBFolderManager.pbFolderPath(getActivity()));
                }
            }
            if (listener != null && imgPath != null) {
                listener.onAddImage(imgPath);
            }
            // In the gallery branch, hand mode is set and the popup closed even when no path was
            // found.
            editModel = 2;
            updateToolBtnState(handBtn);
            imgOptionPopWindow.dismiss();

        } else if (requestCode == 2 && resultCode == getActivity().RESULT_OK) {
            // The camera returns no data intent. Success is judged by the capture file existing,
            // and the popup is closed either way.
            if (capturePhotoFile != null && capturePhotoFile.exists()) {
                String imgPath = capturePhotoFile.getAbsolutePath();
                if (listener != null && imgPath != null) {
                    listener.onAddImage(imgPath);
                }

                editModel = 2;
                updateToolBtnState(handBtn);
            }
            imgOptionPopWindow.dismiss();
        } else if (requestCode == 3 && resultCode == getActivity().RESULT_OK) {
            if (data != null) {
                // The web activity returns its image path in the crop_img_path extra. With no data
                // intent, the popup is left open.
                String imgPath = data.getStringExtra("crop_img_path");
                if (imgPath != null) {
                    if (listener != null) {
                        listener.onAddImage(imgPath);
                    }
                    editModel = 2;
                    updateToolBtnState(handBtn);
                }
                imgOptionPopWindow.dismiss();
            }
        }
    }


    public void setOnPBSPToolsListener(OnPBSPToolsListener l) {
        listener = l;
    }

    public void setCorrectListener(CorrectListener correctListener) {
        this.correctListener = correctListener;
    }

    /**
     * Callbacks from the toolbar to the drawing board host. penType values are 1 for the eraser
     * and 2 to 5 for the pen shapes. Alpha is 0 to 255, and image paths are absolute file paths.
     */
    public interface OnPBSPToolsListener {
        void onCloseClick();

        void onClearPaintClick();

        void onClearAttachClick();

        void onPenColorChanged(int color);

        void onPenColorAlphaChanged(int alpha);

        void onSaveToAlbumClick();

        void onPenTypeChanged(int penType);

        void onPenSizeChanged(int penSize);

        void onEraserSizeChanged(int eraserSize);

        void onAddImage(String imagePath);

        void onHandClick();

        void onTextClick();
    }


    /**
     * Actions for the two correction labels, called from the click handlers set up in
     * correctAndRevise.
     */
    public interface CorrectListener {
        void Correct();

        void Revise();


    }
}
