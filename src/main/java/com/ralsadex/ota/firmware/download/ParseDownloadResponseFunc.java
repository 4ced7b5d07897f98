/*
 * Turns each OkHttp ResponseBody into whatever parseDownloadResponse on the captured
 * FirmwareRepositoryImpl returns; other input types fail with ClassCastException before the
 * repository is reached.
 */
package com.ralsadex.ota.firmware.download;

import okhttp3.ResponseBody;
import rx.functions.Func1;

final class ParseDownloadResponseFunc implements Func1 {
    private final Object repository;

    private final Object invoke(Object response) {
        return ((FirmwareRepositoryImpl) repository).parseDownloadResponse((ResponseBody) response);
    }

    public ParseDownloadResponseFunc(Object repository) {
        this.repository = repository;
    }

    @Override
    public  final Object call(Object response) {
        return invoke(response);
    }
}
