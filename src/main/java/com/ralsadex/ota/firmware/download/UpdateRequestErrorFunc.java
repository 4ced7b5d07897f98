package com.ralsadex.ota.firmware.download;

import rx.functions.Func1;

/**
 * Routes errors to UpdateRequestFunc.handleError; a non-Throwable argument fails with
 * ClassCastException.
 */
final class UpdateRequestErrorFunc implements Func1 {
    private final Object invoke(Object e) {
        return UpdateRequestFunc.handleError((Throwable) e);
    }

    public UpdateRequestErrorFunc() {
    }

    @Override
    public  final Object call(Object e) {
        return invoke(e);
    }
}
