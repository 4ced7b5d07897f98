/*
 * Casts each incoming value to UpdatePackageInfo and maps it to the result of requestDownload on
 * the captured FirmwareRepositoryImpl, so the RxJava chain continues with whatever that call
 * returns.
 */
package com.ralsadex.ota.firmware.download;

import com.ralsadex.ota.model.UpdatePackageInfo;

import rx.functions.Func1;

final class RequestDownloadFunc implements Func1 {
    private final Object repository;

    private final Object invoke(Object task) {
        return ((FirmwareRepositoryImpl) repository).requestDownload((UpdatePackageInfo) task);
    }

    public RequestDownloadFunc(Object repository) {
        this.repository = repository;
    }

    @Override
    public  final Object call(Object task) {
        return invoke(task);
    }
}
