/*
 * Hosts movable image and text attachments in a FrameLayout, keeping them in attachViewList in the
 * same bottom-to-top order as the child views, and allows one selection at a time. Attachments
 * come in through addImage, addText, duplicateImage or loadAttachList. Each one registers a
 * touch-down callback that leads to updateSelectedAttachView, which deselects the previous
 * attachment and adds an image or text toolbar as the last child. Toolbar clicks act only on the
 * selected view. A touch on the bare container clears the selection, and a global layout listener
 * scrolls the container so a selected text view stays above the soft keyboard.
 */
package com.zc.paintboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.zc.kmkit.util.KMDisplayUtil;
import com.zc.kmkit.util.KMString;
import com.zc.paintboard.attach.PBAttachImageView;
import com.zc.paintboard.attach.PBAttachImgOperateView;
import com.zc.paintboard.attach.PBAttachTextOperateView;
import com.zc.paintboard.attach.PBAttachTextView;
import com.zc.paintboard.data.EPBAttachType;
import com.zc.paintboard.data.PBPaintAttach;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PBAttachContainerView extends FrameLayout implements View.OnTouchListener {

    public PBAttachContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Touches that reach the container itself go to onTouch, which drops the current
        // selection.
        setOnTouchListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is registered on attach and removed on detach, so keyboard tracking runs
        // only while the view is in a window.
        this.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        this.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking strips the pointer-index bits, so only the first finger's down event clears the
        // selection. Returning true consumes the gesture, so the rest of it keeps arriving here.
        if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
            clearSelectedAttachView();

        return true;
    }

    /**
     * Returns false for a null view. The point goes through the inverse of the view's transform
     * (translation, scale, rotation), so a rotated view is hit-tested against its own unrotated
     * box. Points on the edges count as inside.
     */
    private boolean isTouchPointInView(View view,int x,int y)
    {
        if(view == null) return false;
        //存放计算后的xy 坐标数据
        float[] touchPoint = new float[2];
        //求出矩阵的逆矩阵
        Matrix invertMatrix = new Matrix();
        view.getMatrix().invert(invertMatrix);
        //数据存放在float[] 中
        invertMatrix.mapPoints(touchPoint, new float[] { x, y });
        float touchX = touchPoint[0];
        float touchY = touchPoint[1];
        return (touchX >= 0 && touchX <= view.getWidth() && touchY >= 0 && touchY <= view.getHeight());
    }

    //添加图片
    public void addImage(String imgPath)
    {
        // imgPath must decode to a bitmap, because the next lines read its size.
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);

        // The scale only ever shrinks the image to fit the container and keeps its aspect ratio.
        // For example, a 1000x800 container and a 2000x1000 bitmap give scaleX 0.5 and scaleY 0.8,
        // so scale is 0.5 and the view is 1000x500. A 400x300 bitmap keeps scale 1 and is never
        // enlarged.
        float scaleX = 1.0f * getWidth() / bitmap.getWidth();
        float scaleY = 1.0f * getHeight() / bitmap.getHeight();
        float scale = 1;
        if(scaleX < 1 || scaleY < 1) {
            scale = scaleX > scaleY ? scaleY : scaleX;
        }

        int width = (int)(bitmap.getWidth() * scale);
        int height = (int)(bitmap.getHeight() * scale);

        PBAttachImageView imageView = new PBAttachImageView(getContext());
        imageView.imgPath = imgPath;
        // Each new image gets a random name ending in .png.
        imageView.setImageName(UUID.randomUUID() + ".png");
        imageView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        imageView.setImageBitmap(bitmap);

        addView(imageView);
        imageView.setOnAttachImageViewListener(new PBAttachImageView.OnAttachImageViewListener() {
            @Override
            public void onTouchActionDown(View view) {
                updateSelectedAttachView(view);
            }
        });

        // The view is positioned by translation from the top-left corner, not by layout margins.
        // The subtraction and halving are integer math, so an odd remainder is dropped. With the
        // example above, tx is 0 and ty is (800-500)/2 = 150.
        float tx = (getWidth() - width) / 2;
        float ty = (getHeight() - height) / 2;
        imageView.setTranslationX(tx);
        imageView.setTranslationY(ty);
        // Appending puts the new image at the top of the z-order, and selecting it shows the image
        // toolbar.
        attachViewList.add(imageView);
        updateSelectedAttachView(imageView);
    }

    //复制图片
    public void duplicateImage(PBAttachImageView attachImageView)
    {
        // The copy decodes its own bitmap from the same path rather than reusing the original's
        // drawable.
        Bitmap bitmap = BitmapFactory.decodeFile(attachImageView.imgPath);

        PBAttachImageView dupImageView = new PBAttachImageView(getContext());
        dupImageView.imgPath = attachImageView.imgPath;

        // Taking the source's layout params gives the copy the same size.
        dupImageView.setLayoutParams(attachImageView.getLayoutParams());
        dupImageView.setImageBitmap(bitmap);

        // Both indices are read before any insertion. Inserting at the original's position in the
        // children and in the list puts the copy directly beneath the original, which moves up one
        // slot and stays on top.
        int index = attachViewList.indexOf(attachImageView);

        addView(dupImageView, indexOfChild(attachImageView));
        attachViewList.add(index, dupImageView);
        dupImageView.setOnAttachImageViewListener(new PBAttachImageView.OnAttachImageViewListener() {
            @Override
            public void onTouchActionDown(View view) {
                updateSelectedAttachView(view);
            }
        });

        // The copy takes the original's full transform, so it lands exactly on top of it. The
        // original stays selected.
        dupImageView.setTranslationX(attachImageView.getTranslationX());
        dupImageView.setTranslationY(attachImageView.getTranslationY());
        dupImageView.setRotation(attachImageView.getRotation());
        dupImageView.setScaleX(attachImageView.getScaleX());
        dupImageView.setScaleY(attachImageView.getScaleY());
    }

    //添加文字
    public void addText(String text)
    {
        // A text attachment always starts as a fixed 200x90 dp box.
        int width = KMDisplayUtil.dp2px(getContext(), 200);
        int height = KMDisplayUtil.dp2px(getContext(), 90);

        PBAttachTextView textView = new PBAttachTextView(getContext(), null);
        textView.setLayoutParams(new FrameLayout.LayoutParams(width, height));

        addView(textView);
        textView.setOnAttachTextViewListener(new PBAttachTextView.OnAttachTextViewListener() {
            @Override
            public void onTouchActionDown(View view) {
                updateSelectedAttachView(view);
            }
        });

        float tx = (getWidth() - width) / 2;
        // The box is centred, then raised by 100 dp.
        float ty = (getHeight() - height) / 2 - KMDisplayUtil.dp2px(getContext(), 100);
        textView.setTranslationX(tx);
        textView.setTranslationY(ty);
        // Editing is turned on after selecting, because the selection step turns editing off only
        // on the previously selected view.
        updateSelectedAttachView(textView);
        textView.setCanEdit(true);
        attachViewList.add(textView);
    }

    //清理所有附件
    public void clearAllAttach()
    {
        // removeAllViews also removes any toolbar on screen. The list is emptied so it stays in
        // step with the children.
        removeAllViews();
        attachViewList.clear();
    }

    //清理选中附件状态
    public void clearSelectAttachState()
    {
        clearSelectedAttachView();
    }

    private View selectedAttachView;
    private void updateSelectedAttachView(View selectedAttachView) {
        // Selecting the already selected view does nothing. Without this check, the same toolbar
        // would be added a second time while it is still attached, and addView rejects a view that
        // already has a parent.
        if(this.selectedAttachView != null && this.selectedAttachView == selectedAttachView) return;

        // The previous selection is cleared first, which removes its toolbar before another
        // toolbar is added. This holds when switching between two images as well as between an
        // image and a text.
        clearSelectedAttachView();

        this.selectedAttachView = selectedAttachView;
        // A view of any other type is stored as selected but shows no toolbar.
        if(selectedAttachView instanceof PBAttachImageView)
        {
            ((PBAttachImageView)selectedAttachView).setSelected(true);
            showImgOperateView();
        }
        else if(selectedAttachView instanceof PBAttachTextView)
        {
            ((PBAttachTextView)selectedAttachView).setSelected(true);
            showTextOperateView();
        }
    }

    private void clearSelectedAttachView()
    {
        // Clearing with nothing selected is a no-op.
        if(selectedAttachView == null) return;
        if(selectedAttachView instanceof PBAttachImageView)
        {
            ((PBAttachImageView)selectedAttachView).setSelected(false);
            hideImgOperateView();
        }
        else if(selectedAttachView instanceof PBAttachTextView)
        {
            // A deselected text view also leaves edit mode.
            PBAttachTextView textView = ((PBAttachTextView)selectedAttachView);
            textView.setSelected(false);
            textView.setCanEdit(false);
            hideTextOperateView();
        }
        selectedAttachView = null;
    }

    PBAttachImgOperateView imgOperateView;
    private void showImgOperateView()
    {
        // The toolbar is built once, its listeners are wired once, and it is reused on every later
        // selection.
        if(imgOperateView == null)
        {
            imgOperateView = new PBAttachImgOperateView(getContext(), null);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            layoutParams.bottomMargin = KMDisplayUtil.dp2px(getContext(), 15);
            imgOperateView.setLayoutParams(layoutParams);

            imgOperateView.deleteBtn.setOnClickListener(imgOperateListener);
            imgOperateView.lockBtn.setOnClickListener(imgOperateListener);
            imgOperateView.duplicateBtn.setOnClickListener(imgOperateListener);
            imgOperateView.rotateBtn.setOnClickListener(imgOperateListener);
            imgOperateView.fitWidthBtn.setOnClickListener(imgOperateListener);
            imgOperateView.fitHeightBtn.setOnClickListener(imgOperateListener);
            imgOperateView.sendForwardBtn.setOnClickListener(imgOperateListener);
            imgOperateView.sendBackBtn.setOnClickListener(imgOperateListener);
            imgOperateView.leftRotateOneBtn.setOnClickListener(imgOperateListener);
            imgOperateView.rightRotateOneBtn.setOnClickListener(imgOperateListener);
            imgOperateView.doneBtn.setOnClickListener(imgOperateListener);
        }
        // Adding it as the last child draws it above every attachment. This works because
        // clearSelectedAttachView has already removed it, if it was shown.
        addView(imgOperateView);

        PBAttachImageView imgView = null;
        // The cast relies on this method being called only when an image is selected. The lock
        // icon is set to match the view's current state.
        if(selectedAttachView != null) imgView = (PBAttachImageView)selectedAttachView;
        if(imgView != null)
        {
            if(imgView.isLocked())
                imgOperateView.lockBtn.setImageResource(R.mipmap.pb_lock);
            else
                imgOperateView.lockBtn.setImageResource(R.mipmap.pb_unlock);
        }
    }

    View.OnClickListener imgOperateListener = new OnClickListener() {
        public void onClick(View v) {
            // Clicks do nothing unless an image is selected. While the image is locked, only
            // delete, lock and done take effect.
            if(selectedAttachView == null || !(selectedAttachView instanceof PBAttachImageView)) return;

            PBAttachImageView imgView = (PBAttachImageView)selectedAttachView;
            if(v == imgOperateView.deleteBtn) {
                // The view is removed from both the children and the list so the two stay in step.
                // Clearing the selection then hides the toolbar.
                removeView(imgView);
                attachViewList.remove(imgView);
                clearSelectedAttachView();
            }
            else if(v == imgOperateView.lockBtn) {
                imgView.setLocked(!imgView.isLocked());
                if(imgView.isLocked())
                    imgOperateView.lockBtn.setImageResource(R.mipmap.pb_lock);
                else
                    imgOperateView.lockBtn.setImageResource(R.mipmap.pb_unlock);
            }
            else if(v == imgOperateView.duplicateBtn) {
                if(imgView.isLocked()) return;
                duplicateImage(imgView);
            }
            else if(v == imgOperateView.rotateBtn) {
                if(imgView.isLocked()) return;
                // Rotation is relative, so each press turns the view a further 90 degrees
                // counterclockwise.
                imgView.setRotation(imgView.getRotation() - 90);
            }
            else if(v == imgOperateView.fitWidthBtn) {
                if(imgView.isLocked()) return;
                // The factor makes the rendered width, width*scaleX, equal the container width,
                // and both axes get the same factor. For example, a container 1000 wide and a view
                // 500 wide at scaleX 1.2 render at 600, so dstScale is about 1.667 and scaleX
                // becomes 2.0.
                float dstScale = 1.0f * getWidth() / (imgView.getWidth() * imgView.getScaleX());
                imgView.setScaleX(imgView.getScaleX() * dstScale);
                imgView.setScaleY(imgView.getScaleY() * dstScale);
            }
            else if(v == imgOperateView.fitHeightBtn) {
                if(imgView.isLocked()) return;
                // This is the same as fit-width, but matches the rendered height to the container
                // height.
                float dstScale = 1.0f * getHeight() / (imgView.getHeight() * imgView.getScaleY());
                imgView.setScaleX(imgView.getScaleX() * dstScale);
                imgView.setScaleY(imgView.getScaleY() * dstScale);
            }
            else if(v == imgOperateView.sendForwardBtn) {
                if(imgView.isLocked()) return;

                // The neighbour just above in the list gives the destination. Removing the view
                // shifts the higher children down one, so inserting at the neighbour's old index
                // lands just above it. For example, children [A, B, toolbar] with A selected give
                // dstIndex 1, and the result is [B, A, toolbar]. The topmost attachment does not
                // move.
                int index = attachViewList.indexOf(imgView) + 1;
                if(index < attachViewList.size()) {
                    int dstIndex = indexOfChild(attachViewList.get(index));
                    attachViewList.remove(imgView);
                    removeView(imgView);
                    addView(imgView, dstIndex);
                    attachViewList.add(index, imgView);
                }
            }
            else if(v == imgOperateView.sendBackBtn) {
                if(imgView.isLocked()) return;

                // The neighbour just below sits at a lower index, so removing the view does not
                // shift it, and inserting at its index lands just below it. For example, [A, B,
                // toolbar] with B selected becomes [B, A, toolbar]. The bottom attachment does not
                // move.
                int index = attachViewList.indexOf(imgView) - 1;
                if(index >= 0) {
                    int dstIndex = indexOfChild(attachViewList.get(index));
                    attachViewList.remove(imgView);
                    removeView(imgView);
                    addView(imgView, dstIndex);
                    attachViewList.add(index, imgView);
                }
            }
            else if(v == imgOperateView.leftRotateOneBtn) {
                if(imgView.isLocked()) return;
                // These are one-degree nudges, counterclockwise here and clockwise in the next
                // branch.
                imgView.setRotation(imgView.getRotation() - 1);
            }
            else if(v == imgOperateView.rightRotateOneBtn) {
                if(imgView.isLocked()) return;
                imgView.setRotation(imgView.getRotation() + 1);
            }
            else if(v == imgOperateView.doneBtn) {
                // Done simply deselects the image, which hides the toolbar.
                clearSelectedAttachView();
            }
        }
    };

    private void hideImgOperateView()
    {
        if(imgOperateView != null)
            removeView(imgOperateView);
    }

    PBAttachTextOperateView textOperateView;
    private void showTextOperateView()
    {
        // The text toolbar is also built once and reused. It has no lock icon to refresh.
        if(textOperateView == null)
        {
            textOperateView = new PBAttachTextOperateView(getContext(), null);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            layoutParams.bottomMargin = KMDisplayUtil.dp2px(getContext(), 15);
            textOperateView.setLayoutParams(layoutParams);

            textOperateView.deleteBtn.setOnClickListener(textOperateListener);
            textOperateView.editBtn.setOnClickListener(textOperateListener);
            textOperateView.sendForwardBtn.setOnClickListener(textOperateListener);
            textOperateView.sendBackBtn.setOnClickListener(textOperateListener);
            textOperateView.settingBtn.setOnClickListener(textOperateListener);
            textOperateView.doneBtn.setOnClickListener(textOperateListener);
        }
        addView(textOperateView);
    }

    View.OnClickListener textOperateListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks do nothing unless a text view is selected. Text attachments have no lock, so
            // none of these actions check one.
            if(selectedAttachView == null || !(selectedAttachView instanceof PBAttachTextView)) return;

            PBAttachTextView textView = (PBAttachTextView)selectedAttachView;
            if(v == textOperateView.deleteBtn) {
                removeView(textView);
                attachViewList.remove(textView);
                clearSelectedAttachView();
            }
            else if(v == textOperateView.editBtn) {
                // Edit turns text editing back on for the selected view.
                textView.setCanEdit(true);
            }
            else if(v == textOperateView.sendForwardBtn) {
                int index = attachViewList.indexOf(textView) + 1;
                if(index < attachViewList.size()) {
                    int dstIndex = indexOfChild(attachViewList.get(index));
                    attachViewList.remove(textView);
                    removeView(textView);
                    addView(textView, dstIndex);
                    attachViewList.add(index, textView);
                }
            }
            else if(v == textOperateView.sendBackBtn) {
                int index = attachViewList.indexOf(textView) - 1;
                if(index >= 0) {
                    int dstIndex = indexOfChild(attachViewList.get(index));
                    attachViewList.remove(textView);
                    removeView(textView);
                    addView(textView, dstIndex);
                    attachViewList.add(index, textView);
                }
            }
            else if(v == textOperateView.settingBtn) {
            }
            else if(v == textOperateView.doneBtn) {
                // Done deselects, which also ends editing and hides the toolbar.
                clearSelectedAttachView();
            }
        }
    };

    private void hideTextOperateView()
    {
        if(textOperateView != null)
            removeView(textOperateView);
    }

    /**
     * Holds the attachments only, never the toolbars, ordered bottom to top. Reordering relies on
     * this order matching the children's.
     */
    public List<View> attachViewList = new ArrayList<View>();
    //加载附件
    public void loadAttachList(List<PBPaintAttach> list, String platform)
    {
        // Loaded attachments are appended after any existing ones, and none of them is selected.
        for(PBPaintAttach attach: list)
        {
            if(attach.attachType == EPBAttachType.Image)
            {
                PBAttachImageView imageView = new PBAttachImageView(getContext());
                imageView.imgPath = attach.imgFilePath;
                Bitmap bitmap = BitmapFactory.decodeFile(attach.imgFilePath);

                // Stored sizes are in dp and are converted to pixels here.
                int width = KMDisplayUtil.dp2px(getContext(), attach.width);
                int height = KMDisplayUtil.dp2px(getContext(), attach.height);
                imageView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                imageView.setImageBitmap(bitmap);

                addView(imageView);
                imageView.setOnAttachImageViewListener(new PBAttachImageView.OnAttachImageViewListener() {
                    @Override
                    public void onTouchActionDown(View view) {
                        updateSelectedAttachView(view);
                    }
                });

                // With the "ios" platform the stored point is a centre, so the translation starts
                // at the centre minus half the size, worked out in dp. For example, centerPX 150
                // and width 100 give 100 dp. Other platforms start at zero and use only tx/ty.
                if(!KMString.isNullOrEmpty(platform) && "ios".equals(platform))
                {
                    imageView.setTranslationX(KMDisplayUtil.dp2px(getContext(),((float) attach.centerPX - (float) attach.width / 2)));
                    imageView.setTranslationY(KMDisplayUtil.dp2px(getContext(),((float) attach.centerPY - (float) attach.height / 2)));
                }
                imageView.setTranslationX(imageView.getTranslationX() + KMDisplayUtil.dp2px(getContext(),attach.tx));
                imageView.setTranslationY(imageView.getTranslationY() + KMDisplayUtil.dp2px(getContext(),attach.ty));

                // The a and d fields become the view's scale, and c and b become a skew.
                imageView.setScaleX(attach.a);
                imageView.setScaleY(attach.d);
                imageView.setRotation(attach.rotate);

                // The skew is appended to the view's current transform matrix and given to the
                // image as its drawing matrix.
                Matrix matrix = imageView.getMatrix();
                matrix.postSkew(attach.c, attach.b);
                imageView.setImageMatrix(matrix);
                // The locked state is restored, so the toolbar's locked actions apply from the
                // start.
                imageView.setLocked(attach.isLocked);

                attachViewList.add(imageView);
            }
            else if(attach.attachType == EPBAttachType.Text)
            {
                int width = KMDisplayUtil.dp2px(getContext(), attach.width);
                int height = KMDisplayUtil.dp2px(getContext(), attach.height);

                PBAttachTextView textView = new PBAttachTextView(getContext(), null);
                textView.setText(attach.text);
                textView.setTextSize(attach.textFontSize);
                textView.setTextColor(attach.hexTextColor);
                textView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                textView.setTextBold(attach.isBold);
                textView.setTextItalic(attach.isItalic);
                textView.setTextUnderline(attach.isUnderline);
                textView.setBackgroundColor(attach.hexBgColor);

                addView(textView);
                textView.setOnAttachTextViewListener(new PBAttachTextView.OnAttachTextViewListener() {
                    @Override
                    public void onTouchActionDown(View view) {
                        updateSelectedAttachView(view);
                    }
                });

                if(!KMString.isNullOrEmpty(platform) && "ios".equals(platform))
                {
                    // For text, the centre is converted to pixels first and then half the pixel
                    // size is subtracted, which matches the image branch up to rounding.
                    textView.setTranslationX( KMDisplayUtil.dp2px(getContext(),attach.centerPX) - width / 2);
                    textView.setTranslationY( KMDisplayUtil.dp2px(getContext(),attach.centerPY) - height / 2);
                }

                // tx/ty are added on top for every platform. Text gets no scale, rotation or lock.
                textView.setTranslationX(textView.getTranslationX() + KMDisplayUtil.dp2px(getContext(),attach.tx));
                textView.setTranslationY(textView.getTranslationY() + KMDisplayUtil.dp2px(getContext(),attach.ty));

                attachViewList.add(textView);
            }
        }
    }

    //软键盘监听，输入状态自动滚动画布
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The keyboard height is inferred as the root view's height minus the bottom of the
            // visible window frame.
            Rect rect = new Rect();
            //获取当前界面可视部分
            PBAttachContainerView.this.getWindowVisibleDisplayFrame(rect);
            //获取屏幕的高度
            int screenHeight = PBAttachContainerView.this.getRootView().getHeight();
            //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
            int keyboardHeight = screenHeight - rect.bottom;
            // A gap above 100 px is taken to mean the keyboard is showing.
            if(keyboardHeight > 100)
            {
                // Only a selected text view causes a scroll.
                if(selectedAttachView == null || !(selectedAttachView instanceof  PBAttachTextView)) return;
                int[] topPoint = new int[2];
                selectedAttachView.getLocationInWindow(topPoint);
                // need is how far the view's bottom, plus a 10 px margin, sits below the visible
                // bottom. For example, a top at 900, a height of 200 and rect.bottom 1000 give
                // need 110, and the content scrolls up by that much. Smaller overlaps of 5 px or
                // less are ignored.
                int need = topPoint[1] + selectedAttachView.getHeight() - rect.bottom + 10;
                if(need > 5)
                    PBAttachContainerView.this.scrollTo(0, PBAttachContainerView.this.getScrollY() + need);
            }
            else
            {
                // Once the keyboard is gone, the scroll always resets to zero, whatever is
                // selected.
                PBAttachContainerView.this.scrollTo(0, 0);
            }
        }
    };
}
