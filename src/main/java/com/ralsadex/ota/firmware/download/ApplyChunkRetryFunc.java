package com.ralsadex.ota.firmware.download;

import rx.Observable;
import rx.functions.Func1;

/**
 * Pairs the captured retry with each incoming value; both are cast to Observable, so another type throws
 * ClassCastException.
 */
final class ApplyChunkRetryFunc implements Func1 {
    private final Object repository;
    private final Object retry;

    private final Object invoke(Object throwable) {
        return ((FirmwareRepositoryImpl) repository).applyChunkRetry((Observable) retry, (Observable) throwable);
    }

    public ApplyChunkRetryFunc(Object repository, Object retry) {
        this.repository = repository;
        this.retry = retry;
    }

    @Override
    public  final Object call(Object throwable) {
        return invoke(throwable);
    }
}
