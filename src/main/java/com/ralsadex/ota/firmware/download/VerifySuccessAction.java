/*
 * Success callback for verification that ignores the emitted integer and only tells the
 * FirmwarePresenter singleton that verification succeeded.
 */
package com.ralsadex.ota.firmware.download;

import com.ralsadex.ota.firmware.presentation.FirmwarePresenter;

import rx.functions.Action1;

final class VerifySuccessAction implements Action1<Integer> {
    final FirmwareRepositoryImpl repository;

    VerifySuccessAction(FirmwareRepositoryImpl repository) {
        this.repository = repository;
    }

    @Override
    public void call(Integer value) {
        FirmwarePresenter.getInstance().notifyVerifySuccess();
    }
}
