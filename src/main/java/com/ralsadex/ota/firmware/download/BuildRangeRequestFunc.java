/*
 * Maps each SmallDownloadTask in an RxJava stream to whatever
 * FirmwareRepositoryImpl.buildRangeRequest returns for it; any other input fails the cast with
 * ClassCastException.
 */
package com.ralsadex.ota.firmware.download;

import com.ralsadex.ota.downloadengine.SmallDownloadTask;

import rx.functions.Func1;

final class BuildRangeRequestFunc implements Func1 {
    private final Object repository;

    private final Object invoke(Object task) {
        return ((FirmwareRepositoryImpl) repository).buildRangeRequest((SmallDownloadTask) task);
    }

    public BuildRangeRequestFunc(Object repository) {
        this.repository = repository;
    }

    @Override
    public  final Object call(Object task) {
        return invoke(task);
    }
}
