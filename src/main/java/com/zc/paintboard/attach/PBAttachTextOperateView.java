/*
 * Toolbar for a selected text layer. It inflates its layout into this LinearLayout and exposes the
 * delete, edit, send-forward, send-back, setting and done buttons as public fields for the owner
 * to wire up.
 */
package com.zc.paintboard.attach;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zc.paintboard.R;

public class PBAttachTextOperateView extends LinearLayout {

    public ImageButton deleteBtn;
    public ImageButton editBtn;
    public ImageButton sendForwardBtn;
    public ImageButton sendBackBtn;
    public ImageButton settingBtn;
    public ImageButton doneBtn;

    public PBAttachTextOperateView(Context context, AttributeSet attrs){
        super(context, attrs);
        LayoutInflater mInfalter = LayoutInflater.from(context);
        // inflate returns this view, so the lookups search the layout just attached; an id missing
        // from that layout leaves its field null.
        View rootView = mInfalter.inflate(R.layout.pb_attach_text_operate_view, this);
        deleteBtn = (ImageButton)rootView.findViewById(R.id.pb_attach_text_operate_delete);
        editBtn = (ImageButton)rootView.findViewById(R.id.pb_attach_text_operate_edit);
        sendForwardBtn = (ImageButton)rootView.findViewById(R.id.pb_attach_text_operate_send_forward);
        sendBackBtn = (ImageButton)rootView.findViewById(R.id.pb_attach_text_operate_send_back);
        settingBtn = (ImageButton)rootView.findViewById(R.id.pb_attach_text_operate_setting);
        doneBtn = (ImageButton)rootView.findViewById(R.id.pb_attach_text_operate_done);
    }
}
