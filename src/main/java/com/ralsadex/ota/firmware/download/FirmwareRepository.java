package com.ralsadex.ota.firmware.download;

import com.ralsadex.ota.model.DownloadTask;

import rx.a_2;

public interface FirmwareRepository {
    void checkUpdate(RequestParams params);

    a_2<DownloadTask> checkAndDownload(RequestParams params);

    a_2<DownloadTask> loadTask();

    void changeState(int state);

    a_2<DownloadTask> resumeDownload(DownloadTask task);
}
