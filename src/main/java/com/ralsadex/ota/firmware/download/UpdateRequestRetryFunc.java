package com.ralsadex.ota.firmware.download;

import rx.functions.Func1;

/**
 * Passes each error to UpdateRequestFunc.handleRetryError and returns its result as is.
 */
final class UpdateRequestRetryFunc implements Func1 {
    private final Object invoke(Object e) {
        return UpdateRequestFunc.handleRetryError((Throwable) e);
    }

    public UpdateRequestRetryFunc() {
    }

    @Override
    public  final Object call(Object e) {
        return invoke(e);
    }
}
