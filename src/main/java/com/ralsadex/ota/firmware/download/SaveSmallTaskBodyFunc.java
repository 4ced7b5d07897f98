/*
 * Binds one SmallDownloadTask at construction and, for each OkHttp ResponseBody that arrives,
 * returns the captured repository's saveSmallTaskBody result for that task and body.
 */
package com.ralsadex.ota.firmware.download;

import com.ralsadex.ota.downloadengine.SmallDownloadTask;

import okhttp3.ResponseBody;
import rx.functions.Func1;

final class SaveSmallTaskBodyFunc implements Func1 {
    private final Object repository;
    private final Object smallTask;

    private final Object invoke(Object response) {
        // Every call reuses the same small task, so all responses passed to one instance are saved
        // against that single task.
        return ((FirmwareRepositoryImpl) repository).saveSmallTaskBody((SmallDownloadTask) smallTask, (ResponseBody) response);
    }

    public SaveSmallTaskBodyFunc(Object repository, Object smallTask) {
        this.repository = repository;
        this.smallTask = smallTask;
    }

    @Override
    public  final Object call(Object response) {
        return invoke(response);
    }
}
