/*
 * An RxJava Action1 that casts each received value to DownloadTask and passes it to saveTask on
 * the repository captured at construction; it returns nothing to the chain.
 */
package com.ralsadex.ota.firmware.download;

import com.ralsadex.ota.model.DownloadTask;

import rx.functions.Action1;

final class SaveTaskAction implements Action1 {
    private final Object repository;

    private final void invoke(Object task) {
        ((FirmwareRepositoryImpl) this.repository).saveTask((DownloadTask) task);
    }

    public SaveTaskAction(Object repository) {
        this.repository = repository;
    }

    @Override
    public  final void call(Object task) {
        invoke(task);
    }
}
