/*
 * The default OK handler dismisses the dialog; subclasses may override it.
 */
package com.example.adminschool.popup_message_dialog.listener;

import android.app.Dialog;

public abstract class OnDialogButtonClickListener {
    public void onDismissClicked(Dialog dialog) {
        dialog.dismiss();
    }
}
