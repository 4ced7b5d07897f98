/*
 * Contract for update checks, check-then-download into a stored task, loading and resuming that
 * task, and resetting download state.
 */
package com.ralsadex.ota.firmware.download;

import com.ralsadex.ota.model.DownloadTask;

import rx.Observable;

public interface FirmwareRepository {
    void checkUpdate(RequestParams params);

    Observable<DownloadTask> checkAndDownload(RequestParams params);

    Observable<DownloadTask> loadTask();

    void changeState(int type);

    Observable<DownloadTask> resumeDownload(DownloadTask task);
}
