/*
 * An RxJava Action0 that takes no input and calls onCheckDone on the repository captured at
 * construction each time it runs.
 */
package com.ralsadex.ota.firmware.download;

import rx.functions.Action0;

final class CheckDoneAction implements Action0 {
    private final Object repository;

    private final void invoke() {
        ((FirmwareRepositoryImpl) this.repository).onCheckDone();
    }

    public CheckDoneAction(Object repository) {
        this.repository = repository;
    }

    @Override
    public  final void call() {
        invoke();
    }
}
