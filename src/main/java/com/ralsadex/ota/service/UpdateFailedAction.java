/*
 * Rx action that ignores the emitted count and tells the singleton FirmwarePresenter the update
 * failed, each time the stream it subscribes to emits.
 */
package com.ralsadex.ota.service;

import com.ralsadex.ota.firmware.presentation.FirmwarePresenter;

import rx.functions.Action1;

final class UpdateFailedAction implements Action1<Integer> {
    final FotaUpdateService service;

    UpdateFailedAction(FotaUpdateService service) {
        this.service = service;
    }

    @Override
    public void call(Integer count) {
        FirmwarePresenter.getInstance().notifyUpdateFailed();
    }
}
