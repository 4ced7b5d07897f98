/*
 * Dialog button handler that only dismisses the dialog it was clicked in, whichever button was
 * pressed.
 */
package com.ralsadex.ota.firmware.presentation;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    final FirmwareFragment fragment;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    DismissDialogListener(FirmwareFragment fragment) {
        this.fragment = fragment;
    }
}
