/*
 * An RxJava Action1 that casts each received value to Throwable and hands it to the captured
 * repository's onCheckError; a non-Throwable value throws ClassCastException.
 */
package com.ralsadex.ota.firmware.download;

import rx.functions.Action1;

final class CheckErrorAction implements Action1 {
    private final Object repository;

    private final void invoke(Object throwable) {
        ((FirmwareRepositoryImpl) this.repository).onCheckError((Throwable) throwable);
    }

    public CheckErrorAction(Object repository) {
        this.repository = repository;
    }

    @Override
    public  final void call(Object throwable) {
        invoke(throwable);
    }
}
