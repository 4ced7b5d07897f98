/*
 * Observer that only logs the configuration string it receives and any error; completion does
 * nothing.
 */
package com.ralsadex.ota.firmware.download;

import com.ralsadex.ota.utils.Logger;

import rx.Observer;

final class SettingLogSubscriber implements Observer<String> {
    final FirmwareRepositoryImpl repository;

    SettingLogSubscriber(FirmwareRepositoryImpl repository) {
        this.repository = repository;
    }

    @Override
    public void onNext(String configs) {
        Logger.info(FirmwareRepositoryImpl.TAG, "check setting info: " + configs);
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable throwable) {
        // Errors are logged at info level and not rethrown, so the subscription simply ends.
        Logger.info(FirmwareRepositoryImpl.TAG, "check setting  error info : " + throwable.toString());
    }
}
