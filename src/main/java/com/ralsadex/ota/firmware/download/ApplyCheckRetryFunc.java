/*
 * Lets an RxJava chain call FirmwareRepositoryImpl.applyCheckRetry with a counts array and a retry
 * Observable captured at construction, and passes the same array object on every call.
 */
package com.ralsadex.ota.firmware.download;

import rx.Observable;
import rx.functions.Func1;

final class ApplyCheckRetryFunc implements Func1 {
    private final Object repository;
    private final Object counts;
    private final Object retry;

    private final Object invoke(Object throwable) {
        // Each incoming value must be an Observable, or this throws ClassCastException.
        return ((FirmwareRepositoryImpl) repository).applyCheckRetry((int[]) counts, (Observable) retry, (Observable) throwable);
    }

    public ApplyCheckRetryFunc(Object repository, Object counts, Object retry) {
        this.repository = repository;
        this.counts = counts;
        this.retry = retry;
    }

    @Override
    public  final Object call(Object throwable) {
        return invoke(throwable);
    }
}
