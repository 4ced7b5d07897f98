/*
 * Dialog button handler that asks the fragment's presenter to install the update, whichever button
 * was pressed.
 */
package com.ralsadex.ota.firmware.presentation;

import android.content.DialogInterface;

final class InstallListener implements DialogInterface.OnClickListener {
    final FirmwareFragment fragment;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.mPresenter.install();
    }

    InstallListener(FirmwareFragment fragment) {
        this.fragment = fragment;
    }
}
