/*
 * Rx action that ignores the emitted count and tells the singleton FirmwarePresenter verification
 * succeeded, each time the stream it subscribes to emits.
 */
package com.ralsadex.ota.service;

import com.ralsadex.ota.firmware.presentation.FirmwarePresenter;

import rx.functions.Action1;

final class VerifySuccessAction implements Action1<Integer> {
    final FotaUpdateService service;

    VerifySuccessAction(FotaUpdateService service) {
        this.service = service;
    }

    @Override
    public void call(Integer count) {
        FirmwarePresenter.getInstance().notifyVerifySuccess();
    }
}
