/*
 * Builder only stores the icon, texts and button listeners. create inflates the dialog layout,
 * fills the icon and text views from those values and passes each button to bindButton with its
 * DialogInterface code. Each create call builds a new dialog from the builder's current values.
 */
package com.zc.kmkit.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zc.kmkit.R;

/**
 * A plain message dialog (icon, title, message, up to two buttons) put together with its
 * Builder. The button handlers get the dialog and close it themselves; a button given without a
 * handler just closes the dialog, and a button without text is not shown.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context, R.style.KMCustomDialog);
    }

    /**
     * Every setter returns this so calls can be chained.
     */
    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        /**
         * Zero means no icon, and create then hides the icon view.
         */
        private int iconResId;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setIcon(int iconResId) {
            this.iconResId = iconResId;
            return this;
        }

        /**
         * Text with a null listener gives a button that only closes the dialog.
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public CustomDialog create() {
            // The dialog is final because the click handlers made in bindButton capture it.
            final CustomDialog dialog = new CustomDialog(context);
            View layout = LayoutInflater.from(context).inflate(R.layout.km_custom_dialog, null);
            // The content is as wide as the window allows and only as tall as it needs.
            dialog.setContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ImageView iconView = (ImageView) layout.findViewById(R.id.km_custom_dialog_icon);
            if (iconResId != 0) {
                iconView.setImageResource(iconResId);
            } else {
                iconView.setVisibility(View.GONE);
            }
            ((TextView) layout.findViewById(R.id.km_custom_dialog_title)).setText(title);
            ((TextView) layout.findViewById(R.id.km_custom_dialog_message)).setText(message);

            // BUTTON_POSITIVE and BUTTON_NEGATIVE are what the listener receives as which, so one
            // listener can serve both buttons.
            bindButton(dialog, (Button) layout.findViewById(R.id.km_custom_dialog_positive_btn),
                    positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, (Button) layout.findViewById(R.id.km_custom_dialog_negative_btn),
                    negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private void bindButton(final CustomDialog dialog, Button button, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            // Only a null text hides the button; an empty string still shows it, blank.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A listener replaces the default dismiss, so it must dismiss the dialog
                    // itself if the dialog should close.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
