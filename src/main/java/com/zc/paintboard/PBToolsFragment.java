/*
 * Builds the paint board's toolbar and turns button taps and popup choices into calls on a single
 * OnPBToolsListener set by the host. onCreateView finds the buttons, then initData sets the
 * defaults, builds one PopupWindow per option panel and wires the click handlers. The pen, eraser,
 * hand and text buttons share editModel and strokeType, which updateToolBtnState reads to decide
 * which button is shown selected. Adding an image starts in the image popup. Gallery and camera go
 * through a permission request, the web option opens an activity directly, and all three come back
 * through onActivityResult, which passes a local file path to the listener and switches to hand
 * mode. The host pushes state the other way through the public setters, the undo and redo image
 * methods and the canSaved flag.
 */
package com.zc.paintboard;

import android.Manifest;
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
import androidx.core.content.FileProvider;

import com.zc.kmkit.KMButton;
import com.zc.kmkit.file.KMFileUtil;
import com.zc.kmkit.util.KMDisplayUtil;
import com.zc.kmkit.util.KMPermission;
import com.zc.kmkit.webview.KMWebActivity;
import com.zc.paintboard.data.PBBgInfo;
import com.zc.paintboard.tools.PBBgImgListView;
import com.zc.paintboard.tools.PBClearOptionView;
import com.zc.paintboard.tools.PBCloseOptionView;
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

/**
 * Results of the startActivityForResult calls made here come back to this fragment's own
 * onActivityResult, keyed by request codes 1 to 3.
 */
public class PBToolsFragment extends Fragment
{
    private ImageButton closeBtn, clearBtn, eraserBtn;
    /**
     * Public so the host can reach the undo and redo buttons directly; changeUndoBtn and
     * changeRedoBtn only swap their images and leave the click handlers attached.
     */
    public ImageButton undoBtn, redoBtn;
    private ImageButton imgBtn, textBtn, handBtn, penBtn, penColorBtn, bgImgBtn;
    private ImageButton shareBtn, prevPageBtn, nextPageBtn;
    private TextView pageNumTextView;
    /**
     * Each popup is built once in initPopWindows and reused; button clicks only show it, and most
     * panel callbacks dismiss it after notifying the listener.
     */
    private PopupWindow closePopWindow, penPopWindow, colorPopWindow, clearPopWindow;
    private PopupWindow eraserPopWindow;
    private PopupWindow imgOptionPopWindow, sharePopWindow, bgImgPopWindow;
    /**
     * Set through setOnPBToolsListener; it must be set before the user can tap undo or redo, whose
     * handlers call it directly.
     */
    private OnPBToolsListener listener;
    /**
     * Colors read from a resource array in initData and handed to the color picker panel's
     * constructor.
     */
    private int[] colorList;
    /**
     * Labels in the order the pen type panel reports indexes, 0 pen, 1 line, 2 circle, 3
     * rectangle, which onPenTypeClick maps to stroke types 2 to 5.
     */
    private List<String> penTypeList;
    private PBCloseOptionView closeOptionView;
    private PBPenTypeView penTypeView;
    private PBPenColorPickerView colorPickerView;
    private PBClearOptionView clearOptionView;
    private PBEraserOptionView eraserOptionView;
    private PBImgOptionView imgOptionView;
    private PBShareOptionView shareOptionView;
    private PBBgImgListView bgImgListView;
    /**
     * Starts at 1. updateToolBtnState selects the eraser or the pen for 1 and the hand for 2, so
     * the text button never shows as selected.
     */
    private int editModel;  // 1.画笔编辑  2.手模式或添加文本
    /**
     * The same codes go to the listener through onPenTypeChanged; updateToolBtnState only checks
     * whether the value is 1 or not.
     */
    private int strokeType; //1.橡皮 2.画笔 3.直线 4.圆形 5.矩形
    /**
     * Set by the host; if it is true when the close button is tapped, the close panel is told it
     * can save. Nothing in this class sets it back to false.
     */
    public boolean canSaved;

    //点击添加图片是根据index处理操作
    private int index = 0;
    //拍照的图片
    private File capturePhotoFile;

    /**
     * The buttons are looked up before initData runs because every init step attaches images or
     * listeners to them; attachToRoot is false so the fragment's container adds the view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_pb_tools, container, false);

        closeBtn = rootView.findViewById(R.id.pb_tools_close);
        undoBtn = rootView.findViewById(R.id.pb_tools_undo);
        redoBtn = rootView.findViewById(R.id.pb_tools_redo);
        clearBtn = rootView.findViewById(R.id.pb_tools_clear);
        eraserBtn = rootView.findViewById(R.id.pb_tools_eraser);
        imgBtn = rootView.findViewById(R.id.pb_tools_image);
        textBtn = rootView.findViewById(R.id.pb_tools_text);
        handBtn = rootView.findViewById(R.id.pb_tools_hand);
        penBtn = rootView.findViewById(R.id.pb_tools_pen);
        penColorBtn = rootView.findViewById(R.id.pb_tools_pen_color);
        bgImgBtn = rootView.findViewById(R.id.pb_tools_bg_image);
        shareBtn = rootView.findViewById(R.id.pb_tools_share);
        prevPageBtn = rootView.findViewById(R.id.pb_tools_prev_page);
        nextPageBtn = rootView.findViewById(R.id.pb_tools_next_page);
        pageNumTextView = rootView.findViewById(R.id.pb_tools_page_number);

        initData();

        return rootView;
    }

    /**
     * Defaults to pen drawing, with editModel 1 and strokeType 2. The color and pen type lists
     * must exist before initPopWindows, because the color and pen type panels take them in their
     * constructors. updateToolBtnState runs last so the pen button starts selected.
     */
    private void initData()
    {
        editModel = 1;
        strokeType = 2; //画笔
        colorList = getResources().getIntArray(R.array.pb_color_list);
        penTypeList = new ArrayList<>();
        penTypeList.add("画笔");
        penTypeList.add("直线");
        penTypeList.add("圆形");
        penTypeList.add("矩形");

        initBtnPressState();
        initPopWindows();
        initBtnActions();
        updateToolBtnState(penBtn);
    }

    /**
     * Only these six buttons get a normal and pressed image pair from KMButton; pen and eraser
     * images are also set directly by updateToolBtnState, hand only there, and undo and redo by
     * the change methods.
     */
    private void initBtnPressState()
    {
        KMButton.setPressImgState(clearBtn, R.mipmap.pb_clear, R.mipmap.pb_clear_selected);
        KMButton.setPressImgState(eraserBtn, R.mipmap.pb_rubber, R.mipmap.pb_rubber_selected);
        KMButton.setPressImgState(imgBtn, R.mipmap.pb_attach, R.mipmap.pb_attach_selected);
        KMButton.setPressImgState(textBtn, R.mipmap.pb_text, R.mipmap.pb_text_selected);
        KMButton.setPressImgState(penBtn, R.mipmap.pb_pen, R.mipmap.pb_pen_selected);
        KMButton.setPressImgState(shareBtn, R.mipmap.pb_share, R.mipmap.pb_share_selected);
    }

    /**
     * Builds all eight option panels up front. Each is sized in dp converted to pixels and created
     * focusable, so it takes input until it is dismissed.
     */
    private void initPopWindows()
    {
        initCloseOptionPopWindow();
        initPenTypePopWindow();
        initColorPickerPopWindow();
        initClearOptionPopWindow();
        initEraserPopWindow();
        initImgPopWindow();
        initShareOptionPopWindow();
        initBgImgPopWindow();
    }

    /**
     * Close and save each call the listener first and then dismiss the panel; with no listener
     * set, a tap just closes the panel.
     */
    private void initCloseOptionPopWindow()
    {
        closeOptionView = new PBCloseOptionView(getActivity(), null);
        closeOptionView.setOnCloseOptionListener(new PBCloseOptionView.OnCloseOptionListener()
        {
            @Override
            public void onCloseClick()
            {
                if (listener != null)
                    listener.onCloseClick();
                closePopWindow.dismiss();
            }

            @Override
            public void onSaveClick()
            {
                if (listener != null)
                    listener.onSaveClick();
                closePopWindow.dismiss();
            }
        });
        closePopWindow = new PopupWindow(closeOptionView, KMDisplayUtil.dp2px(getActivity(), 200), KMDisplayUtil.dp2px(getActivity(), 170), true);
        closePopWindow.setTouchable(true);
        closePopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_tool_pop_content_bg));
    }

    /**
     * Two separate clears: drawn strokes go to onClearPaintClick and attached content to
     * onClearAttachClick, and either choice closes the panel.
     */
    private void initClearOptionPopWindow()
    {
        clearOptionView = new PBClearOptionView(getActivity(), null);
        clearOptionView.setOnClearOptionListener(new PBClearOptionView.OnClearOptionListener()
        {
            @Override
            public void onClearDrawClick()
            {
                if (listener != null)
                    listener.onClearPaintClick();
                clearPopWindow.dismiss();
            }

            @Override
            public void onClearAttachClick()
            {
                if (listener != null)
                    listener.onClearAttachClick();
                clearPopWindow.dismiss();
            }
        });
        clearPopWindow = new PopupWindow(clearOptionView, KMDisplayUtil.dp2px(getActivity(), 200), KMDisplayUtil.dp2px(getActivity(), 170), true);
        clearPopWindow.setTouchable(true);
        clearPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_tool_pop_content_bg));
    }

    private void initColorPickerPopWindow()
    {
        colorPickerView = new PBPenColorPickerView(getActivity(), null, colorList);
        colorPickerView.setOnPenColorPickerListener(new PBPenColorPickerView.OnPenColorPickerListener()
        {
            @Override
            public void onColorClick(int curColor)
            {
                // This cast requires the pen color button's background to be a GradientDrawable,
                // or it throws. The picked color is stored on it so the button shows that color
                // and onResume can read it back.
                GradientDrawable btnDrawable = (GradientDrawable) penColorBtn.getBackground();
                btnDrawable.setColor(curColor);
                if (listener != null)
                    listener.onPenColorChanged(curColor);
                // Only a color pick dismisses the panel; alpha changes leave it open so the slider
                // can keep moving.
                colorPopWindow.dismiss();
            }

            @Override
            public void onAlphaChanged(float progress)
            {
                if (listener != null)
                    listener.onPenColorAlphaChanged((int) (progress * 255 / 100));
            }
        });
        colorPopWindow = new PopupWindow(colorPickerView, KMDisplayUtil.dp2px(getActivity(), 350), KMDisplayUtil.dp2px(getActivity(), 420), true);
        colorPopWindow.setTouchable(true);
        colorPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_tool_pop_content_bg));
    }

    /**
     * Each time the fragment resumes, re-sends the color shown on the pen color button to the
     * listener, so the host's pen matches the toolbar.
     */
    @Override
    public void onResume()
    {
        int oldColor = 0;
        GradientDrawable btnDrawable = (GradientDrawable) penColorBtn.getBackground();
        ColorStateList colorState = null;
        // GradientDrawable.getColor exists only from API 24; below that colorState stays null,
        // oldColor stays 0 and no color is sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            colorState = btnDrawable.getColor();
        //GradientDrawable 不设置颜色则返回的colorState为null
        if (colorState != null)
            oldColor = colorState.getDefaultColor();

        // 0 means no color was read (it is also fully transparent black) and is skipped.
        if (listener != null && oldColor != 0)
        {
            listener.onPenColorChanged(oldColor);
        }

        // -1 is 0xFFFFFFFF, opaque white. In that case the listener first gets -1 from the block
        // above and then black, so black is the last color sent.
        if (listener != null && oldColor == -1)
        {
            listener.onPenColorChanged(Color.BLACK);
        }

        super.onResume();
    }

    /**
     * The eraser panel only reports size changes; nothing here dismisses it, so it stays open
     * while the size is adjusted.
     */
    private void initEraserPopWindow()
    {
        eraserOptionView = new PBEraserOptionView(getActivity(), null);
        eraserOptionView.setOnEraserOptionListener(new PBEraserOptionView.OnEraserOptionListener()
        {
            @Override
            public void onEraserSizeChanged(int size)
            {
                if (listener != null)
                    listener.onEraserSizeChanged(size);
            }
        });

        eraserPopWindow = new PopupWindow(eraserOptionView, KMDisplayUtil.dp2px(getActivity(), 350), KMDisplayUtil.dp2px(getActivity(), 100), true);
        eraserPopWindow.setTouchable(true);
        eraserPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_tool_pop_content_bg));
    }

    /**
     * Only swaps the image; the button is never disabled here, so taps still reach onUndoClick
     * either way.
     */
    public void changeUndoBtn(boolean enable)
    {
        if (enable)
            undoBtn.setImageResource(R.mipmap.pb_undo_selected);
        else
            undoBtn.setImageResource(R.mipmap.pb_undo);
    }

    /**
     * Same as changeUndoBtn, for the redo button.
     */
    public void changeRedoBtn(boolean enable)
    {
        if (enable)
            redoBtn.setImageResource(R.mipmap.pb_redo_selected);
        else
            redoBtn.setImageResource(R.mipmap.pb_redo);
    }

    private void initPenTypePopWindow()
    {
        penTypeView = new PBPenTypeView(getActivity(), null, penTypeList);
        penTypeView.setOnPenTypeViewListener(new PBPenTypeView.OnPenTypeViewListener()
        {
            @Override
            public void onPenTypeClick(int index)
            {
                // Defaults to 2 (pen), so an index outside 0 to 3 selects the pen. For example,
                // index 2 maps to 4, circle.
                int curStrokeType = 2;
                switch (index)
                {
                    case 0:
                        curStrokeType = 2;
                        break;
                    case 1:
                        curStrokeType = 3;
                        break;
                    case 2:
                        curStrokeType = 4;
                        break;
                    case 3:
                        curStrokeType = 5;
                        break;
                }
                // Kept in strokeType so the fragment's own mode matches what the listener is told;
                // size changes below leave the panel open.
                strokeType = curStrokeType;
                if (listener != null)
                    listener.onPenTypeChanged(curStrokeType);
                penPopWindow.dismiss();
            }

            @Override
            public void onPenSizeChanged(int size)
            {
                if (listener != null)
                    listener.onPenSizeChanged(size);
            }
        });
        penPopWindow = new PopupWindow(penTypeView, KMDisplayUtil.dp2px(getActivity(), 350), KMDisplayUtil.dp2px(getActivity(), 420), true);
        penPopWindow.setTouchable(true);
        penPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_tool_pop_content_bg));
    }

    /**
     * 向系统请求权限
     */
    public void grantPermissions(int openMethod)
    {
        //填入你需要的权限
        ArrayList<String> permission = new ArrayList<>();
        ArrayList<String> permissionDescription = new ArrayList<>();
        // The runtime request runs only on API 23 and later, where dangerous permissions are
        // granted at run time; the lists cover storage, microphone and camera.
        if (Build.VERSION.SDK_INT >= 23)
        {
            permission.add("存储数据");
            permission.add("访问数据");
            permission.add("使用麦克风");
            permission.add("使用相机");
            permission.add("");

            permissionDescription.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissionDescription.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionDescription.add(Manifest.permission.RECORD_AUDIO);
            permissionDescription.add(Manifest.permission.CAMERA);
            // KMPermission.requestPermission is the static instance read just below and again in
            // onRequestPermissionsResult.
            KMPermission.getInstance(permission, permissionDescription).requestPermission(getActivity());
        }
        // When nothing is pending, the action starts at once; otherwise it waits for
        // onRequestPermissionsResult. Below API 23 no request is made here.
        if (Build.VERSION.SDK_INT < 23 || KMPermission.requestPermission.permission.size() == 0)
        {
            // openMethod 1 opens the gallery and 2 the camera; any other value does nothing in
            // startFunction.
            startFunction(openMethod);
        }
    }

    /**
     * Reacts only to request code 1. It re-checks the permissions and starts the saved action once
     * none are still pending.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1)
        {
            KMPermission m_permission = KMPermission.requestPermission;
            m_permission.checkPermission();
            if (m_permission.permission.size() > 0)
            {
                // If any permission is still pending, the flow ends with a long toast asking the
                // user to grant photo, recording and storage access in settings.
                Toast.makeText(getActivity(), "请到设置界面给予拍照录音存储权限", Toast.LENGTH_LONG).show();
            } else
            {
                // Uses the index field, which onPhotoClick or onCameraClick set just before
                // calling grantPermissions, because this callback carries no open method.
                startFunction(index);
            }
        }
    }

    //启动功能 index: 1.相册选图 2.拍照
    private void startFunction(int index)
    {
        // The parameter shadows the index field; request codes 1 and 2 match the cases handled in
        // onActivityResult.
        switch (index)
        {
            case 1:
            {
                // Picks from the shared image collection; onActivityResult resolves the returned
                // content URI to a file path.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 1);
            }
            break;
            case 2:
            {
                // Every capture goes to the same file in the board folder. Deleting an older copy
                // first means the exists check in onActivityResult only passes when the camera
                // wrote a new one.
                capturePhotoFile = new File(PBFolderManager.pbFolderPath(getActivity()), "tmp_capture.jpg");
                if (capturePhotoFile.exists())
                    capturePhotoFile.delete();
                // If this step throws, the camera is not launched and no request is pending.
                try
                {
                    capturePhotoFile.getParentFile().createNewFile();
                } catch (IOException e)
                {
                    e.printStackTrace();
                    return;
                }
                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                //适配7.0设备
                String fileProviderName = "";
                // The FileProvider authority depends on which app this code is built into, chosen
                // by comparing the app's name.
                if ("全景学生".equals(KMFileUtil.getAppName(getActivity())))
                    fileProviderName = "com.zc.szoomclass.fileprovider";
                else
                    fileProviderName = "com.zc.tzoomclass.fileprovider";
                // SDK_INT > 23 means API 24 and later, where handing a file URI to another app
                // throws FileUriExposedException, so a FileProvider content URI is used instead.
                // getUriForFile throws if the authority matches no provider the app declares.
                Uri uri = Build.VERSION.SDK_INT > 23 ? FileProvider.getUriForFile(getContext(), fileProviderName, capturePhotoFile) : Uri.fromFile(capturePhotoFile);
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(openCameraIntent, 2);
            }
            break;
        }
    }

    /**
     * Gallery and camera go through the permission step, while the web option starts KMWebActivity
     * directly with request code 3. None of the three dismisses the panel here; onActivityResult
     * does that after an OK result.
     */
    private void initImgPopWindow()
    {
        imgOptionView = new PBImgOptionView(getActivity(), null);
        imgOptionView.setOnImgOptionListener(new PBImgOptionView.OnImgOptionListener()
        {
            @Override
            public void onPhotoClick()
            {
                index = 1;
                grantPermissions(index);
            }

            @Override
            public void onCameraClick()
            {
                index = 2;
                grantPermissions(index);
            }

            @Override
            public void onWebClick()
            {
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
     * Save to album and share current page each go to the listener and then close the panel;
     * setCanSharedPage controls the share option on this panel.
     */
    private void initShareOptionPopWindow()
    {
        shareOptionView = new PBShareOptionView(getActivity(), null);
        shareOptionView.setOnShareOptionListener(new PBShareOptionView.OnShareOptionListener()
        {
            @Override
            public void onSaveAlbumClick()
            {
                if (listener != null)
                    listener.onSaveToAlbumClick();
                sharePopWindow.dismiss();
            }

            @Override
            public void onShareCurPageClick()
            {
                if (listener != null)
                    listener.onShareCurPageClick();
                sharePopWindow.dismiss();
            }
        });
        sharePopWindow = new PopupWindow(shareOptionView, KMDisplayUtil.dp2px(getActivity(), 200), KMDisplayUtil.dp2px(getActivity(), 170), true);
        sharePopWindow.setTouchable(true);
        sharePopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_tool_pop_content_bg));
    }

    /**
     * Choosing a background passes the chosen PBBgInfo to the listener and closes the list.
     */
    private void initBgImgPopWindow()
    {
        bgImgListView = new PBBgImgListView(getActivity(), null);
        bgImgListView.setOnBgImageClickListener(new PBBgImgListView.OnBgImageClickListener()
        {
            @Override
            public void onBgImgClick(PBBgInfo bgInfo)
            {
                if (listener != null)
                    listener.onBgImgChanged(bgInfo);
                bgImgPopWindow.dismiss();
            }
        });
        bgImgPopWindow = new PopupWindow(bgImgListView, KMDisplayUtil.dp2px(getActivity(), 280), KMDisplayUtil.dp2px(getActivity(), 500), true);
        bgImgPopWindow.setTouchable(true);
        bgImgPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_tool_pop_content_bg));
    }

    /**
     * Buttons with a popup open it below themselves, centred: the x offset is (button width -
     * popup width) / 2 and y is 5 dp (9 dp for the color button). For example, a 48 px button and
     * a 400 px popup give (48 - 400) / 2 = -176 px, which shifts the popup left so both centres
     * line up.
     */
    private void initBtnActions()
    {
        closeBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // canSaved is only passed on when true; once the close panel has been told it can
                // save, this handler never tells it otherwise.
                if (canSaved)
                {
                    closeOptionView.canSaved = true;
                    closeOptionView.isCanSave();
                }
                closePopWindow.showAsDropDown(v, (v.getWidth() - closePopWindow.getWidth()) / 2, KMDisplayUtil.dp2px(v.getContext(), 5));
            }
        });

        undoBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onUndoClick();
            }
        });

        redoBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onRedoClick();
            }
        });

        clearBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clearPopWindow.showAsDropDown(v, (v.getWidth() - clearPopWindow.getWidth()) / 2, KMDisplayUtil.dp2px(v.getContext(), 5));
            }
        });

        penColorBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                colorPopWindow.showAsDropDown(v, (v.getWidth() - colorPopWindow.getWidth()) / 2, KMDisplayUtil.dp2px(v.getContext(), 9));
            }
        });

        penBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A tap on an unselected pen switches back to plain pen (type 2), dropping any
                // line, circle or rectangle choice. A tap on the already selected pen opens the
                // type and size panel instead.
                if (penBtn.isSelected())
                {
                    penPopWindow.showAsDropDown(v, (v.getWidth() - penPopWindow.getWidth()) / 2, KMDisplayUtil.dp2px(v.getContext(), 5));
                } else
                {
                    if (listener != null)
                        listener.onPenTypeChanged(2);
                    editModel = 1;
                    strokeType = 2;
                }
                // Runs in both branches; in the popup branch editModel and strokeType are
                // unchanged, so the selection stays as it was.
                updateToolBtnState(penBtn);
            }
        });

        eraserBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same two-step pattern as the pen: the first tap selects the eraser (type 1) and
                // the next tap opens its size panel.
                if (eraserBtn.isSelected())
                {
                    eraserPopWindow.showAsDropDown(v, (v.getWidth() - eraserPopWindow.getWidth()) / 2, KMDisplayUtil.dp2px(v.getContext(), 5));
                } else
                {
                    if (listener != null)
                        listener.onPenTypeChanged(1);
                    editModel = 1;
                    strokeType = 1;
                }
                updateToolBtnState(eraserBtn);
            }
        });

        handBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hand and text both set edit mode 2, which shows as the hand button selected.
                // strokeType is kept, but pen and eraser become unselected, so their next tap
                // picks a stroke type again.
                editModel = 2;
                updateToolBtnState(handBtn);
                if (listener != null)
                    listener.onHandClick();
            }
        });

        textBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                editModel = 2;
                updateToolBtnState(textBtn);
                if (listener != null)
                    listener.onTextClick();
            }
        });

        imgBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                imgOptionPopWindow.showAsDropDown(v, (v.getWidth() - imgOptionPopWindow.getWidth()) / 2, KMDisplayUtil.dp2px(v.getContext(), 5));
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sharePopWindow.showAsDropDown(v, (v.getWidth() - sharePopWindow.getWidth()) / 2, KMDisplayUtil.dp2px(v.getContext(), 5));
            }
        });

        bgImgBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                bgImgPopWindow.showAsDropDown(v, (v.getWidth() - bgImgPopWindow.getWidth()) / 2, KMDisplayUtil.dp2px(v.getContext(), 5));
            }
        });

        // The fragment keeps no page index; the page label and button states come only from
        // setPageNumText and the enable setters.
        prevPageBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                    listener.onPrevPageClick();
            }
        });

        nextPageBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                    listener.onNextPageClick();
            }
        });
    }

    /**
     * Must run after onCreateView, since shareOptionView is created there.
     */
    public void setCanSharedPage(boolean canShared)
    {
        shareOptionView.setCanShareCurPage(canShared);
    }

    /**
     * curBtn only decides which of pen, eraser and hand are skipped in the reset; the button shown
     * selected is picked from editModel and strokeType. For example, editModel 1 with strokeType 3
     * selects the pen, and editModel 2 selects the hand whatever button was passed.
     */
    private void updateToolBtnState(ImageButton curBtn)
    {
        //初始化各功能按钮的状态为未选中
        if (curBtn != penBtn)
        {
            penBtn.setSelected(false);
            penBtn.setImageResource(R.mipmap.pb_pen);
        }

        if (curBtn != eraserBtn)
        {
            eraserBtn.setSelected(false);
            eraserBtn.setImageResource(R.mipmap.pb_rubber);
        }
        if (curBtn != handBtn)
        {
            handBtn.setSelected(false);
            handBtn.setImageResource(R.mipmap.pb_hand);
        }

        if (editModel == 1)
        {
            if (strokeType == 1)
            {
                eraserBtn.setSelected(true);
                eraserBtn.setImageResource(R.mipmap.pb_rubber_selected);
            } else
            {
                penBtn.setSelected(true);
                penBtn.setImageResource(R.mipmap.pb_pen_selected);
            }
        } else if (editModel == 2)
        {
            handBtn.setSelected(true);
            handBtn.setImageResource(R.mipmap.pb_hand_selected);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == getActivity().RESULT_OK && data != null)
        {
            //获取图片路径
            Uri selectedImage = data.getData();
            // Reads the DATA column, a file path, for the picked URI; picturePath stays null when
            // the cursor is null or empty or lacks that column.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            String picturePath = null;
            if (cursor != null)
            {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (cursor.moveToFirst() && columnIndex >= 0)
                    picturePath = cursor.getString(columnIndex);
                cursor.close();
            }
            // On API 29 and later (SDK_INT > 28), the path is replaced by what writeToAppOwnFile
            // returns for the image's content URI and the board folder. If no content URI is
            // found, the queried path is kept.
            if (Build.VERSION.SDK_INT > 28 && picturePath != null)
            {
                //获取图片公共数据中的id
                Uri imgURI = PBFolderManager.getImageContentUri(getActivity(), picturePath);
                if (imgURI != null)
                {
                    picturePath = PBFolderManager.writeToAppOwnFile(getActivity(), imgURI, PBFolderManager.pbFolderPath(getActivity()));
                }
            }
            // A null path adds no image, but this branch still switches to hand mode and closes
            // the panel.
            if (listener != null && picturePath != null)
                listener.onAddImage(picturePath);

            //添加图片后自动进入手模式
            editModel = 2;
            updateToolBtnState(handBtn);
            imgOptionPopWindow.dismiss();
        }
        if (requestCode == 2 && resultCode == getActivity().RESULT_OK)
        {
            // Relies on startFunction having deleted any earlier capture, so the file exists only
            // if the camera wrote it; the panel closes either way.
            if (capturePhotoFile != null && capturePhotoFile.exists())
            {
                String picturePath = capturePhotoFile.getAbsolutePath();
                if (listener != null && picturePath != null)
                    listener.onAddImage(picturePath);
                //添加图片后自动进入手模式
                editModel = 2;
                updateToolBtnState(handBtn);
            }
            imgOptionPopWindow.dismiss();
        }
        if (requestCode == 3 && resultCode == getActivity().RESULT_OK && data != null)
        {
            // The web activity returns the image path in the crop_img_path extra; without it
            // nothing is added, but the panel still closes.
            String picturePath = data.getStringExtra("crop_img_path");
            if (picturePath != null)
            {
                if (listener != null)
                    listener.onAddImage(picturePath);
                //添加图片后自动进入手模式
                editModel = 2;
                updateToolBtnState(handBtn);
            }
            imgOptionPopWindow.dismiss();
        }
    }

    /**
     * curIndex is zero-based: curIndex 0 with pageCount 3 shows 1/3.
     */
    public void setPageNumText(int curIndex, int pageCount)
    {
        pageNumTextView.setText((curIndex + 1) + "/" + pageCount);
    }

    /**
     * Disabling also dims the button to 40% opacity, and enabling restores full opacity.
     */
    public void setPrevPageBtnEnable(boolean enable)
    {
        prevPageBtn.setEnabled(enable);
        if (enable)
            prevPageBtn.setAlpha(1f);
        else
            prevPageBtn.setAlpha(0.4f);
    }

    /**
     * Only toggles the enabled state; opacity is not changed here.
     */
    public void setNextPageBtnEnable(boolean enable)
    {
        nextPageBtn.setEnabled(enable);
    }

    public void setOnPBToolsListener(OnPBToolsListener l)
    {
        listener = l;
    }

    /**
     * Callbacks the host implements to carry out every toolbar action; the fragment itself keeps
     * only the edit mode and the button states.
     */
    public interface OnPBToolsListener
    {
        void onCloseClick();

        void onSaveClick();

        void onSaveToAlbumClick();

        void onShareCurPageClick();

        void onUndoClick();

        void onRedoClick();

        void onClearPaintClick();

        void onClearAttachClick();

        /**
         * Receives the strokeType codes described on that field.
         */
        void onPenTypeChanged(int penType);

        /**
         * Called when a color is picked, and again from onResume with the color stored on the
         * button.
         */
        void onPenColorChanged(int curColor);

        /**
         * Alpha from 0 to 255, scaled from the picker's progress.
         */
        void onPenColorAlphaChanged(int curAlpha);

        void onPenSizeChanged(int penSize);

        void onEraserClick();

        void onEraserSizeChanged(int size);

        void onHandClick();

        void onTextClick();

        /**
         * A local file path taken from the gallery, the camera capture file or the web activity's
         * result.
         */
        void onAddImage(String localImgPath);

        void onPrevPageClick();

        void onNextPageClick();

        void onBgImgChanged(PBBgInfo bgInfo);
    }
}
