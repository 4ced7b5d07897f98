/*
 * Reacts to a DownloadTask stream by its outcome. An error is logged as meaning the current
 * version is the latest, and the file is then handed to InstallAction on an io thread. An emitted
 * task is logged as meaning a newer version must be downloaded: the install listener is told the
 * install failed, and the presenter is cleared with a toast. onCompleted does nothing.
 */
package com.ralsadex.ota.service;

import android.widget.Toast;

import com.ralsadex.ota.R;
import com.ralsadex.ota.firmware.presentation.FirmwarePresenter;
import com.ralsadex.ota.model.DownloadTask;
import com.ralsadex.ota.utils.Logger;

import java.io.File;

import rx.Observer;
import rx.Single;

final class DownloadObserver implements Observer<DownloadTask> {
    final FotaUpdateService service;
    final File file;

    DownloadObserver(FotaUpdateService service, File file) {
        this.service = service;
        this.file = file;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Logger.warn(FotaUpdateService.TAG, e.toString());
        Logger.warn(FotaUpdateService.TAG, "the current version is latest version");
        // Single.just(1) only serves to run InstallAction on Schedulers.io(); the value is
        // ignored.
        Single.just(1)
                .observeOn(rx.schedulers.Schedulers.io())
                .subscribe(new InstallAction(this, file));
    }

    @Override
    public void onNext(DownloadTask state) {
        service.installListener.InstallFailed();
        Logger.warn(FotaUpdateService.TAG, "the current version is old,please download newer version");
        // Posted to service.handler so the presenter call and the toast run on that handler's
        // thread, not on the emitting thread.
        service.handler.post(new Runnable() {
            @Override
            public void run() {
                FirmwarePresenter.getInstance().clear(0);
                Toast.makeText(service.getApplicationContext(), R.string.version_is_old_download, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
