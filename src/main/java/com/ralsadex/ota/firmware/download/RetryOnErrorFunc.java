/*
 * Error-resume function: when the repository classifies the error as an unknown-host failure, the
 * given fallback observable is used instead; any other error is re-emitted unchanged.
 */
package com.ralsadex.ota.firmware.download;

import rx.Observable;
import rx.functions.Func1;

final class RetryOnErrorFunc implements Func1<Throwable, Observable<?>> {
    final FirmwareRepositoryImpl repository;
    final Observable fallback;

    RetryOnErrorFunc(FirmwareRepositoryImpl repository, Observable fallback) {
        this.repository = repository;
        this.fallback = fallback;
    }

    @Override
    public Observable<?> call(Throwable throwable) {
        if (repository.isUnknownHostError(throwable)) {
            return fallback;
        } else {
            return Observable.error(throwable);
        }
    }
}
