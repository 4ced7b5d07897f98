/*
 * Dialog button handler that starts the download through the fragment's presenter, without
 * checking which button was pressed.
 */
package com.ralsadex.ota.firmware.presentation;

import android.content.DialogInterface;

final class StartDownloadListener implements DialogInterface.OnClickListener {
    final FirmwareFragment fragment;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.mPresenter.startDownload();
    }

    StartDownloadListener(FirmwareFragment fragment) {
        this.fragment = fragment;
    }
}
