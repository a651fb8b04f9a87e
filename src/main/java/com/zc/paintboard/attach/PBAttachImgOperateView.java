/*
 * Toolbar of action buttons for a selected image layer. The constructor inflates its layout into
 * this LinearLayout and exposes each button as a public field so the owner can attach click
 * listeners; the view handles no clicks itself.
 */
package com.zc.paintboard.attach;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zc.paintboard.R;

public class PBAttachImgOperateView extends LinearLayout {

    public ImageButton deleteBtn;
    public ImageButton lockBtn;
    public ImageButton duplicateBtn;
    public ImageButton rotateBtn;
    public ImageButton fitWidthBtn;
    public ImageButton fitHeightBtn;
    public ImageButton sendForwardBtn;
    public ImageButton sendBackBtn;
    public ImageButton leftRotateOneBtn;
    public ImageButton rightRotateOneBtn;
    public ImageButton doneBtn;

    /**
     * Only the XML-style constructor exists, so the view is built from a layout or with an
     * explicit AttributeSet argument.
     */
    public PBAttachImgOperateView(Context context, AttributeSet attrs){
        super(context, attrs);
        LayoutInflater mInfalter = LayoutInflater.from(context);
        // With this as the root and attachToRoot set, the layout's views become children of this
        // view and inflate returns this view itself. Each cast below needs the matching id to be
        // an ImageButton in that layout.
        View rootView = mInfalter.inflate(R.layout.pb_attach_image_operate_view, this);
        deleteBtn = (ImageButton)rootView.findViewById(R.id.pb_attach_image_operate_delete);
        lockBtn = (ImageButton)rootView.findViewById(R.id.pb_attach_image_operate_lock);
        duplicateBtn = (ImageButton)rootView.findViewById(R.id.pb_attach_image_operate_duplicate);
        rotateBtn = (ImageButton)rootView.findViewById(R.id.pb_attach_image_operate_rotate90);
        fitWidthBtn = (ImageButton)rootView.findViewById(R.id.pb_attach_image_operate_fit_width);
        fitHeightBtn = (ImageButton)rootView.findViewById(R.id.pb_attach_image_operate_fit_height);
        sendForwardBtn = (ImageButton)rootView.findViewById(R.id.pb_attach_image_operate_send_forward);
        sendBackBtn = (ImageButton)rootView.findViewById(R.id.pb_attach_image_operate_send_back);
        leftRotateOneBtn = (ImageButton)rootView.findViewById(R.id.pb_attach_image_operate_left_rotate_one);
        rightRotateOneBtn = (ImageButton)rootView.findViewById(R.id.pb_attach_image_operate_right_rotate_one);
        doneBtn = (ImageButton)rootView.findViewById(R.id.pb_attach_image_operate_done);
    }
}
