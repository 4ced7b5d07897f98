/*
 * Retry hook for the update check. It returns the retry observable on an UnknownHostException
 * while the shared counter lasts, and re-emits any other error.
 */
package com.ralsadex.ota.firmware.download;

import java.net.UnknownHostException;

import com.ralsadex.ota.utils.Logger;

import rx.Observable;
import rx.functions.Func1;

final class UnknownHostRetryFunc implements Func1<Throwable, Observable<?>> {
    final FirmwareRepositoryImpl repository;
    /**
     * A one-element array, so every call decrements the same remaining-retry count.
     */
    final int[] retryCount;
    final Observable retryObservable;

    UnknownHostRetryFunc(FirmwareRepositoryImpl repository, int[] retryCount, Observable retryObservable) {
        this.repository = repository;
        this.retryCount = retryCount;
        this.retryObservable = retryObservable;
    }

    @Override
    public Observable<?> call(Throwable throwable) {
        // retry on unknown host
        if (throwable instanceof UnknownHostException && retryCount[0]-- > 0) {
            // The count is decremented before logging: a start of 2 allows two retries, logged as
            // 1 and 0.
            Logger.info(FirmwareRepositoryImpl.TAG, "check update retry times: " + retryCount[0]);
            return retryObservable;
        }
        return Observable.error(throwable);
    }
}
