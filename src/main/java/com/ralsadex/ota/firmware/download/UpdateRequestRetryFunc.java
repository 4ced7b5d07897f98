package com.ralsadex.ota.firmware.download;

import rx.functions.Func1;

/**
 * Waits a second, then passes each error on (as UpdateRequestFunc does).
 */
final class UpdateRequestRetryFunc implements Func1 {
    private final Object invoke(Object e) {
        return FirmwareRepositoryImpl.delayedError((Throwable) e);
    }

    public UpdateRequestRetryFunc() {
    }

    @Override
    public  final Object call(Object e) {
        return invoke(e);
    }
}
