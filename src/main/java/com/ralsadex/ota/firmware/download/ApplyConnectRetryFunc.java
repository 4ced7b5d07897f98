/*
 * Lets an RxJava chain call FirmwareRepositoryImpl.applyConnectRetry, pairing the retry Observable
 * captured at construction with each incoming value.
 */
package com.ralsadex.ota.firmware.download;

import rx.Observable;
import rx.functions.Func1;

final class ApplyConnectRetryFunc implements Func1 {
    private final Object repository;
    private final Object retry;

    private final Object invoke(Object throwable) {
        // Both the captured retry and the argument must be Observables, or ClassCastException is
        // thrown.
        return ((FirmwareRepositoryImpl) repository).applyConnectRetry((Observable) retry, (Observable) throwable);
    }

    public ApplyConnectRetryFunc(Object repository, Object retry) {
        this.repository = repository;
        this.retry = retry;
    }

    @Override
    public  final Object call(Object throwable) {
        return invoke(throwable);
    }
}
