/*
 * Text layer built around an EditText and a zoom button, with two modes switched by setCanEdit. In
 * drag mode, both this view and the EditText send touches to onTouch, which moves the view by
 * translation. In edit mode, the EditText gets focus and the keyboard. Dragging the zoom button
 * changes the layout size, never below 90 by 60 dp. The bold, italic and underline setters build
 * on the SpannableString made in setText, so setText must be called first.
 */
package com.zc.paintboard.attach;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zc.kmkit.keyboard.KMKeyboardUtil;
import com.zc.kmkit.util.KMDisplayUtil;
import com.zc.kmkit.util.KMString;
import com.zc.paintboard.R;

public class PBAttachTextView extends RelativeLayout implements View.OnTouchListener {

    public interface OnAttachTextViewListener {
        void onTouchActionDown(View view);
    }

    public EditText editText;
    private ImageButton zoomBtn;

    private OnAttachTextViewListener listener;

    private String text;
    private boolean isCanEdit;
    private boolean isSelected;
    private int minWidthPx;
    private int minHeightPx;

    /**
     * Created by setText and reused by the style setters, so their spans add up until setText
     * starts over. It is null until setText runs, and those setters then throw.
     */
    SpannableString spannableString;

    public PBAttachTextView(Context context, AttributeSet attrs){
        super(context, attrs);
        LayoutInflater mInfalter = LayoutInflater.from(context);
        View rootView = mInfalter.inflate(R.layout.pb_attach_text_view, this);
        editText = (EditText)rootView.findViewById(R.id.pb_attach_text_edit_text);
        zoomBtn = (ImageButton)rootView.findViewById(R.id.pb_attach_text_zoom_btn);
        zoomBtn.setVisibility(INVISIBLE);
        initData();
    }

    private void initData(){
        minWidthPx = KMDisplayUtil.dp2px(getContext(), 90);
        minHeightPx = KMDisplayUtil.dp2px(getContext(), 60);
        // Starts in drag mode: the EditText cannot take focus, so a tap goes to onTouch instead of
        // opening the keyboard.
        editText.setFocusable(false);
        setOnTouchListener(this);
        editText.setOnTouchListener(this);
        zoomBtn.setOnTouchListener(zoomBtnTouchListener);
    }

    public void setText(String text){
        this.text = text;
        editText.setText(text);

        spannableString = new SpannableString(text);
    }

    public void setTextSize(float size){
        // The value is scaled by 4/3 and floored to whole pixels before conversion to sp; for
        // example, 12 gives 16 px, and 10 gives 13.33, which floors to 13 px.
        size = size * 4 / 3;
        int floorSize = (int)Math.floor(size);
        int sp = KMDisplayUtil.px2sp(getContext(), floorSize);
        editText.setTextSize(sp);
    }

    public void setTextColor(String color){
        // Expects hex digits without the '#', such as "FF0000"; Color.parseColor throws
        // IllegalArgumentException on anything it cannot parse.
        editText.setTextColor(Color.parseColor("#" + color));
    }

    public void setTextBold(boolean isBold){
        if(isBold){
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Resetting the stored spannable shows the text last passed to setText, not what the
            // user may have typed since.
            editText.setText(spannableString);
        }
    }

    public void setTextItalic(boolean isItalic){
        if(isItalic){
            spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            editText.setText(spannableString);
        }
    }

    public void setTextUnderline(boolean isUnderline){
        if(isUnderline){
            spannableString.setSpan(new UnderlineSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            editText.setText(spannableString);
        }
    }

    public void setBackgroundColor(String color){
        // Null, empty and "0" leave the current background unchanged. Any other value gets a '#'
        // prepended and goes to the int overload.
        if(!KMString.isNullOrEmpty(color) && !"0".equals(color)){
            setBackgroundColor(Color.parseColor("#" + color));
        }
    }

    @Override
    public void setSelected(boolean isSelected){
        this.isSelected = isSelected;
        if(this.isSelected){
            zoomBtn.setVisibility(VISIBLE);
            editText.setBackground(getResources().getDrawable(R.drawable.pb_attach_boder_bg));
        }else{
            // INVISIBLE keeps the button's layout space, so the text area does not shift when
            // selection changes.
            zoomBtn.setVisibility(INVISIBLE);
            editText.setBackground(null);
        }
    }

    public void setCanEdit(boolean canEdit){
        isCanEdit = canEdit;

        if(isCanEdit){
            // 设置编辑状态
            // 获取焦点
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            // 弹出键盘
            KMKeyboardUtil.showKeyboard(editText);
            // 去除移动事件
            editText.setOnTouchListener(null);
        }else{
            // 设置触摸拖动状态
            // 失去焦点
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            // 收起键盘
            KMKeyboardUtil.hideKeyboard(this);
            // 设置触摸事件
            editText.setOnTouchListener(this);
        }
    }

    private float mPanPrevX;
    private float mPanPrevY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        switch (action & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down point is kept for the whole gesture. getX/getY are local to the touched
                // view, which moves with the finger, so after each shift the finger's local
                // position returns near this point and the difference is the step since the last
                // event.
                mPanPrevX = event.getX();
                mPanPrevY = event.getY();
                if(listener != null){
                    listener.onTouchActionDown(this);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                float eventX = event.getX();
                float eventY = event.getY();

                float moveX = eventX - mPanPrevX;
                float moveY = eventY - mPanPrevY;

                float[] pts = new float[2];
                pts[0] = moveX;
                pts[1] = moveY;
                // Maps the local step through this view's rotation and scale into parent space so
                // the view follows the finger; for example, at 90° rotation a local step of (10,
                // 0) becomes (0, 10).
                getMatrix().mapVectors(pts); // update offset in current rotation/scale!
                setTranslationX(getTranslationX() + pts[0]);
                setTranslationY(getTranslationY() + pts[1]);
                break;

            case MotionEvent.ACTION_UP:

                break;
        }

        // Returning true keeps this listener receiving the rest of the gesture and skips the
        // touched view's own touch handling.
        return true;
    }

    private float mZoomPrevX;
    private float mZoomPrevY;

    View.OnTouchListener zoomBtnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int action = event.getAction();
            switch (action & event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mZoomPrevX = event.getX();
                    mZoomPrevY = event.getY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    float eventX = event.getX();
                    float eventY = event.getY();

                    float moveX = eventX - mZoomPrevX;
                    float moveY = eventY - mZoomPrevY;

                    // The cast needs the parent to be a FrameLayout; LayoutParams from any other
                    // parent throw ClassCastException.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) PBAttachTextView.this.getLayoutParams();
                    // Width and height need to be pixel sizes for this to work: WRAP_CONTENT (-2)
                    // plus a 5 px step gives 3, which the clamp below raises to minWidthPx.
                    layoutParams.width = (int)(layoutParams.width + moveX);
                    layoutParams.height = (int)(layoutParams.height + moveY);
                    if(layoutParams.width < minWidthPx){
                        layoutParams.width = minWidthPx;
                    }
                    if(layoutParams.height < minHeightPx){
                        layoutParams.height = minHeightPx;
                    }
                    PBAttachTextView.this.setLayoutParams(layoutParams);

                    break;

                case MotionEvent.ACTION_UP:

                    break;
            }
            return true;
        }
    };

    public void setOnAttachTextViewListener(OnAttachTextViewListener l){
        listener = l;
    }
}
