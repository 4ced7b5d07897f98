package com.ralsadex.ota.firmware.download;

import rx.functions.Func1;

/**
 * Waits a second, then passes the error on (as UpdateRequestFunc does); a non-Throwable argument fails with
 * ClassCastException.
 */
final class UpdateRequestErrorFunc implements Func1 {
    private final Object invoke(Object e) {
        return FirmwareRepositoryImpl.delayedError((Throwable) e);
    }

    public UpdateRequestErrorFunc() {
    }

    @Override
    public  final Object call(Object e) {
        return invoke(e);
    }
}
