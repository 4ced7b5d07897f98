/*
 * Follows a running download. Each progress update stores the task and refreshes the view and
 * notification, and completion moves to downloaded and starts verification. An error is mapped to
 * a status and handed to pauseDownload, so download errors end in a pause rather than a reset to
 * idle.
 */
package com.ralsadex.ota.firmware.presentation;

import android.database.sqlite.SQLiteFullException;
import android.util.Log;

import com.ralsadex.ota.OtaApp;
import com.ralsadex.ota.firmware.error.FirmwareError;
import com.ralsadex.ota.firmware.error.FirmwareStateException;
import com.ralsadex.ota.firmware.statemachine.FirmwareStateMachine;
import com.ralsadex.ota.model.DownloadTask;
import com.ralsadex.ota.utils.Logger;
import com.ralsadex.ota.utils.ReportUtil;
import com.ralsadex.ota.utils.UpdatePreferences;

import java.net.SocketTimeoutException;
import java.util.List;

import rx.Observer;
import rx.exceptions.CompositeException;

final class DownloadSubscriber implements Observer<DownloadTask> {
    final FirmwarePresenter presenter;

    @Override
    public void onNext(DownloadTask task) {
        this.presenter.mTask = task;
        // Any progress clears the try-again preference.
        UpdatePreferences.getInstance(OtaApp.getInstance()).setTryAgain(false);
        if (this.presenter.isViewAttached()) {
            this.presenter.viewRef.get().showNewDownloadSize(task.getCurrentBytes(), task.getTotalBytes());
        }
        this.presenter.notifications.showNewDownloadSize(task.getCurrentBytes(), task.getTotalBytes());
        // While the setup wizard runs, each progress update also sends it message 10.
        if (this.presenter.isSetupWizard) {
            this.presenter.sendMsg(10);
        }
    }

    DownloadSubscriber(FirmwarePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCompleted() {
        ReportUtil.recordOperation(OtaApp.getInstance(), "1000", "999", this.presenter.mTask);
        // The state moves to DOWNLOADED before verify is called.
        this.presenter.transitionTo(FirmwareStateMachine.DOWNLOADED_STATE);
        this.presenter.verify();
    }

    @Override
    public void onError(Throwable e) {
        // Status 4 is the fallback for a null error or for any type not listed below.
        int status = 4;
        StringBuilder logBuilder = new StringBuilder("DOWNLOAD ERROR : ");
        Logger.info(FirmwarePresenter.TAG, "downloadError-IsInSetupWizard:" + this.presenter.isSetupWizard);
        if (this.presenter.isSetupWizard) {
            this.presenter.isSetupWizard = false;
            this.presenter.sendMsg(5);
        }
        if (e == null) {
            logBuilder.append(" Throwable error == null");
        } else {
            logBuilder.append(e.toString());
            logBuilder.append("\n StackTraceString ");
            // Logs every wrapped cause, then classifies by the first one only.
            if (e instanceof CompositeException) {
                logBuilder.append(" CompositeException[0] ");
                List<Throwable> exceptions = ((CompositeException) e).getExceptions();
                for (int i = 0; i < exceptions.size(); i++) {
                    logBuilder.append(i).append(":").append(Log.getStackTraceString(exceptions.get(i)));
                }
                e = exceptions.get(0);
            }
        }
        Logger.warn(FirmwarePresenter.TAG, "downloadObserver:" + logBuilder.toString());
        // FirmwareError or full storage gives 5, a socket timeout gives 7, and
        // FirmwareStateException gives 5; the last two also clear try-again. A null error matches
        // none of these and keeps 4.
        if ((e instanceof FirmwareError) || (e instanceof SQLiteFullException)) {
            status = 5;
        } else if (e instanceof SocketTimeoutException) {
            status = 7;
            UpdatePreferences.getInstance(OtaApp.getInstance()).setTryAgain(false);
        } else if (e instanceof FirmwareStateException) {
            status = 5;
            UpdatePreferences.getInstance(OtaApp.getInstance()).setTryAgain(false);
        }
        this.presenter.pauseDownload(status);
    }
}
