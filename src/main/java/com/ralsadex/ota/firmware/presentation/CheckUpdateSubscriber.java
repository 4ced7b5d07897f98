/*
 * Takes the result of an update check and drives the presenter from it. A found task moves it to
 * the checked state, and completion may start a download or report to the setup wizard. An error
 * returns it to idle and tells the attached view why. It reads and writes the presenter's fields
 * mTask, isSetupWizard and isQuiet directly.
 */
package com.ralsadex.ota.firmware.presentation;

import android.database.sqlite.SQLiteFullException;
import android.widget.Toast;

import com.ralsadex.ota.FotaSystemUpdatePolicy;
import com.ralsadex.ota.OtaApp;
import com.ralsadex.ota.R;
import com.ralsadex.ota.firmware.LauncherIconHelper;
import com.ralsadex.ota.firmware.statemachine.FirmwareStateMachine;
import com.ralsadex.ota.model.DownloadTask;
import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.utils.Logger;
import com.ralsadex.ota.utils.OtaUtils;

import java.net.ConnectException;

import rx.Observer;

final class CheckUpdateSubscriber implements Observer<DownloadTask> {
    final FirmwarePresenter presenter;

    @Override
    public void onCompleted() {
        Logger.debug(FirmwarePresenter.TAG, "update Launcher Icon");
        // Marks one unread item on the launcher icon after a successful check.
        LauncherIconHelper.updateLauncherUnread(OtaApp.getInstance(), 1);
        Logger.info(FirmwarePresenter.TAG, "check succeed:" + this.presenter.isSetupWizard);
        // Auto-download needs the setting on, Wi-Fi connected and no setup wizard. Otherwise, a
        // setup-wizard check sends message 3 if setup-wizard updates are enabled, or clears the
        // wizard flag and sends 4.
        if (OtaUtils.isAutoDownloadEnabled(OtaApp.getInstance()) && OtaUtils.isWifiConnected(OtaApp.getInstance()) && !this.presenter.isSetupWizard) {
            this.presenter.startDownload();
        } else if (this.presenter.isSetupWizard) {
            if (OtaUtils.isSetupWizardUpdateEnabled(OtaApp.getInstance())) {
                this.presenter.sendMsg(3);
                return;
            }
            this.presenter.isSetupWizard = false;
            this.presenter.sendMsg(4);
        }
    }

    @Override
    public void onNext(DownloadTask task) {
        // A null task is only tolerated in quiet mode.
        if (task == null && !this.presenter.isQuiet) {
            throw new NullPointerException("The task can not be null!");
        }
        // Any running download subscription is cancelled before the new task replaces mTask.
        if (this.presenter.downloadSubscription != null) {
            this.presenter.downloadSubscription.unsubscribe();
        }
        // The toast appears only when a check result arrives outside the CHECKING and IDLE states.
        if (!(this.presenter.currentState() == Ota.State.CHECKING || this.presenter.currentState() == Ota.State.IDLE)) {
            Toast.makeText(OtaApp.getInstance(), R.string.valid_firmware_version, Toast.LENGTH_SHORT).show();
        }
        this.presenter.mTask = task;
        this.presenter.transitionTo(FirmwareStateMachine.CHECKED_STATE);
    }

    CheckUpdateSubscriber(FirmwarePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        Logger.info(FirmwarePresenter.TAG, "checkUpdateError-IsInSetupWizard:" + this.presenter.isSetupWizard);
        // The wizard flag is cleared so that later events no longer report to the wizard.
        if (this.presenter.isSetupWizard) {
            this.presenter.isSetupWizard = false;
            this.presenter.sendMsg(4);
        }
        // In quiet mode an error is ignored unless a check is in progress. Otherwise the presenter
        // returns to idle, and the view shows the failure by type: no connection, full database
        // storage, or anything else as no update.
        if (!this.presenter.isQuiet || this.presenter.currentState() == Ota.State.CHECKING) {
            this.presenter.transitionTo(FirmwareStateMachine.IDLE_STATE);
            if (this.presenter.isViewAttached()) {
                if (e instanceof ConnectException) {
                    this.presenter.viewRef.get().showCheckFailedByNoInternet();
                } else if (e instanceof SQLiteFullException) {
                    this.presenter.viewRef.get().showNotEnoughStorage(false);
                } else {
                    this.presenter.viewRef.get().showCheckFailedByNoUpdate();
                }
            }
            FotaSystemUpdatePolicy.notifyPendingFota(-1L);
        }
    }
}
