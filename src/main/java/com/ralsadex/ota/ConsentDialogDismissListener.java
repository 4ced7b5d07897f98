/*
 * Dialog button handler for the consent screen that closes the dialog it belongs to and does
 * nothing else.
 */
package com.ralsadex.ota;

import android.content.DialogInterface;

final class ConsentDialogDismissListener implements DialogInterface.OnClickListener {

    final ConsentActivity activity;

    ConsentDialogDismissListener(ConsentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
