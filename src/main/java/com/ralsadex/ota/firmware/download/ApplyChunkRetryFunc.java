package com.ralsadex.ota.firmware.download;

import rx.a_2;
import rx.functions.Func1;

/**
 * Pairs the captured retry with each incoming value; both are cast to a_2, so another type throws
 * ClassCastException.
 */
final class ApplyChunkRetryFunc implements Func1 {
    private final Object repository;
    private final Object retry;

    private final Object invoke(Object throwable) {
        return ((FirmwareRepositoryImpl) repository).applyChunkRetry((a_2) retry, (a_2) throwable);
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
