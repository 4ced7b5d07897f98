/*
 * Rx source that restores the current firmware download from storage. It reads the saved download
 * id and looks up the matching task through the content resolver. When a task is found, its update
 * info, state and download info are copied into the repository's fields.
 */
package com.ralsadex.ota.firmware.download;

import com.ralsadex.ota.OtaApp;
import com.ralsadex.ota.common.FlagStore;
import com.ralsadex.ota.model.DownloadTask;
import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.utils.Logger;

import rx.Observable;
import rx.Subscriber;

final class DownloadTaskLoader implements Observable.OnSubscribe<DownloadTask> {
    final FirmwareRepositoryImpl repository;

    DownloadTaskLoader(FirmwareRepositoryImpl repository) {
        this.repository = repository;
    }

    @Override
    public void call(Subscriber<? super DownloadTask> subscriber) {
        String diskDownloadId = FlagStore.store.getString("download_id",
                "");
        Logger.debug(FirmwareRepositoryImpl.TAG, "disk downloadId : " + diskDownloadId);
        DownloadTask task = Ota.Firmware.findDownloadTaskById(
                OtaApp.getInstance().getContentResolver(), diskDownloadId);
        if (task != null) {
            repository.updateInfo = task.getUpdateInfo();
            repository.state = task.getState();
            repository.downloadInfo = task.getDownloadInfo();
        }
        // The task is emitted even when no record matched, so subscribers receive null in that
        // case.
        subscriber.onNext(task);
        subscriber.onCompleted();
    }
}
