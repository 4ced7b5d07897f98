/*
 * Rx error handler for a chunk download. An error that FirmwareRepositoryImpl.isRetryableError
 * accepts is answered with the stored fallback observable, which then runs in its place; any other
 * error is re-emitted unchanged, so the stream fails.
 */
package com.ralsadex.ota.firmware.download;

import rx.Observable;
import rx.functions.Func1;

/**
 * Same as RetryOnErrorFunc, except isRetryableError decides which errors switch to the fallback.
 */
final class ChunkRetryFunc implements Func1<Throwable, Observable<?>> {
    final FirmwareRepositoryImpl repository;
    final Observable fallback;

    ChunkRetryFunc(FirmwareRepositoryImpl repository, Observable fallback) {
        this.repository = repository;
        this.fallback = fallback;
    }

    @Override
    public Observable<?> call(Throwable throwable) {
        if (repository.isRetryableError(throwable)) {
            return fallback;
        } else {
            return Observable.error(throwable);
        }
    }
}
