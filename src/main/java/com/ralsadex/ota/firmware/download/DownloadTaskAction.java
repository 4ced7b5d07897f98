package com.ralsadex.ota.firmware.download;

import com.ralsadex.ota.model.DownloadTask;

import rx.functions.Action0;

/**
 * Captures one task at construction and marks that same task paused on every call.
 */
final class DownloadTaskAction implements Action0 {
    private final Object task;

    private final void invoke() {
        FirmwareRepositoryImpl.markPaused((DownloadTask) task);
    }

    public DownloadTaskAction(Object task) {
        this.task = task;
    }

    @Override
    public  final void call() {
        invoke();
    }
}
