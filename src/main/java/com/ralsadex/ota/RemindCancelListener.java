/*
 * Closes the reminder activity when its dialog is cancelled, such as by back or an outside touch,
 * so no empty screen is left.
 */
package com.ralsadex.ota;

import android.content.DialogInterface;

final class RemindCancelListener implements DialogInterface.OnCancelListener {

    final RemindDialogActivity activity;

    RemindCancelListener(RemindDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }

}
