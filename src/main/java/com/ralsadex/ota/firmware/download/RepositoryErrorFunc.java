package com.ralsadex.ota.firmware.download;

import rx.functions.Func1;

/**
 * Raw Func1 that routes errors to the static delayedError; the argument must be a Throwable.
 */
final class RepositoryErrorFunc implements Func1 {
    private final Object invoke(Object e) {
        return FirmwareRepositoryImpl.delayedError((Throwable) e);
    }

    public RepositoryErrorFunc() {
    }

    @Override
    public  final Object call(Object e) {
        return invoke(e);
    }
}
