/*
 * Runs a whiteboard and recording toolbar. onCreateView binds the toolbar buttons, then initData
 * sets the default tool, builds one popup per option panel and wires the click handlers. A click
 * either goes straight to the OnRSToolsListener host or opens a popup, whose own callbacks pass
 * the chosen option on and dismiss the popup. The fields editModel and strokeType hold the current
 * tool, and updateToolBtnState redraws the pen, eraser and hand buttons from them. Image insertion
 * leaves through startActivityForResult with request codes 1, 2 and 3 and comes back in
 * onActivityResult, while the host pushes page and recording state back through the public
 * setters.
 */
package com.lorlanor;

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
import com.zc.szoomclass.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that holds the toolbar. Every outward event goes through the single listener field,
 * which stays null until setOnRSToolsListener runs, so each call site checks it before calling.
 */
public class RSToolsFragment2 extends Fragment{

    // 1：画笔/橡皮模式，2：手势模式
    private int editModel;
    // 1：橡皮，2：画笔，3/4/5：其他图形笔画
    private int strokeType;

    /**
     * Labels for the pen type popup. Their order must match the position-to-type switch in
     * onPenTypeClick, where index 0 gives type 2 and index 3 gives type 5.
     */
    private List<String> penTypeList;
    /**
     * Colour ints loaded from the pb_color_list resource array and passed to the colour picker
     * view when it is constructed.
     */
    private int[] colorList;
    /**
     * Temp file the camera writes into. It is set in onCameraClick before the camera starts and
     * read back in onActivityResult for request code 2, so it is the state carried across that
     * round trip.
     */
    private File capturePhotoFile;

    private Button doneBtn;
    private ImageButton recordBtn;
    private ImageButton clearBtn;
    private ImageButton eraserBtn;
    private ImageButton imgBtn;
    private ImageButton textBtn;
    private ImageButton handBtn;
    private ImageButton penBtn;
    private ImageButton penColorBtn;
    private ImageButton bgImgBtn;
    private ImageButton prevPageBtn;
    private ImageButton nextPageBtn;
    private TextView pageNumTextView;
    private PopupWindow clearPopWindow;
    private PopupWindow colorPopWindow;
    private PopupWindow eraserPopWindow;
    private PopupWindow penPopWindow;
    private PopupWindow imgOptionPopWindow;
    private PopupWindow bgImgPopWindow;
    private PBPenTypeView penTypeView;
    private PBClearOptionView clearOptionView;
    private PBPenColorPickerView colorPickerView;
    private PBEraserOptionView eraserOptionView;
    private PBImgOptionView imgOptionView;
    private PBBgImgListView bgImgListView;
    /**
     * Host callback, replaced by setOnRSToolsListener.
     */
    private OnRSToolsListener listener;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment framework attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.fragment_rs_tools2,container,false);

        doneBtn = view.findViewById(R.id.rs_tools_done);
        recordBtn = view.findViewById(R.id.rs_tools_record);
        clearBtn = view.findViewById(R.id.rs_tools_clear);
        eraserBtn = view.findViewById(R.id.rs_tools_eraser);
        imgBtn = view.findViewById(R.id.rs_tools_image);
        textBtn = view.findViewById(R.id.rs_tools_text);
        handBtn = view.findViewById(R.id.rs_tools_hand);
        penBtn = view.findViewById(R.id.rs_tools_pen);
        penColorBtn = view.findViewById(R.id.rs_tools_pen_color);
        bgImgBtn = view.findViewById(R.id.rs_tools_bg_image);
        prevPageBtn = view.findViewById(R.id.rs_tools_prev_page);
        nextPageBtn = view.findViewById(R.id.rs_tools_next_page);
        pageNumTextView = view.findViewById(R.id.rs_tools_page_number);


        // Runs only after every findViewById above, because initData and the methods it calls use
        // these button fields.
        initData();
        return view;
    }

    private void initData(){

        // Default tool is drawing mode with the plain pen, which the updateToolBtnState call at
        // the end of this method shows as the selected pen button.
        editModel = 1;
        strokeType = 2;

        // colorList and penTypeList must be filled before initPopWindows, because the picker view
        // and the pen type view receive them in their constructors.
        colorList = getResources().getIntArray(R.array.pb_color_list);
        penTypeList = new ArrayList<>();
        penTypeList.add("画笔");
        penTypeList.add("直线");
        penTypeList.add("圆形");
        penTypeList.add("矩形");

        initBtnPressState();

        initPopWindows();
        initBtnActions();

        // With editModel 1 and strokeType 2, this resets the eraser and hand buttons and marks the
        // pen as selected.
        updateToolBtnState(penBtn);
    }

    private void initBtnPressState() {

        KMButton.setPressImgState(clearBtn,R.mipmap.pb_clear,R.mipmap.pb_clear_selected);
        KMButton.setPressImgState(eraserBtn,R.mipmap.pb_rubber,R.mipmap.pb_rubber_selected);
        KMButton.setPressImgState(imgBtn,R.mipmap.pb_attach,R.mipmap.pb_attach_selected);
        KMButton.setPressImgState(textBtn,R.mipmap.pb_text,R.mipmap.pb_text_selected);
        KMButton.setPressImgState(penBtn,R.mipmap.pb_pen,R.mipmap.pb_pen_selected);
    }

    private void initPopWindows(){
        initPenTypePopWindow();
        initColorPickerPopWindow();

        initClearOptionPopWindow();
        initEraserPopWindow();
        initImgPopWindow();
        initBgImgPopWindow();
    }

    /**
     * Reads the fill colour of the pen colour button's GradientDrawable and sends it back to the
     * host. GradientDrawable.getColor exists only from API 24, so on older devices colors stays
     * null, color stays 0 and nothing is sent.
     */
    @Override
    public void onResume() {
        //在画布pause后重启设置画笔颜色
        GradientDrawable bgDrawable = (GradientDrawable) penColorBtn.getBackground();

        ColorStateList colors = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            colors = bgDrawable.getColor();

        // A colour of 0 means nothing was read: a null ColorStateList, or a fill that is exactly
        // 0, sends no colour.
        int color=0;
        if (colors != null)
            color = colors.getDefaultColor();

        if (null!=listener  && color!=0){//防止空指针
            listener.onPenColorChanged(color);
        }

        // A white fill is first sent as white by the check above and then sent again as black, so
        // the host ends on black. For example, 0xFFFFFFFF produces two calls, and the last one
        // carries Color.BLACK.
        if(color == Color.WHITE && listener != null){
            listener.onPenColorChanged(Color.BLACK);
        }
        super.onResume();
    }

    /**
     * Each clear option forwards to the host and then dismisses the popup. The window is built 200
     * by 170 dp and focusable, which is the last constructor argument.
     */
    private void initClearOptionPopWindow(){
        clearOptionView = new PBClearOptionView(getActivity(),null);
        clearOptionView.setOnClearOptionListener(new PBClearOptionView.OnClearOptionListener() {
            @Override
            public void onClearDrawClick() {
                if (listener != null) listener.onClearPaintClick();
                clearPopWindow.dismiss();
            }
            @Override
            public void onClearAttachClick() {
                if (listener != null) listener.onClearAttachClick();
                clearPopWindow.dismiss();
            }
        });
        clearPopWindow = new PopupWindow(clearOptionView, KMDisplayUtil.dp2px(getActivity(),200),
                KMDisplayUtil.dp2px(getActivity(),170),true);
        clearPopWindow.setTouchable(true);
        clearPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_tool_pop_content_bg));
    }

    private void initColorPickerPopWindow(){
        colorPickerView = new PBPenColorPickerView(getActivity(),null,colorList);
        colorPickerView.setOnPenColorPickerListener(new PBPenColorPickerView.OnPenColorPickerListener() {
            @Override
            public void onColorClick(int color) {
                // Recolours the button's own background so the chosen colour stays visible and
                // onResume can read it back later.
                GradientDrawable bgDrawable = (GradientDrawable) penColorBtn.getBackground();
                bgDrawable.setColor(color);
                if (listener != null) listener.onPenColorChanged(color);
                colorPopWindow.dismiss();
            }
            @Override
            public void onAlphaChanged(float alpha) {
                // Scales the picker's alpha by 255/100 with truncation. A value of 100 gives 255,
                // and 50 gives 127.5, which the int cast turns into 127.
                if (listener != null) listener.onPenColorAlphaChanged((int) (alpha * 255 / 100));
            }
        });


        colorPopWindow = new PopupWindow(colorPickerView,KMDisplayUtil.dp2px(getActivity(),350),
                KMDisplayUtil.dp2px(getActivity(),420),true);
        colorPopWindow.setTouchable(true);
        colorPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_tool_pop_content_bg));
    }

    private void initEraserPopWindow(){
        eraserOptionView = new PBEraserOptionView(getActivity(),null);
        eraserOptionView.setOnEraserOptionListener(new PBEraserOptionView.OnEraserOptionListener() {
            @Override
            public void onEraserSizeChanged(int size) {
                if (listener != null) listener.onEraserSizeChanged(size);
            }
        });
        eraserPopWindow = new PopupWindow(eraserOptionView, KMDisplayUtil.dp2px(getActivity(),350),
                KMDisplayUtil.dp2px(getActivity(),100) , true);
        eraserPopWindow.setTouchable(true);
        eraserPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_tool_pop_content_bg));
    }

    private void initPenTypePopWindow(){
        penTypeView = new PBPenTypeView(getActivity(),null,penTypeList);
        penTypeView.setOnPenTypeViewListener(new PBPenTypeView.OnPenTypeViewListener() {
            @Override
            public void onPenTypeClick(int position) {
                // 列表位置映射为笔画类型
                int type = 2;
                switch (position){
                    case 0:type = 2; break;
                    case 1:type = 3; break;
                    case 2:type = 4; break;
                    case 3:type = 5; break;
                    default: type = 2;break;
                }
                // Stored so that updateToolBtnState keeps the pen button, not the eraser, selected
                // while a shape stroke is active.
                strokeType = type;
                if (listener != null) listener.onPenTypeChanged(type);
                penPopWindow.dismiss();
            }
            @Override
            public void onPenSizeChanged(int size) {
                if (listener != null) listener.onPenSizeChanged(size);
            }
        });
        penPopWindow = new PopupWindow(penTypeView, KMDisplayUtil.dp2px(getActivity(),350),
                KMDisplayUtil.dp2px(getActivity(),420) , true);
        penPopWindow.setTouchable(true);
        penPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_tool_pop_content_bg));
    }

    private void initImgPopWindow(){
        imgOptionView = new PBImgOptionView(getActivity(),null);
        imgOptionView.setOnImgOptionListener(new PBImgOptionView.OnImgOptionListener() {
            @Override
            public void onPhotoClick() {
                Intent imgPickIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 1, matched in onActivityResult to look up the picked image's file
                // path.
                startActivityForResult(imgPickIntent, 1);
            }
            @Override
            public void onCameraClick() {

                capturePhotoFile = new File(KMFolderManager
                        .tmpFolderPath(getActivity()), "tmp_capture.jpg");
                // Each capture starts from a fresh empty file. If the file cannot be created, the
                // method returns without launching the camera.
                if (capturePhotoFile.exists()) capturePhotoFile.delete();
                try {
                    capturePhotoFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                Uri imageUri;
                if (Build.VERSION.SDK_INT > 23) {
                    imageUri = FileProvider.getUriForFile(getActivity(),
                            "com.zc.szoomclass.fileprovider", capturePhotoFile);
                } else {
                    imageUri = Uri.fromFile(capturePhotoFile);
                }
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                // Request code 2. The camera writes into capturePhotoFile through EXTRA_OUTPUT
                // instead of returning the image in the result Intent.
                startActivityForResult(cameraIntent, 2);
            }

            @Override
            public void onWebClick() {
                Intent intent=new Intent();
                intent.setClass(getActivity(),KMWebActivity.class);
                // Request code 3. The result is read from the "crop_img_path" string extra in
                // onActivityResult.
                startActivityForResult(intent,3);
            }
        });
        imgOptionPopWindow = new PopupWindow(imgOptionView, KMDisplayUtil.dp2px(getActivity(),350),
                KMDisplayUtil.dp2px(getActivity(),300) , true);
        imgOptionPopWindow.setTouchable(true);
        imgOptionPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_tool_pop_content_bg));
    }
    private void initBgImgPopWindow(){
        bgImgListView = new PBBgImgListView(getActivity(),null);
        bgImgListView.setOnBgImageClickListener(new PBBgImgListView.OnBgImageClickListener() {
            @Override
            public void onBgImgClick(PBBgInfo bgInfo) {
                // Forwards the chosen background info unchanged and closes the list.
                if (listener != null) listener.onBgImgChanged(bgInfo);
                bgImgPopWindow.dismiss();
            }
        });
        bgImgPopWindow = new PopupWindow(bgImgListView, KMDisplayUtil.dp2px(getActivity(),280),
                KMDisplayUtil.dp2px(getActivity(),500), true);
        bgImgPopWindow.setTouchable(true);
        bgImgPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_tool_pop_content_bg));
    }

    private void initBtnActions(){
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onDoneClick();
            }
        });
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The x offset (button width minus popup width) / 2 centres the popup under the
                // button, and the y offset drops it 5 dp lower. For example, a 60 px button and a
                // 700 px popup give an offset of -320 px.
                clearPopWindow.showAsDropDown(v,(v.getWidth() - clearPopWindow.getWidth()) / 2,
                        KMDisplayUtil.dp2px(v.getContext(),5));
            }
        });
        penColorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorPopWindow.showAsDropDown(v,(v.getWidth() - colorPopWindow.getWidth()) / 2,
                        KMDisplayUtil.dp2px(v.getContext(),9));
            }
        });
        penBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A first click on the pen switches to it. A click while it is already selected
                // opens the pen type popup and leaves the tool unchanged.
                if(penBtn.isSelected()){
                    penPopWindow.showAsDropDown(v,(v.getWidth() - penPopWindow.getWidth()) / 2,
                            KMDisplayUtil.dp2px(v.getContext(),5));
                }else {
                    // Leaving another tool always restores the plain pen (type 2), even if a shape
                    // stroke was chosen earlier.
                    if (listener != null) listener.onPenTypeChanged(2);

                    editModel = 1;
                    strokeType = 2;
                }
                // Called on both paths. On the popup path the pen stays selected, because
                // editModel is still 1 and strokeType is still not 1.
                updateToolBtnState(penBtn);
            }
        });
        eraserBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same two-step behaviour as the pen: the first click selects the eraser, and a
                // second click opens the eraser size popup.
                if(eraserBtn.isSelected()){
                    eraserPopWindow.showAsDropDown(v,(v.getWidth() - eraserPopWindow.getWidth()) / 2,
                            KMDisplayUtil.dp2px(v.getContext(),5));
                }else {
                    if (listener != null) listener.onPenTypeChanged(1);

                    editModel = 1;
                    // updateToolBtnState reads strokeType 1 to select the eraser instead of the
                    // pen.
                    strokeType = 1;
                }
                updateToolBtnState(eraserBtn);
            }
        });
        handBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hand mode leaves strokeType untouched. A later click on the unselected pen or
                // eraser resets it to 2 or 1.
                editModel = 2;
                updateToolBtnState(handBtn);
                if (listener != null) listener.onHandClick();
            }
        });
        textBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text also sets editModel 2, so updateToolBtnState resets pen, eraser and hand
                // and then selects hand. textBtn itself is never given a selected state here.
                editModel = 2;
                updateToolBtnState(textBtn);
                if (listener != null) listener.onTextClick();
            }
        });
        imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgOptionPopWindow.showAsDropDown(v,(v.getWidth() - imgOptionPopWindow.getWidth()) / 2,
                        KMDisplayUtil.dp2px(v.getContext(),5));
            }
        });
        bgImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bgImgPopWindow.showAsDropDown(v,(v.getWidth() - bgImgPopWindow.getWidth()) / 2,
                        KMDisplayUtil.dp2px(v.getContext(),5));
            }
        });
        prevPageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onPrevPageClick();
            }
        });
        nextPageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onNextPageClick();
            }
        });
        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //录制课程
                if (listener != null) listener.onRecordClick();

                // Relabels the done button on every record click, whatever the host does with the
                // click.
                doneBtn.setText("完成");
            }
        });

    }

    /**
     * Resets each of pen, eraser and hand except btn to its normal image, then selects one button
     * from editModel and strokeType alone, so btn only decides which buttons skip the reset. For
     * example, editModel 1 with strokeType 4 selects the pen, editModel 2 selects hand, and any
     * other editModel selects nothing.
     */
    private void updateToolBtnState(ImageButton btn){
        if (btn != penBtn) {
            penBtn.setSelected(false);
            penBtn.setImageResource(R.mipmap.pb_pen);
        }

        if (btn != eraserBtn){
            eraserBtn.setSelected(false);
            eraserBtn.setImageResource(R.mipmap.pb_rubber);
        }
        if (btn != handBtn) {
            handBtn.setSelected(false);
            handBtn.setImageResource(R.mipmap.pb_hand);
        }

        if (editModel == 1){
            if (strokeType == 1) {
                eraserBtn.setSelected(true);
                eraserBtn.setImageResource(R.mipmap.pb_rubber_selected);
            } else {
                penBtn.setSelected(true);
                penBtn.setImageResource(R.mipmap.pb_pen_selected);
            }
        }else if(editModel == 2){
            handBtn.setSelected(true);
            handBtn.setImageResource(R.mipmap.pb_hand_selected);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Queries the MediaStore DATA column for the picked Uri. imgPath stays null if the cursor
        // is null, empty or lacks the column, and then no image is forwarded, but the toolbar
        // still switches to hand mode and the popup closes.
        if(requestCode == 1
                && resultCode == Activity.RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            String[] filePathColumns={MediaStore.Images.Media.DATA};
            Cursor c = getActivity().getContentResolver().query(selectedImage, filePathColumns, null,null,null);
            String imgPath = null;
            if (c != null) {
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(filePathColumns[0]);
                    if (columnIndex >= 0) imgPath = c.getString(columnIndex);
                }
                c.close();
            }

            if (listener != null && imgPath != null) listener.onAddImage(imgPath);

            // After a gallery result the toolbar moves to hand mode, shown as the hand button
            // selected.
            editModel = 2;
            updateToolBtnState(handBtn);

            imgOptionPopWindow.dismiss();
            return;
        }

        // Forwards the capture only if the temp file exists. The popup is dismissed on any OK
        // result, while a cancelled capture leaves it open.
        if(requestCode == 2
                && resultCode == Activity.RESULT_OK){
            if (capturePhotoFile != null
                    && capturePhotoFile.exists()) {
                String imgPath = capturePhotoFile.getAbsolutePath();

                if (listener != null) listener.onAddImage(imgPath);

                editModel = 2;
                updateToolBtnState(handBtn);
            }
            imgOptionPopWindow.dismiss();
        }

        // Forwarding and dismissal both need a non-null data Intent. A result without the
        // "crop_img_path" extra closes the popup without adding an image.
        if(requestCode==3&&resultCode==Activity.RESULT_OK){
            if (data!=null){
                String imgPath=data.getStringExtra("crop_img_path");
                if (imgPath!=null){
                    if (listener != null) listener.onAddImage(imgPath);

                    editModel = 2;
                    updateToolBtnState(handBtn);
                }
                imgOptionPopWindow.dismiss();
            }
        }
    }

    /**
     * The index is zero-based and shown one-based, so currentIndex 2 with totalCount 5 displays
     * "3/5".
     */
    public void setPageNumText(int currentIndex,int totalCount){
        pageNumTextView.setText((currentIndex+1)+"/"+totalCount);
    }

    public void setPrevPageBtnEnable(boolean enable){
        prevPageBtn.setEnabled(enable);

        // A disabled previous-page button is dimmed to 40% opacity, and full opacity is restored
        // when it is enabled.
        if(enable){
            prevPageBtn.setAlpha(1f);
        }else {
            prevPageBtn.setAlpha(0.4f);
        }
    }

    public void setNextPageBtnEnable(boolean enable){
        // Only the enabled state changes here, and the button's opacity is not touched.
        nextPageBtn.setEnabled(enable);

    }

    /**
     * 刷新录制按钮的状态
     */
    public void updateRecordBtnState(ERSRecordState recordState){
        // Stop and Pause both show the record image, and Record shows the pause image. Any other
        // state leaves the current image.
        switch (recordState){
            case Stop:
            case Pause:
                recordBtn.setImageResource(R.mipmap.rs_bt_record); break;
            case Record:
                recordBtn.setImageResource(R.mipmap.rs_bt_pause); break;
            default:break;
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops all forwarding, because every call site
     * checks for null.
     */
    public void setOnRSToolsListener(OnRSToolsListener listener){
        this.listener = listener;
    }

    /**
     * Host side of the toolbar. The click and popup handlers above call it with the tool, option
     * and page events, and each call is skipped while no listener is set.
     */
    public interface OnRSToolsListener {
        void onDoneClick();
        void onClearPaintClick();
        void onClearAttachClick();
        /**
         * Receives type 1 for the eraser, 2 for the plain pen, and 3 to 5 for the shape strokes
         * picked in the pen type popup.
         */
        void onPenTypeChanged(int type);
        void onPenColorChanged(int colorInt);
        /**
         * Receives the picker value scaled by 255/100 and truncated.
         */
        void onPenColorAlphaChanged(int alpha);
        void onPenSizeChanged(int strokeWidth);
        void onEraserClick();
        void onEraserSizeChanged(int eraserWidth);
        /**
         * Receives the MediaStore DATA path of a picked image, the absolute path of the camera
         * temp file, or the "crop_img_path" extra from the web activity.
         */
        void onAddImage(String imgPath);
        void onHandClick();
        void onTextClick();
        void onBgImgChanged(PBBgInfo bgInfo);
        void onPrevPageClick();
        void onNextPageClick();
        void onRecordClick();
    }
}
