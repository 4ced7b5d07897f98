/*
 * Folds each chunk's progress event into the overall download task and persists it through the
 * provider. The map is shared across calls, so it holds the latest SmallDownloadTask per chunk id,
 * and the total is recomputed from all entries on every event.
 */
package com.ralsadex.ota.firmware.download;

import com.google.gson.Gson;
import com.ralsadex.ota.OtaApp;
import com.ralsadex.ota.downloadengine.SmallDownloadTask;
import com.ralsadex.ota.model.DownloadTask;
import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.utils.Logger;

import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

final class ProgressUpdateFunc implements Func1<SmallDownloadTask, Observable<DownloadTask>> {
    final FirmwareRepositoryImpl repository;
    final Map<String, SmallDownloadTask> tasksById;
    final DownloadTask task;

    ProgressUpdateFunc(FirmwareRepositoryImpl repository, Map<String, SmallDownloadTask> tasksById, DownloadTask task) {
        this.repository = repository;
        this.tasksById = tasksById;
        this.task = task;
    }

    @Override
    public Observable<DownloadTask> call(SmallDownloadTask smallTask) {
        tasksById.put(smallTask.getId(), smallTask);
        long oldDownloadSize = this.task.getCurrentBytes();
        long totalDownloadSize = 0L;
        for (SmallDownloadTask downloadTask : tasksById.values()) {
            totalDownloadSize += downloadTask.getCurrentBytes();
        }
        // The total only moves forward. With chunks A=300 and B=500 stored and A now at 400, the
        // sum of 900 replaces an older 800; a sum below the stored count is only logged.
        if (totalDownloadSize >= oldDownloadSize) {
            this.task.setCurrentBytes(totalDownloadSize);
        } else {
            Logger.warn(FirmwareRepositoryImpl.TAG, "SIZE ERROR!!update before:" + oldDownloadSize + ",after:" + totalDownloadSize);
        }
        this.task.setSmallTasksJson(new Gson().toJson(tasksById.values()));
        // While the task is still downloading, any earlier paused reason is cleared to 0 before
        // the provider update.
        if (this.task.getState().equals(Ota.State.DOWNLOADING.name())) {
            this.task.setPausedReason(0);
        }
        Ota.Firmware.updateDownloadTask(OtaApp.getInstance().getContentResolver(), this.task);
        Logger.info(FirmwareRepositoryImpl.TAG, "download update: " + smallTask.getId() + " " + totalDownloadSize + "/" + this.task.getTotalBytes());
        return Observable.just(this.task);
    }
}
