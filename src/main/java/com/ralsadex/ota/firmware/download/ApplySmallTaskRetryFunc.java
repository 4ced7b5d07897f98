/*
 * Lets an RxJava chain call FirmwareRepositoryImpl.applySmallTaskRetry with a counts array and a
 * retry Observable fixed at construction; every call shares that one array object, so any change
 * made to it carries over to later calls.
 */
package com.ralsadex.ota.firmware.download;

import rx.Observable;
import rx.functions.Func1;

final class ApplySmallTaskRetryFunc implements Func1 {
    private final Object repository;
    private final Object counts;
    private final Object retry;

    private final Object invoke(Object throwable) {
        return ((FirmwareRepositoryImpl) repository).applySmallTaskRetry((int[]) counts, (Observable) retry, (Observable) throwable);
    }

    public ApplySmallTaskRetryFunc(Object repository, Object counts, Object retry) {
        this.repository = repository;
        this.counts = counts;
        this.retry = retry;
    }

    @Override
    public  final Object call(Object throwable) {
        return invoke(throwable);
    }
}
