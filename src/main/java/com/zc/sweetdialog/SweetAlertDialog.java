/*
 * Subclass of the library dialog whose listeners take this subclass. Each setter wraps the
 * caller's listener in a library listener that forwards the click with this dialog, and returns
 * this so calls can be chained.
 */
package com.zc.sweetdialog;

import android.content.Context;

/**
 * The sweet-alert dialog (cn.pedant.SweetAlert) under this module's package: alert types, texts
 * and progress helper come from the library; the click listeners take this type.
 */
public class SweetAlertDialog extends cn.pedant.SweetAlert.SweetAlertDialog {

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context, alertType);
    }

    public SweetAlertDialog setConfirmClickListener(final OnSweetClickListener listener) {
        // A null listener is handed on as null rather than wrapped, so the wrapper never calls a
        // null listener.
        super.setConfirmClickListener(listener == null ? null : new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sweetAlertDialog) {
                // SweetAlertDialog.this is passed instead of the library's argument, so the
                // callback gets this subclass type without a cast.
                listener.onClick(SweetAlertDialog.this);
            }
        });
        return this;
    }

    public SweetAlertDialog setCancelClickListener(final OnSweetClickListener listener) {
        // The cancel button gets the same wrapping as the confirm button.
        super.setCancelClickListener(listener == null ? null : new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sweetAlertDialog) {
                listener.onClick(SweetAlertDialog.this);
            }
        });
        return this;
    }
}
