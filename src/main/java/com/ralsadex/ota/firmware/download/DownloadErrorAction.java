/*
 * Error handler for a whole firmware download. It logs the failure with its stack trace and maps
 * the exception type to a paused-reason code. It leaves setup-wizard mode with a message to the
 * presenter, and stores the task as PAUSED when its reason changes.
 */
package com.ralsadex.ota.firmware.download;

import android.util.Log;

import com.ralsadex.ota.OtaApp;
import com.ralsadex.ota.firmware.error.FirmwareError;
import com.ralsadex.ota.firmware.error.FirmwareStateException;
import com.ralsadex.ota.firmware.presentation.FirmwarePresenter;
import com.ralsadex.ota.model.DownloadTask;
import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.utils.Logger;

import java.net.SocketTimeoutException;

import rx.functions.Action1;

final class DownloadErrorAction implements Action1<Throwable> {
    final FirmwareRepositoryImpl repository;
    final DownloadTask task;

    DownloadErrorAction(FirmwareRepositoryImpl repository, DownloadTask task) {
        this.repository = repository;
        this.task = task;
    }

    @Override
    public void call(Throwable throwable) {
        StringBuilder builder = new StringBuilder("DOWNLOAD ERROR : ");
        if (throwable == null) {
            builder.append(" Throwable error == null");
        } else {
            builder.append(throwable.toString());
            builder.append("\n StackTraceString ");
            builder.append(Log.getStackTraceString(throwable));
        }
        Logger.warn(FirmwareRepositoryImpl.TAG, "startdownload error:" + builder.toString());
        // map the error to a paused reason code
        int pausedReason = 4;
        if (throwable instanceof FirmwareError) {
            pausedReason = 5;
        } else if (throwable instanceof SocketTimeoutException) {
            pausedReason = 7;
        } else if (throwable instanceof FirmwareStateException) {
            pausedReason = 5;
        }
        // The flag is cleared before sending, so a later error does not send message 5 again.
        if (FirmwarePresenter.getInstance().isSetupWizard) {
            FirmwarePresenter.getInstance().isSetupWizard = false;
            FirmwarePresenter.getInstance().sendMsg(5);
        }
        // The task is marked PAUSED and written to the provider only when updatePausedReason
        // returns true; otherwise the stored task is left as it was.
        if (task.updatePausedReason(pausedReason)) {
            task.setState(Ota.State.PAUSED.toString());
            Ota.Firmware.updateDownloadTask(OtaApp.getInstance().getContentResolver(), task);
        }
    }
}
