/*
 * Calls FirmwareRepositoryImpl.downloadSmallTasks with the DownloadTask captured at construction
 * as the first argument and each incoming value, also cast to DownloadTask, as the second, then
 * returns that result to the RxJava chain.
 */
package com.ralsadex.ota.firmware.download;

import com.ralsadex.ota.model.DownloadTask;

import rx.functions.Func1;

final class DownloadSmallTasksFunc implements Func1 {
    private final Object repository;
    private final Object task;

    private final Object invoke(Object smallTask) {
        return ((FirmwareRepositoryImpl) repository).downloadSmallTasks((DownloadTask) task, (DownloadTask) smallTask);
    }

    public DownloadSmallTasksFunc(Object repository, Object task) {
        this.repository = repository;
        this.task = task;
    }

    @Override
    public  final Object call(Object smallTask) {
        return invoke(smallTask);
    }
}
