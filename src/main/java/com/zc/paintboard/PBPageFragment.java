/*
 * Shows one paint board page as three stacked layers: a background image, a PBPaintView for
 * freehand drawing and a PBAttachContainerView for added images and text, all filled from a
 * PBPaintPage. The page data may arrive before or after the views exist. loadPageInfo stores it
 * and loads it at once only when the views are ready; otherwise initData, run from onCreateView,
 * loads it. The tool methods set editModel and then call updatePaintViewState, which dims the
 * paint view and turns drawing off in mode 2 and restores it in mode 1.
 */
package com.zc.paintboard;

import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zc.paintboard.data.PBBgInfo;
import com.zc.paintboard.data.PBPaintPage;

import java.io.File;

public class PBPageFragment extends Fragment {

    private PBPaintPage paintPage;

    public SimpleDraweeView paintBgImgView;
    public PBAttachContainerView attachContainerView;
    public PBPaintView paintView;

    /**
     * Can be set before the views exist; initData applies it once they are created.
     */
    private boolean hidePaintBgView;

    private int editModel;  // 1: 画笔模式, 2: 手势模式

    public PBPageFragment() {}

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pb_page, container, false);

        paintBgImgView = (SimpleDraweeView) view.findViewById(R.id.pb_page_paint_bg);
        attachContainerView = (PBAttachContainerView) view.findViewById(R.id.pb_page_attach_container);
        paintView = (PBPaintView) view.findViewById(R.id.pb_page_paint_view);

        initData();

        return view;
    }

    private void initData() {
        // If no page has been delivered yet, a blank PBPaintPage is used so the sketch data and
        // loadPageContent have something to read; a later loadPageInfo replaces it.
        if(paintPage == null) {
            paintPage = new PBPaintPage();
        }
        // Every newly created view starts in drawing mode.
        editModel = 1;
        paintView.setFocusable(true);
        paintView.setFocusableInTouchMode(true);
        paintView.setSketchData(paintPage.sketchData);
        updatePaintBgVisibleState();
        loadPageContent();
    }

    private void updatePaintViewState() {
        // Returning to drawing mode also clears any attachment selection.
        if(editModel == 1) {
            paintView.setAlpha(1.0f);
            paintView.setEnableDraw(true);
            attachContainerView.clearSelectAttachState();
        } else {
            paintView.setAlpha(0.7f);
            paintView.setEnableDraw(false);
        }
    }

    public void loadPageInfo(PBPaintPage paintPage) {
        if(paintPage == null) return;

        this.paintPage = paintPage;
        // The views exist only after onCreateView; before that, the page is only kept for initData
        // to load.
        if(paintView != null && this.attachContainerView != null) {
            loadPageContent();
        }
    }

    private void loadPageContent() {
        Uri bgImgUri = paintPage.getBgImageUri();
        if(bgImgUri != null) {
            paintBgImgView.setImageURI(bgImgUri);
        }

        // The saved drawing is decoded only when its file exists; BitmapFactory.decodeFile returns
        // null if it cannot decode the file.
        if (paintPage.drawImgPath != null && new File(paintPage.drawImgPath).exists()) {
            paintView.setPreloadImage(BitmapFactory.decodeFile(paintPage.drawImgPath));
        }

        attachContainerView.loadAttachList(paintPage.attachList, paintPage.device);
    }

    private void updatePaintBgVisibleState() {
        if(paintBgImgView != null && hidePaintBgView) {
            paintBgImgView.setVisibility(View.GONE);
        }
    }

    public void setHidePaintBgView(boolean hide) {
        hidePaintBgView = hide;
        updatePaintBgVisibleState();
    }

    public void clearPaint(){
        paintView.erase();
    }

    public void clearAttach(){
        attachContainerView.clearAllAttach();
    }

    public void setPenColor(int color){
        paintView.setStrokeColor(color);
    }

    public void setPenColorAlpha(int alpha){
        paintView.setStrokeAlpha(alpha);
    }

    public void setEraserType(){
        editModel = 1;
        // Stroke type 1 is used for the eraser here, and setting it puts the page back in drawing
        // mode.
        paintView.setStrokeType(1);
        updatePaintViewState();
    }

    public void setEraserSize(int size){
        // Uses the same size setter as setPenSize, with the two told apart by the second argument:
        // 1 here, 2 there.
        paintView.setSize(size, 1);
    }

    public void setPenSize(int size){
        paintView.setSize(size, 2);
    }

    public void setPenType(int type){
        editModel = 1;
        paintView.setStrokeType(type);
        updatePaintViewState();
    }

    public void setInHandModel() {
        editModel = 2;
        updatePaintViewState();
    }

    public void addImage(String imgPath){
        // Adding an image switches to mode 2, so updatePaintViewState turns drawing off once the
        // image is placed; addText does the same.
        editModel = 2;
        attachContainerView.addImage(imgPath);
        updatePaintViewState();
    }

    public void addText(){
        editModel = 2;
        attachContainerView.addText(null);
        updatePaintViewState();
    }

    public void clearSelectAttachState(){
        attachContainerView.clearSelectAttachState();
    }

    public void setBgImage(PBBgInfo bgInfo) {
        Uri bgImgUri = Uri.parse("res:///" + bgInfo.bgImgIndex);
        paintBgImgView.setImageURI(bgImgUri);
    }
}
