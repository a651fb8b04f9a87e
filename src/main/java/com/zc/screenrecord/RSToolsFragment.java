/*
 * Builds the drawing and recording toolbar shown beside a paint board, turns its button taps and
 * popup choices into callbacks on one OnRSToolsListener, and keeps the pen, eraser and hand
 * buttons highlighted to match the current tool. Views are found in onCreateView, then initData
 * sets the starting tool state, builds six popup windows around paint-board option views and wires
 * every button. The fields editModel and strokeType are shared by the click handlers, the
 * activity-result handler and updateToolBtnState, which reads them to decide the highlight. Image
 * picking starts other activities with request codes 1, 2 and 3, and onActivityResult hands the
 * returned path to the listener and switches to the hand tool.
 */
package com.zc.screenrecord;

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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.zc.kmkit.KMButton;
import com.zc.kmkit.file.KMFileUtil;
import com.zc.kmkit.file.KMFolderManager;
import com.zc.kmkit.util.KMDisplayUtil;
import com.zc.kmkit.webview.KMWebActivity;
import com.zc.paintboard.data.PBBgInfo;
import com.zc.paintboard.tools.PBBgImgListView;
import com.zc.paintboard.tools.PBClearOptionView;
import com.zc.paintboard.tools.PBEraserOptionView;
import com.zc.paintboard.tools.PBImgOptionView;
import com.zc.paintboard.tools.PBPenColorPickerView;
import com.zc.paintboard.tools.PBPenTypeView;
import com.zc.screenrecord.data.ERSRecordState;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RSToolsFragment extends Fragment {
  /**
   * Target file for a camera shot; it is set when the camera option is tapped and read back when
   * request code 2 returns, so it must outlive the trip to the camera activity.
   */
  private File capturePhotoFile;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Every view lookup must finish before initData runs, because initData styles, wires and
    // selects these buttons straight away.
    View tool_rl = inflater.inflate(R.layout.fragment_rs_tools, container, false);
    doneBtn = tool_rl.findViewById(R.id.rs_tools_done);
    recordBtn = tool_rl.findViewById(R.id.rs_tools_record);
    clearBtn = tool_rl.findViewById(R.id.rs_tools_clear);
    eraserBtn = tool_rl.findViewById(R.id.rs_tools_eraser);
    imgBtn = tool_rl.findViewById(R.id.rs_tools_image);
    textBtn = tool_rl.findViewById(R.id.rs_tools_text);
    handBtn = tool_rl.findViewById(R.id.rs_tools_hand);
    penBtn = tool_rl.findViewById(R.id.rs_tools_pen);
    penColorBtn = tool_rl.findViewById(R.id.rs_tools_pen_color);
    bgImgBtn = tool_rl.findViewById(R.id.rs_tools_bg_image);
    prevPageBtn = tool_rl.findViewById(R.id.rs_tools_prev_page);
    nextPageBtn = tool_rl.findViewById(R.id.rs_tools_next_page);
    pageNumTextView = tool_rl.findViewById(R.id.rs_tools_page_number);


    initData();
    return tool_rl;
  }

  private Button doneBtn;
  private ImageButton eraserBtn;
  private ImageButton clearBtn;
  private ImageButton imgBtn;
  private ImageButton textBtn;
  private ImageButton handBtn;
  private ImageButton penBtn;
  private ImageButton bgImgBtn;
  private ImageButton penColorBtn;
  private ImageButton prevPageBtn;
  private ImageButton nextPageBtn;

  private ImageButton recordBtn;
  private TextView pageNumTextView;


  /**
   * Colors offered by the color picker, loaded from a resource array before the picker popup is
   * built.
   */
  private int[] colorList;
  /**
   * Labels for the pen-type popup; the position a user taps in this list is turned into a stroke
   * type by onPenTypeClick.
   */
  private List<String> penTypeList;

  private PopupWindow colorPopWindow;
  private PBPenColorPickerView colorPickerView;

  private PopupWindow penPopWindow;
  private PBPenTypeView penTypeView;

  private PopupWindow bgImgPopWindow;
  private PBBgImgListView bgImgListView;
  private PopupWindow clearPopWindow;

  private PBClearOptionView clearOptionView;
  private PopupWindow eraserPopWindow;
  private PBEraserOptionView eraserOptionView;
  private PopupWindow imgOptionPopWindow;

  private PBImgOptionView imgOptionView;

  /**
   * The one receiver of all toolbar events; each call site checks it for null, so taps made before
   * setOnRSToolsListener are dropped without error.
   */
  private OnRSToolsListener listener;

  /**
   * 1 means drawing with pen or eraser and 2 means gesture mode; updateToolBtnState reads it to
   * pick the highlighted button.
   */
  private int editModel;
  /**
   * Stroke style sent to the listener: 1 is the eraser and 2 to 5 are the four pen shapes, in the
   * order of penTypeList.
   */
  private int strokeType;

  /**
   * Sets the tool state, then builds data, popups and listeners; the lists must exist before
   * initPopWindows because the picker and pen-type views are built from them, and the final call
   * highlights the pen from editModel 1 and strokeType 2.
   */
  private void initData() {
    editModel = 1;//笔操作模式
    strokeType = 2;//画笔样式
    colorList = getResources().getIntArray(com.zc.paintboard.R.array.pb_color_list);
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
   * Gives the clear, eraser, image, text and pen buttons a pressed image; the pen and eraser
   * images are also swapped by hand in updateToolBtnState to show selection.
   */
  private void initBtnPressState() {
    KMButton.setPressImgState(clearBtn, com.zc.paintboard.R.mipmap.pb_clear, com.zc.paintboard.R.mipmap.pb_clear_selected);
    KMButton.setPressImgState(eraserBtn, com.zc.paintboard.R.mipmap.pb_rubber, com.zc.paintboard.R.mipmap.pb_rubber_selected);
    KMButton.setPressImgState(imgBtn, com.zc.paintboard.R.mipmap.pb_attach, com.zc.paintboard.R.mipmap.pb_attach_selected);
    KMButton.setPressImgState(textBtn, com.zc.paintboard.R.mipmap.pb_text, com.zc.paintboard.R.mipmap.pb_text_selected);
    KMButton.setPressImgState(penBtn, com.zc.paintboard.R.mipmap.pb_pen, com.zc.paintboard.R.mipmap.pb_pen_selected);
  }

  @Override
  public void onResume() {
    // Reads the fill color of the pen color button and reports it, so a listener attached after
    // the color was picked gets the same color on resume.
    int defaultColor = Color.TRANSPARENT;
    GradientDrawable gradientDrawable = (GradientDrawable) penColorBtn.getBackground();
    ColorStateList colorStateList = null;
    // GradientDrawable.getColor exists only from API 24, so on older devices the color stays
    // transparent and nothing is reported.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      colorStateList = gradientDrawable.getColor();
    }
    if (colorStateList != null) {
      defaultColor = colorStateList.getDefaultColor();
    }
    if (listener != null && defaultColor != Color.TRANSPARENT) {
      listener.onPenColorChanged(defaultColor);
    }
    // A white fill is first reported as white by the check above and then as black here, so black
    // is the last color the listener gets.
    if(defaultColor == Color.WHITE && listener != null){
      listener.onPenColorChanged(Color.BLACK);
    }
    super.onResume();
  }

  /**
   * Each popup is built once and reused; the click handlers only show and dismiss them.
   */
  private void initPopWindows() {
    initPenTypePopWindow();
    initColorPickerPopWindow();
    initClearOptionPopWindow();
    initEraserPopWindow();
    initImgPopWindow();
    initBgImgPopWindow();
  }

  /**
   * Clear popup with two choices, drawing or attachments; either choice forwards to the listener
   * and closes the popup.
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
    // Sizes are given in dp and turned into pixels; the last argument makes the window focusable.
    clearPopWindow = new PopupWindow(clearOptionView,
      KMDisplayUtil.dp2px(getActivity(), 200),
      KMDisplayUtil.dp2px(getActivity(), 170), true);
    clearPopWindow.setTouchable(true);
    clearPopWindow.setBackgroundDrawable(getResources().getDrawable(com.zc.paintboard.R.drawable.pb_tool_pop_content_bg));
  }

  /**
   * Color popup: a tapped color is painted onto the pen color button's background, which onResume
   * later reads back, and is then sent to the listener.
   */
  private void initColorPickerPopWindow() {
    colorPickerView = new PBPenColorPickerView(getActivity(), null, colorList);
    colorPickerView.setOnPenColorPickerListener(new PBPenColorPickerView.OnPenColorPickerListener() {
      @Override
      public void onColorClick(int colorValue) {
        GradientDrawable gradientDrawable = ((GradientDrawable) penColorBtn.getBackground());
        gradientDrawable.setColor(colorValue);
        if (listener != null) {
          listener.onPenColorChanged(colorValue);
        }
        colorPopWindow.dismiss();
      }

      @Override
      public void onAlphaChanged(float alpha) {
        if (listener != null) {
          // Turns the picker's percent into a 0 to 255 alpha, for example 50 gives 50 * 255 /
          // 100.0 = 127.5, cast down to 127.
          listener.onPenColorAlphaChanged((int) (alpha * 255 / 100.0f));
        }
      }
    });
    colorPopWindow = new PopupWindow(colorPickerView,
      KMDisplayUtil.dp2px(getActivity(), 350),
      KMDisplayUtil.dp2px(getActivity(), 420), true);
    colorPopWindow.setTouchable(true);
    colorPopWindow.setBackgroundDrawable(getResources().getDrawable(com.zc.paintboard.R.drawable.pb_tool_pop_content_bg));
  }

  /**
   * Eraser popup only reports size changes and stays open while the user adjusts.
   */
  private void initEraserPopWindow() {
    eraserOptionView = new PBEraserOptionView(getActivity(), null);
    eraserOptionView.setOnEraserOptionListener(new PBEraserOptionView.OnEraserOptionListener() {
      @Override
      public void onEraserSizeChanged(int eraserSize) {
        if (listener != null) {
          listener.onEraserSizeChanged(eraserSize);
        }
      }
    });
    eraserPopWindow = new PopupWindow(eraserOptionView,
      KMDisplayUtil.dp2px(getActivity(), 350),
      KMDisplayUtil.dp2px(getActivity(), 100), true);
    eraserPopWindow.setTouchable(true);
    eraserPopWindow.setBackgroundDrawable(getResources().getDrawable(com.zc.paintboard.R.drawable.pb_tool_pop_content_bg));
  }

  /**
   * Pen-type popup: a shape tap sets strokeType and closes the popup, while size changes are
   * forwarded and leave it open.
   */
  private void initPenTypePopWindow() {
    penTypeView = new PBPenTypeView(getActivity(), null, penTypeList);
    penTypeView.setOnPenTypeViewListener(new PBPenTypeView.OnPenTypeViewListener() {
      @Override
      public void onPenTypeClick(int penType) {
        // Maps list position to stroke type by adding 2, so position 0 (freehand) gives 2 and
        // position 3 gives 5; any other position falls back to 2.
        switch (penType) {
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
        if (listener != null) {
          listener.onPenTypeChanged(strokeType);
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
    penPopWindow = new PopupWindow(penTypeView,
      KMDisplayUtil.dp2px(getActivity(), 350),
      KMDisplayUtil.dp2px(getActivity(), 420), true);
    penPopWindow.setTouchable(true);
    penPopWindow.setBackgroundDrawable(getResources().getDrawable(com.zc.paintboard.R.drawable.pb_tool_pop_content_bg));
  }

  /**
   * Image popup offers three sources, each started for a result: gallery with code 1, camera with
   * code 2 and a web page activity with code 3.
   */
  private void initImgPopWindow() {
    imgOptionView = new PBImgOptionView(getActivity(), null);
    imgOptionView.setOnImgOptionListener(new PBImgOptionView.OnImgOptionListener() {
      @Override
      public void onPhotoClick() {
        Intent photoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoIntent, 1);
      }

      @Override
      public void onCameraClick() {
        if (getActivity() != null) {
          // The file lives in the app's temp folder with a fixed name, so each capture replaces
          // the one before.
          capturePhotoFile = new File(KMFolderManager.tmpFolderPath(getActivity()), "tmp_capture.jpg");
        }
        // Deleting and recreating gives the camera an empty file; if creation fails the camera is
        // not started.
        if (capturePhotoFile.exists()) {
          capturePhotoFile.delete();
        }
        try {
          capturePhotoFile.createNewFile();
        } catch (IOException e) {
          e.printStackTrace();
          return;
        }
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

        String authority;
        // Which FileProvider authority is used depends on the app's display name, so the same code
        // can serve two app builds.
        if ("全景学生".equals(KMFileUtil.getAppName(getActivity()))) {
          authority = "com.zc.szoomclass.fileprovider";
        } else {
          authority = "com.zc.tzoomclass.fileprovider";
        }
        // From API 23 the camera gets a content Uri from FileProvider; older versions get a plain
        // file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          // Android M 及以上通过 FileProvider 提供文件 Uri
          Uri uri = FileProvider.getUriForFile(getActivity(), authority, capturePhotoFile);
          cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
          cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(capturePhotoFile));
        }
        startActivityForResult(cameraIntent, 2);
      }

      @Override
      public void onWebClick() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), KMWebActivity.class);
        startActivityForResult(intent, 3);
      }
    });
    imgOptionPopWindow = new PopupWindow(imgOptionView,
      KMDisplayUtil.dp2px(getActivity(), 350),
      KMDisplayUtil.dp2px(getActivity(), 300), true);
    imgOptionPopWindow.setTouchable(true);
    imgOptionPopWindow.setBackgroundDrawable(getResources().getDrawable(com.zc.paintboard.R.drawable.pb_tool_pop_content_bg));
  }

  /**
   * Background popup: a chosen background is passed to the listener as a PBBgInfo and the popup
   * closes.
   */
  private void initBgImgPopWindow() {
    bgImgListView = new PBBgImgListView(getActivity(), null);
    bgImgListView.setOnBgImageClickListener(new PBBgImgListView.OnBgImageClickListener() {
      @Override
      public void onBgImgClick(PBBgInfo pbBgInfo) {
        if (listener != null) {
          listener.onBgImgChanged(pbBgInfo);
        }
        bgImgPopWindow.dismiss();
      }
    });
    bgImgPopWindow = new PopupWindow(bgImgListView,
      KMDisplayUtil.dp2px(getActivity(), 280),
      KMDisplayUtil.dp2px(getActivity(), 500), true);
    bgImgPopWindow.setTouchable(true);
    bgImgPopWindow.setBackgroundDrawable(getResources().getDrawable(com.zc.paintboard.R.drawable.pb_tool_pop_content_bg));
  }

  private void initBtnActions() {
    doneBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onDoneClick();
        }
      }
    });
    clearBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int w = v.getWidth();
        // Centers the popup under the button: with a 100 px button and a 400 px popup the x offset
        // is (100 - 400) / 2 = -150, and y sits a few dp below.
        clearPopWindow.showAsDropDown(v, (w - clearPopWindow.getWidth()) / 2, KMDisplayUtil.dp2px(v.getContext(), 5));
      }
    });
    penColorBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int w = v.getWidth();
        colorPopWindow.showAsDropDown(v, (w - colorPopWindow.getWidth()) / 2, KMDisplayUtil.dp2px(v.getContext(), 9));
      }
    });
    penBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A first tap on an unselected pen only switches to the freehand pen; a tap when it is
        // already selected opens the pen-type popup and keeps the current strokeType.
        if (penBtn.isSelected()) {
          int w = v.getWidth();
          penPopWindow.showAsDropDown(v, (w - penPopWindow.getWidth()) / 2, KMDisplayUtil.dp2px(v.getContext(), 5));
        } else {
          //画笔样式-画笔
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
        // Same two-step pattern as the pen: the first tap selects the eraser (stroke type 1), the
        // next opens the size popup.
        if (eraserBtn.isSelected()) {
          int w = v.getWidth();
          eraserPopWindow.showAsDropDown(v, (w - eraserPopWindow.getWidth()) / 2, KMDisplayUtil.dp2px(v.getContext(), 5));
        } else {
          if (listener != null) {
            listener.onPenTypeChanged(1);
          }
          editModel = 1;//笔操作
          strokeType = 1;//画笔样式-橡皮擦
        }
        updateToolBtnState(eraserBtn);
      }
    });
    handBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The text tool also puts the toolbar in gesture mode, so updateToolBtnState highlights
        // the hand button rather than the text button.
        editModel = 2;//手势操作
        updateToolBtnState(handBtn);
        if (listener != null) {
          listener.onHandClick();
        }
      }
    });
    textBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        editModel = 2;//手势操作
        updateToolBtnState(textBtn);
        if (listener != null) {
          listener.onTextClick();
        }
      }
    });
    imgBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int w = v.getWidth();
        imgOptionPopWindow.showAsDropDown(v, (w - imgOptionPopWindow.getWidth()) / 2, KMDisplayUtil.dp2px(v.getContext(), 5));
      }
    });
    bgImgBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int w = v.getWidth();
        bgImgPopWindow.showAsDropDown(v, (w - bgImgPopWindow.getWidth()) / 2, KMDisplayUtil.dp2px(v.getContext(), 5));
      }
    });
    prevPageBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onPrevPageClick();
        }
      }
    });
    nextPageBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onNextPageClick();
        }
      }
    });
    recordBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onRecordClick();
        }
        // After recording starts the done button gets a fixed new label.
        doneBtn.setText("完成");
      }
    });
  }

  /**
   * Clears selection on whichever of pen, eraser and hand is not curBtn, then picks the highlight
   * from editModel and strokeType alone; curBtn only decides which button skips the clearing step.
   */
  private void updateToolBtnState(ImageButton curBtn) {
    if (curBtn != penBtn) {
      penBtn.setSelected(false);
      penBtn.setImageResource(com.zc.paintboard.R.mipmap.pb_pen);
    }
    if (curBtn != eraserBtn) {
      eraserBtn.setSelected(false);
      eraserBtn.setImageResource(com.zc.paintboard.R.mipmap.pb_rubber);
    }
    if (curBtn != handBtn) {
      handBtn.setSelected(false);
      handBtn.setImageResource(com.zc.paintboard.R.mipmap.pb_hand);
    }
    // For example editModel 1 with strokeType 4 highlights the pen, strokeType 1 highlights the
    // eraser, and editModel 2 highlights the hand.
    if (editModel == 1) {
      //画筆操作模式
      if (strokeType == 1) {//橡皮擦
        eraserBtn.setSelected(true);
        eraserBtn.setImageResource(com.zc.paintboard.R.mipmap.pb_rubber_selected);
      } else {//画笔
        penBtn.setSelected(true);
        penBtn.setImageResource(com.zc.paintboard.R.mipmap.pb_pen_selected);
      }
    } else if (editModel == 2) {
      //手势操作模式
      handBtn.setSelected(true);
      handBtn.setImageResource(com.zc.paintboard.R.mipmap.pb_hand_selected);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Gallery result: the file path is read from the DATA column of the returned Uri; a null
    // cursor or empty row leaves the path null, and then no image is added though the mode still
    // changes.
    if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
      Uri photo_uri = data.getData();
      String[] img = {MediaStore.Images.Media.DATA};
      Cursor cursor = getActivity().getContentResolver().query(photo_uri, img, null, null, null);
      String resultStr = null;
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          resultStr = cursor.getString(cursor.getColumnIndex(img[0]));
        }
        cursor.close();
      }

      if (listener != null && resultStr != null) {
        listener.onAddImage(resultStr);
      }
      // After an image is added the toolbar moves to gesture mode, so the new image can be moved
      // instead of drawn over.
      editModel = 2;
      updateToolBtnState(handBtn);
      imgOptionPopWindow.dismiss();
    }

    // Camera result carries no data; the photo is the file prepared before launch, and it is used
    // only if that file still exists.
    if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
      if (capturePhotoFile != null && capturePhotoFile.exists()) {
        String imgPath = capturePhotoFile.getAbsolutePath();

        if (listener != null) {
          listener.onAddImage(imgPath);
        }
        editModel = 2;
        updateToolBtnState(handBtn);
      }
      imgOptionPopWindow.dismiss();
    }

    // Web result returns the path of the image in the crop_img_path extra; a missing extra adds
    // nothing.
    if (requestCode == 3 && resultCode == Activity.RESULT_OK && data != null) {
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

  /**
   * curPage is zero-based and shown one-based, so curPage 0 with 5 pages reads 1/5.
   */
  public void setPageNumText(int curPage, int totalPage) {
    String pageTxt = (curPage + 1) + "/" + totalPage;
    pageNumTextView.setText(pageTxt);
  }

  /**
   * Besides disabling, the previous-page button is dimmed to 40 percent opacity so the state can
   * be seen.
   */
  public void setPrevPageBtnEnable(boolean enable) {
    prevPageBtn.setEnabled(enable);
    if (enable) {
      prevPageBtn.setAlpha(1.0f);
    } else {
      prevPageBtn.setAlpha(0.4f);
    }
  }

  /**
   * Only changes whether the button takes taps; its opacity is left as it is.
   */
  public void setNextPageBtnEnable(boolean enable) {
    nextPageBtn.setEnabled(enable);
  }

  /**
   * Callbacks the host gets from the toolbar; onPenTypeChanged receives the stroke type values 1
   * to 5 and onPenColorAlphaChanged an alpha from 0 to 255.
   */
  public interface OnRSToolsListener{
    void onPrevPageClick();
    void onNextPageClick();
    void onClearPaintClick();
    void onClearAttachClick();
    void onRecordClick();
    void onTextClick();
    void onEraserClick();
    void onHandClick();
    void onDoneClick();
    void onPenColorChanged(int colorValue);
    void onPenColorAlphaChanged(int colorAlpha);
  

    void onPenTypeChanged(int type);
    void onAddImage(String imgPath);
    void onEraserSizeChanged(int eraserSize);
    void onPenSizeChanged(int penSize);
    void onBgImgChanged(PBBgInfo pbBgInfo);
  }

  /**
   * Shows the record image when stopped or paused and the pause image while recording, so the
   * button shows what a tap will do.
   */
  public void updateRecordBtnState(ERSRecordState state){
    switch (state){
      case Stop:
      case Pause:
        recordBtn.setImageResource(R.mipmap.rs_bt_record);
        break;
      case Record:
        recordBtn.setImageResource(R.mipmap.rs_bt_pause);
        break;
    }
  }

  /**
   * Replaces any earlier listener; popups created before this call read the field at event time,
   * so they use the new listener too.
   */
  public void setOnRSToolsListener(OnRSToolsListener listener) {
    this.listener = listener;
  }
}
