/*
 * Confirm button handler of the mobile data warning dialog: it starts the firmware download
 * through the shared FirmwarePresenter instance, then closes the warning activity.
 */
package com.ralsadex.ota;

import android.content.DialogInterface;

import com.ralsadex.ota.firmware.presentation.FirmwarePresenter;

final class MobileDataConfirmListener implements DialogInterface.OnClickListener {

    final MobileDataWarningActivity activity;

    MobileDataConfirmListener(MobileDataWarningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FirmwarePresenter.getInstance().startDownload();
        activity.finish();
    }
}
