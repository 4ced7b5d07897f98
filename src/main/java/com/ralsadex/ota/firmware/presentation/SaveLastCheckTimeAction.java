/*
 * Stateless Rx callback that records the last check time through the static
 * FirmwarePresenter.saveLastCheckTime, so a single instance can be reused.
 */
package com.ralsadex.ota.firmware.presentation;

import rx.functions.Action0;

/**
 * Rx action that runs a static FirmwarePresenter callback and holds no state.
 */
final class SaveLastCheckTimeAction implements Action0 {
    @Override
    public final void call() {
        FirmwarePresenter.saveLastCheckTime();
    }

    public SaveLastCheckTimeAction() {
    }
}
