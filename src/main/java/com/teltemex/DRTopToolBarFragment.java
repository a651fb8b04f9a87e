/*
 * Builds the drawing board's top toolbar and turns its button taps into calls on a DrawSurfaceView
 * and writes to the shared DRDrawConfig settings. Pen, eraser and text act as mutually exclusive
 * modes tracked by each button's selected flag. The first tap on one of them activates it, and a
 * tap on the already active pen or eraser opens a settings popup instead. Color and clear open a
 * popup on every tap, and close is forwarded to an OnDrawToolClickListener. The surface view and
 * listener are injected through setters, and the handlers read those fields at tap time.
 */
package com.teltemex;

import android.app.Fragment;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltemex.adapter.DRColorListAdapter;
import com.zc.kmkit.KMButton;
import com.zc.kmkit.KMRecyclerDivider;
import com.zc.kmkit.util.KMDisplayUtil;
import com.zc.paintboard.adapter.PBPenTypeListAdapter;
import com.zc.szoomclass.R;

import java.util.ArrayList;
import java.util.List;

public class DRTopToolBarFragment extends Fragment {

    private ImageButton closeBtn;//关闭
    private ImageButton undoBtn;//撤销
    private ImageButton redoBtn;//重做
    private ImageButton clearBtn;//清除
    private ImageButton eraserBtn;//橡皮
    private ImageButton imgBtn;//图片
    private ImageButton textBtn;//文字
    private ImageButton penBtn;//画笔
    private ImageButton colorBtn;//颜色

    /**
     * Target of the drawing commands, set through setDrawSurfaceView. The pen, eraser and clear
     * handlers call it without a null check, so it must be set before those buttons can be tapped.
     */
    private DrawSurfaceView drawSurfaceView;
    /**
     * Receives close taps. It stays null until setOnToolClickListener is called, and until then
     * close does nothing.
     */
    private OnDrawToolClickListener mOnToolClickListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the Fragment framework adds the returned view
        // to the container itself.
        View view = inflater.inflate(R.layout.fragment_dr_top_toolbar, container, false);

        closeBtn = view.findViewById(R.id.dr_top_tool_close_btn);
        undoBtn = view.findViewById(R.id.dr_top_tool_undo_btn);
        redoBtn = view.findViewById(R.id.dr_top_tool_redo_btn);
        clearBtn = view.findViewById(R.id.dr_top_tool_clear_btn);
        eraserBtn = view.findViewById(R.id.dr_top_tool_rubber_btn);
        imgBtn = view.findViewById(R.id.dr_top_tool_image_btn);
        textBtn = view.findViewById(R.id.dr_top_tool_text_btn);
        penBtn = view.findViewById(R.id.dr_top_tool_pen_btn);
        colorBtn = view.findViewById(R.id.dr_top_tool_color_btn);
        ((GradientDrawable) colorBtn.getBackground()).setColor(DRDrawConfig.getInstance().penColor);
        // The pen starts as the active mode, so the first pen tap opens its popup rather than
        // re-selecting it.
        penBtn.setSelected(true);
        penBtn.setImageResource(R.mipmap.pb_pen_selected);

        // init must run after the findViewById calls above, since it attaches listeners to those
        // fields.
        init();

        return view;
    }


    /**
     * Can be called before or after onCreateView, because the handlers read the field when tapped,
     * not when they are attached.
     */
    public void setDrawSurfaceView(DrawSurfaceView drawSurfaceView) {
        this.drawSurfaceView = drawSurfaceView;
    }

    private void init() {

        initBtnPressState();

        colorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh popup and adapter are built on every tap; nothing is kept between
                // openings.
                View popView = LayoutInflater.from(getActivity()).inflate(R.layout.pb_pen_color_picker_view, null);
                RecyclerView recyclerView = popView.findViewById(R.id.pb_pen_color_picker_recycler);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
                recyclerView.setLayoutManager(gridLayoutManager);
                recyclerView.setHasFixedSize(true);
                final DRColorListAdapter drColorListAdapter = new DRColorListAdapter(getResources().getIntArray(R.array.dr_color));
                recyclerView.setAdapter(drColorListAdapter);

                // The popup is 400dp wide and 450dp high, and the final true makes it focusable.
                final PopupWindow popupWindow = new PopupWindow(popView,
                        KMDisplayUtil.dp2px(getActivity(), 400),
                        KMDisplayUtil.dp2px(getActivity(), 450),
                        true);
                // 设置可触
                popupWindow.setTouchable(true);
                // A background drawable is set so the window draws its own frame; on older
                // platform versions PopupWindow only dismisses on outside touches when a
                // background is set.
                popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.draw_tool_pop_bg));
                // The x offset centers the popup under the button: a 100px-wide button with an
                // 800px-wide popup gives (100 - 800) / 2 = -350, shifting the popup 350px left.
                popupWindow.showAsDropDown(view, (view.getWidth() - KMDisplayUtil.dp2px(getActivity(), 400)) / 2, 0);

                drColorListAdapter.setOnItemClickListener(new DRColorListAdapter.OnRecyclerViewColorItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, int data) {
                        // The popup is dismissed first, then the picked color int from
                        // R.array.dr_color is applied to both the swatch and the surface's paint.
                        popupWindow.dismiss();

                        ((GradientDrawable) colorBtn.getBackground()).setColor(data);
                        // The null check lets a color be picked before a surface view is attached;
                        // in that case only the swatch changes.
                        if (drawSurfaceView != null) {
                            drawSurfaceView.setPaintColor(data);
                        }
                    }
                });

            }
        });

        penBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //清空选中状态
                clearToolBtnStateExceptBtn(penBtn);

                // A tap on an inactive pen only activates it: eraser mode is switched off and
                // shape 1 (the first entry of the list below) is chosen. The popup needs a second
                // tap.
                if (!penBtn.isSelected()) {
                    penBtn.setSelected(true);
                    penBtn.setImageResource(R.mipmap.pb_pen_selected);
                    drawSurfaceView.eraseView(false);
                    drawSurfaceView.setPaintShaper(1);
                    return;
                }

                // Reached only when the pen was already active; the selected icon is set again
                // before the popup opens.
                penBtn.setImageResource(R.mipmap.pb_pen_selected);

                View popView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_draw_tool_pen, null);

                final TextView tvSize = popView.findViewById(R.id.pop_draw_tool_pen_size_text);
                SeekBar seekBar = popView.findViewById(R.id.pop_draw_tool_pen_size_seekbar);
                RecyclerView recyclerView = popView.findViewById(R.id.pop_draw_tool_pen_recycle);


                // The seek bar is offset by 2 from the pen size: size 3 shows as progress 1, and
                // progress 0 means size 2.
                seekBar.setProgress(DRDrawConfig.getInstance().penSize - 2);
                tvSize.setText("粗细: " + DRDrawConfig.getInstance().penSize);


                LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(llm);
                recyclerView.setHasFixedSize(true);

                KMRecyclerDivider divider = new KMRecyclerDivider(1);
                divider.setSize(1);
                divider.setColor(R.color.colorBarLineGray);
                recyclerView.addItemDecoration(divider);

                // The order matters because list position + 1 is sent to setPaintShaper. 画笔, 直线,
                // 圆形 and 矩形 therefore become 1 to 4, the same order as the TYPE_ constants in
                // DRTouchEventManager.
                List<String> strList = new ArrayList<>();
                strList.add("画笔");
                strList.add("直线");
                strList.add("圆形");
                strList.add("矩形");

                final PBPenTypeListAdapter drPenListAdapter = new PBPenTypeListAdapter(strList);
                recyclerView.setAdapter(drPenListAdapter);


                // The popup is 300dp by 400dp and is centered under the pen button the same way as
                // the color popup.
                final PopupWindow popupWindow = new PopupWindow(popView,
                        KMDisplayUtil.dp2px(getActivity(), 300),
                        KMDisplayUtil.dp2px(getActivity(), 400),
                        true);
                // 设置可触
                popupWindow.setTouchable(true);
                popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.draw_tool_pop_bg));
                popupWindow.showAsDropDown(view, (view.getWidth() - KMDisplayUtil.dp2px(getActivity(), 300)) / 2, 0);


                drPenListAdapter.setOnPenTypeClickListener(new PBPenTypeListAdapter.OnPenTypeClickListener() {
                    @Override
                    public void onPenTypeClick(View view, int position, String data) {
                        // Choosing any shape also turns eraser mode off before the shape is set.
                        drawSurfaceView.eraseView(false);
                        drawSurfaceView.setPaintShaper(position + 1);
                        popupWindow.dismiss();
                    }
                });

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Progress maps back to size with +2, the inverse of the offset used when
                        // opening. The size is stored in DRDrawConfig so the next popup starts
                        // from it.
                        DRDrawConfig.getInstance().penSize = progress + 2;
                        tvSize.setText("粗细: " + DRDrawConfig.getInstance().penSize);

                        if (drawSurfaceView != null) {
                            // The surface gets the stored size passed through KMDisplayUtil.px2dp,
                            // not the raw config value.
                            drawSurfaceView.setPaintSize(KMDisplayUtil.px2dp(getActivity(), DRDrawConfig.getInstance().penSize));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
            }
        });

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View popView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_draw_tool_clear, null);
                RecyclerView recyclerView = popView.findViewById(R.id.pop_draw_tool_clear_recyclerview);

                LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(llm);
                recyclerView.setHasFixedSize(true);

                KMRecyclerDivider divider = new KMRecyclerDivider(1);
                divider.setSize(1);
                divider.setColor(R.color.colorBarLineGray);
                recyclerView.addItemDecoration(divider);

                List<String> strList = new ArrayList<>();
                strList.add("清除笔迹");
                strList.add("清除笔迹和附件");

                // PBPenTypeListAdapter is reused here as a plain string list with a click
                // callback.
                final PBPenTypeListAdapter drClearListAdapter = new PBPenTypeListAdapter(strList);
                recyclerView.setAdapter(drClearListAdapter);


                final PopupWindow popupWindow = new PopupWindow(popView,
                        KMDisplayUtil.dp2px(getActivity(), 300),
                        KMDisplayUtil.dp2px(getActivity(), 300),
                        true);
                // 设置可触
                popupWindow.setTouchable(true);
                popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.draw_tool_pop_bg));
                popupWindow.showAsDropDown(view, (view.getWidth() - KMDisplayUtil.dp2px(getActivity(), 300)) / 2, 0);

                drClearListAdapter.setOnPenTypeClickListener(new PBPenTypeListAdapter.OnPenTypeClickListener() {
                    @Override
                    public void onPenTypeClick(View view, int position, String data) {
                        // Clears the surface and dismisses the popup for whichever entry was
                        // tapped.
                        drawSurfaceView.clearScreen();
                        popupWindow.dismiss();
                    }
                });
            }
        });

        eraserBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //清空选中状态
                clearToolBtnStateExceptBtn(eraserBtn);
                // Follows the same two-step pattern as the pen. The first tap enters eraser mode
                // with the stored eraserSize, and a tap while eraser mode is already active opens
                // the size popup.
                if (!eraserBtn.isSelected()) {
                    eraserBtn.setSelected(true);
                    eraserBtn.setImageResource(R.mipmap.pb_rubber_selected);
                    drawSurfaceView.eraseView(true, DRDrawConfig.getInstance().eraserSize);
                    return;
                }
                eraserBtn.setImageResource(R.mipmap.pb_rubber_selected);
                View popView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_draw_tool_eraser, null);
                final TextView tvSize = popView.findViewById(R.id.pop_draw_tool_eraser_size_text);
                SeekBar seekBar = popView.findViewById(R.id.pop_draw_tool_eraser_size_seekbar);
                // The seek bar is offset by 10 from the eraser size, so the default size 10 shows
                // as progress 0. The listener is attached only after this call, so this initial
                // value is not snapped.
                seekBar.setProgress(DRDrawConfig.getInstance().eraserSize - 10);
                tvSize.setText("橡皮大小: " + DRDrawConfig.getInstance().eraserSize);


                final PopupWindow popupWindow = new PopupWindow(popView,
                        KMDisplayUtil.dp2px(getActivity(), 300),
                        KMDisplayUtil.dp2px(getActivity(), 200),
                        true);
                // 设置可触
                popupWindow.setTouchable(true);
                popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.draw_tool_pop_bg));
                popupWindow.showAsDropDown(view, (view.getWidth() - KMDisplayUtil.dp2px(getActivity(), 300)) / 2, 0);


                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Snaps progress up to the next multiple of 10, with 70 as the top step:
                        // 23 becomes 30, 61 or more becomes 70, and 0 stays 0. setProgress here
                        // triggers this callback again, but a snapped value maps to itself, so the
                        // repeat changes nothing.
                        int seekBarProgress = seekBar.getProgress();
                        if (seekBarProgress > 60) {
                            seekBar.setProgress(70);
                        } else if (seekBarProgress > 50) {
                            seekBar.setProgress(60);
                        } else if (seekBarProgress > 40) {
                            seekBar.setProgress(50);
                        } else if (seekBarProgress > 30) {
                            seekBar.setProgress(40);
                        } else if (seekBarProgress > 20) {
                            seekBar.setProgress(30);
                        } else if (seekBarProgress > 10) {
                            seekBar.setProgress(20);
                        } else if (seekBarProgress > 0) {
                            seekBar.setProgress(10);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The size is committed only when the finger lifts, as progress + 10: a
                        // snapped 30 gives eraserSize 40, and the surface is put into eraser mode
                        // with that size.
                        DRDrawConfig.getInstance().eraserSize = seekBar.getProgress() + 10;
                        tvSize.setText("橡皮大小: " + DRDrawConfig.getInstance().eraserSize);
                        if (drawSurfaceView != null) {
                            drawSurfaceView.eraseView(true, DRDrawConfig.getInstance().eraserSize);
                        }
                    }
                });
            }
        });

        textBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //清空选中状态
                clearToolBtnStateExceptBtn(textBtn);
                // Text mode only changes the button's state and icon here; no surface call is
                // made.
                if (!textBtn.isSelected()) {
                    textBtn.setSelected(true);
                    textBtn.setImageResource(R.mipmap.pb_text_selected);
                    return;
                }
                textBtn.setImageResource(R.mipmap.pb_text_selected);
            }
        });

        undoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwarded to the host listener only if one has been set.
                if (mOnToolClickListener != null) {
                    mOnToolClickListener.onCloseBtnClick(view);
                }
            }
        });
    }

    /**
     * 初始化按钮在不同状态下的icon
     */
    private void initBtnPressState() {
        // Pairs each button with its normal and selected icon through KMButton; the color and
        // close buttons are not included.
        KMButton.setPressImgState(undoBtn, R.mipmap.pb_undo, R.mipmap.pb_undo_selected);
        KMButton.setPressImgState(redoBtn, R.mipmap.pb_redo, R.mipmap.pb_redo_selected);
        KMButton.setPressImgState(clearBtn, R.mipmap.pb_clear, R.mipmap.pb_clear_selected);
        KMButton.setPressImgState(eraserBtn, R.mipmap.pb_rubber, R.mipmap.pb_rubber_selected);
        KMButton.setPressImgState(imgBtn, R.mipmap.pb_attach, R.mipmap.pb_attach_selected);
        KMButton.setPressImgState(textBtn, R.mipmap.pb_text, R.mipmap.pb_text_selected);
        KMButton.setPressImgState(penBtn, R.mipmap.pb_pen, R.mipmap.pb_pen_selected);
    }


    /**
     * Keeps pen, eraser and text mutually exclusive: each of them that is selected and is not the
     * passed button is deselected and gets its normal icon. The passed button itself is left
     * untouched, so the caller can still test whether it was already active.
     */
    private void clearToolBtnStateExceptBtn(ImageButton button) {
        if (eraserBtn != button && eraserBtn.isSelected()) {
            eraserBtn.setSelected(false);
            eraserBtn.setImageResource(R.mipmap.pb_rubber);
        }
        if (textBtn != button && textBtn.isSelected()) {
            textBtn.setSelected(false);
            textBtn.setImageResource(R.mipmap.pb_text);
        }
        if (penBtn != button && penBtn.isSelected()) {
            penBtn.setSelected(false);
            penBtn.setImageResource(R.mipmap.pb_pen);
        }
    }


    /**
     * 设置顶部工具条点击事件
     *
     * @param onToolClickListener 顶部工具条点击事件
     */
    public void setOnToolClickListener(OnDrawToolClickListener onToolClickListener) {
        this.mOnToolClickListener = onToolClickListener;
    }

    /**
     * The only callback the toolbar exposes to its host; only close is reported.
     */
    public interface OnDrawToolClickListener {
        void onCloseBtnClick(View v);
    }
}
