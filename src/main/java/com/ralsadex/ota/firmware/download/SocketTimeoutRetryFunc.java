/*
 * Retry hook for downloads. It returns the retry observable on a SocketTimeoutException while the
 * shared counter lasts, and re-emits any other error.
 */
package com.ralsadex.ota.firmware.download;

import java.net.SocketTimeoutException;

import com.ralsadex.ota.utils.Logger;

import rx.Observable;
import rx.functions.Func1;

final class SocketTimeoutRetryFunc implements Func1<Throwable, Observable<?>> {
    final FirmwareRepositoryImpl repository;
    /**
     * A one-element array, so the remaining-retry count is shared and decremented across calls.
     */
    final int[] retryCount;
    final Observable retryObservable;

    SocketTimeoutRetryFunc(FirmwareRepositoryImpl repository, int[] retryCount, Observable retryObservable) {
        this.repository = repository;
        this.retryCount = retryCount;
        this.retryObservable = retryObservable;
    }

    @Override
    public Observable<?> call(Throwable throwable) {
        // retry on socket timeout
        if (throwable instanceof SocketTimeoutException && retryCount[0]-- > 0) {
            // The post-decrement means a start of 3 allows three retries, logged as 2, 1 and 0;
            // the fourth timeout fails.
            Logger.info(FirmwareRepositoryImpl.TAG, "download socketTimeout retry times: " + retryCount[0]);
            return retryObservable;
        }
        return Observable.error(throwable);
    }
}
