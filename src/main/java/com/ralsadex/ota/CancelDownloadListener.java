/*
 * Handles a click on a dialog without checking which button was pressed. It pauses and clears the
 * download through the shared FirmwarePresenter, records the operation, and shows a short notice
 * if the fragment's view still exists. It then drops the fragment's task reference.
 */
package com.ralsadex.ota;

import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.ralsadex.ota.firmware.presentation.FirmwarePresenter;
import com.ralsadex.ota.utils.ReportUtil;

final class CancelDownloadListener implements DialogInterface.OnClickListener {
    final SettingsFragment fragment;

    CancelDownloadListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FirmwarePresenter.getInstance().pauseDownload(3);
        FirmwarePresenter.getInstance().clear(0);
        // This reads getDownloadTask after pause and clear, so the report gets whatever task the
        // presenter holds at that moment.
        ReportUtil.recordOperation(OtaApp.getInstance(), "56", "999", FirmwarePresenter.getInstance().getDownloadTask());
        View view = this.fragment.getView();
        // getView returns null once the fragment's view is destroyed, and in that case the
        // snackbar is skipped.
        if(view != null) {
            Snackbar.make(view, R.string.download_cancelled, Snackbar.LENGTH_SHORT).show();
        }

        this.fragment.downloadTask = null;
        this.fragment.removeDeleteTaskIfNoFile();
    }
}
