/*
 * Loads the current task into the presenter and falls back to idle when there is none. If loading
 * fails, it clears presenter state with code 0.
 */
package com.ralsadex.ota.firmware.presentation;

import com.ralsadex.ota.firmware.statemachine.FirmwareStateMachine;
import com.ralsadex.ota.model.DownloadTask;
import com.ralsadex.ota.utils.Logger;

import rx.Observer;

final class CleanupSubscriber implements Observer<DownloadTask> {
    final FirmwarePresenter presenter;

    @Override
    public void onCompleted() {
    }

    CleanupSubscriber(FirmwarePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onNext(DownloadTask task) {
        this.presenter.mTask = task;
        // A null task means nothing is pending, so the presenter goes to idle.
        if (this.presenter.mTask == null) {
            this.presenter.transitionTo(FirmwareStateMachine.IDLE_STATE);
        }
    }

    @Override
    public void onError(Throwable e) {
        Logger.warn(FirmwarePresenter.TAG, "FLAG_CLEAR_PURE");
        this.presenter.clear(0);
    }
}
