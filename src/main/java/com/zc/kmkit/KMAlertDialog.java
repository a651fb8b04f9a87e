/*
 * Static and instance helpers that show a system AlertDialog or a SweetAlertDialog and close it by
 * posting a delayed dismiss on a Handler. The instance methods keep the latest dialog in one
 * field, which their delayed runnable reads when it fires. showProgressSweetDialog returns a
 * spinner that cannot be cancelled, which a caller can later turn into a result and close with
 * updateAndDismissSweetDialog. Each Handler is created on the calling thread, so that thread needs
 * a Looper, such as the main thread.
 */
package com.zc.kmkit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;

import com.zc.sweetdialog.SweetAlertDialog;

public class KMAlertDialog {

    private Dialog dialog = null;

    /**
     * A plain AlertDialog with a title and message but no buttons, so it closes after
     * dismissDelayMillis or when the user cancels it.
     */
    public void showErrorDialog(Context context, final String title, final String message, final long dismissDelayMillis){
        dialog = new AlertDialog.Builder(context).create();
        ((AlertDialog)dialog).setTitle(title);
        ((AlertDialog)dialog).setMessage(message);
        ((AlertDialog)dialog).show();

        new Handler().postDelayed(new Runnable(){
            public void run() {
                dialog.dismiss();
            }
        }, dismissDelayMillis); //ms延后执行
    }

    /**
     * Error dialog that shows content as its title with a fixed confirm label. It is dismissed
     * after the delay unless the user closes it first.
     */
    public void showSweetErrorDialog(Context context, final String content, final long dismissDelayMillis){
        dialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
        ((SweetAlertDialog)dialog).setTitleText(content);
        ((SweetAlertDialog)dialog).setConfirmText("好的");
        ((SweetAlertDialog)dialog).show();

        new Handler().postDelayed(new Runnable(){
            public void run() {
                dialog.dismiss();
            }
        }, dismissDelayMillis); //ms延后执行
    }

    /**
     * Same as the two-string overload, but with a separate title and body text.
     */
    public void showSweetErrorDialog(Context context, final String title, final String content, final long dismissDelayMillis){
        dialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
        ((SweetAlertDialog)dialog).setTitleText(title);
        ((SweetAlertDialog)dialog).setContentText(content);
        ((SweetAlertDialog)dialog).setConfirmText("好的");
        ((SweetAlertDialog)dialog).show();

        new Handler().postDelayed(new Runnable(){
            public void run() {
                dialog.dismiss();
            }
        }, dismissDelayMillis); //ms延后执行
    }

    /**
     * Same flow as the error variant, using the success icon type.
     */
    public void showSweetSuccessDialog(Context context, final String content, final long dismissDelayMillis){
        dialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
        ((SweetAlertDialog)dialog).setTitleText(content);
        ((SweetAlertDialog)dialog).setConfirmText("好的");
        ((SweetAlertDialog)dialog).show();

        new Handler().postDelayed(new Runnable(){
            public void run() {
                dialog.dismiss();
            }
        }, dismissDelayMillis); //ms延后执行
    }

    /**
     * Reuses an open dialog, such as one from showProgressSweetDialog. It replaces the texts,
     * switches the dialog to sweetAlertDialogType and dismisses it after the delay.
     */
    public static void updateAndDismissSweetDialog(final SweetAlertDialog dialog, final String title, final String content, final int sweetAlertDialogType, final long dismissDelayMillis){
        dialog.setTitleText(title);
        dialog.setContentText(content);
        dialog.changeAlertType(sweetAlertDialogType);
        dialog.setConfirmText("好的");

        new Handler().postDelayed(new Runnable(){
            public void run() {
                dialog.dismiss();
            }
        }, dismissDelayMillis); //ms延后执行
    }

    public static SweetAlertDialog showProgressSweetDialog(Context context, String title) {
        SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        // setCancelable(false) keeps back presses from closing the spinner, so the caller must
        // dismiss or update it.
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(title);
        pDialog.setCancelable(false);
        pDialog.show();
        return pDialog;
    }


}
