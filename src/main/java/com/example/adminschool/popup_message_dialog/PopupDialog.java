/*
 * Builds and shows an AlertDialog from settings kept on one shared instance. getInstance keeps
 * that instance while the same context is passed, so style, tint, heading and the other settings
 * carry over between calls unless set again. A different context starts with fresh defaults.
 * showDialog creates a new dialog each time and stores it, and dismissDialog closes only the one
 * shown most recently.
 */
package com.example.adminschool.popup_message_dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.widget.ProgressBar;

import com.example.adminschool.popup_message_dialog.listener.OnDialogButtonClickListener;

/*
 * The app's small dialog helper: one dialog per screen, shown through getInstance(context) and
 * dismissed through any instance that an earlier call returned.
 * */

public class PopupDialog {
    private static PopupDialog instance;
    private final Context context;
    private Dialog dialog;
    private Styles style = Styles.PROGRESS;
    private int tint;
    private boolean cancelable = true;
    private String heading = "";
    private String description = "";

    private PopupDialog(Context context) {
        this.context = context;
    }

    public static PopupDialog getInstance(Context context) {
        // Contexts are compared by reference, so only the very same object keeps the instance.
        if (instance == null || instance.context != context) {
            instance = new PopupDialog(context);
        }
        return instance;
    }

    public PopupDialog setStyle(Styles style) {
        this.style = style;
        return this;
    }

    public PopupDialog setProgressDialogTint(int tint) {
        this.tint = tint;
        return this;
    }

    public PopupDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public PopupDialog setHeading(String heading) {
        this.heading = heading;
        return this;
    }

    public PopupDialog setDescription(String description) {
        this.description = description;
        return this;
    }

    public void showDialog() {
        showDialog(new OnDialogButtonClickListener() {
        });
    }

    public void showDialog(final OnDialogButtonClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(cancelable);
        if (style == Styles.PROGRESS) {
            ProgressBar progressBar = new ProgressBar(context);
            // A tint of 0 keeps the progress bar's default colour.
            if (tint != 0) {
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(tint));
            }
            builder.setView(progressBar);
        } else {
            builder.setTitle(heading).setMessage(description)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // dialog is read when OK is clicked, so it is the dialog this instance
                            // showed last.
                            listener.onDismissClicked(dialog);
                        }
                    });
        }
        // show() both builds and displays the dialog; keeping it here lets dismissDialog close it
        // later.
        dialog = builder.show();
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
