package com.zc.kmkit.loadingdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zc.kmkit.R;

/**
 * One loading dialog (spinner + message) for the whole app: showing a new one closes the one
 * already shown, and removeLoadingDialog closes whichever is up.
 */
public class KMShowLoadingDialog {

    private static Dialog loadingDialog;

    public static void showLoadingDialog(Context context, String msg) {
        removeLoadingDialog();
        View view = LayoutInflater.from(context).inflate(R.layout.km_loading_dialog, null);
        ((TextView) view.findViewById(R.id.km_loading_dialog_textview)).setText(msg);
        Dialog dialog = new Dialog(context, R.style.KMLoadingDialog);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog.show();
        loadingDialog = dialog;
    }

    public static void removeLoadingDialog() {
        if (loadingDialog != null) {
            try {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception ignored) {
                // the window it was shown in is already gone
            }
            loadingDialog = null;
        }
    }
}
