/*
 * Rx source that calls OtaUtils.getConfig() at subscription time, emits that one string and
 * completes, so each subscriber triggers a fresh read.
 */
package com.ralsadex.ota.firmware.download;

import com.ralsadex.ota.utils.OtaUtils;

import rx.Observable;
import rx.Subscriber;

final class ConfigEmitter implements Observable.OnSubscribe<String> {
    final FirmwareRepositoryImpl repository;

    ConfigEmitter(FirmwareRepositoryImpl repository) {
        this.repository = repository;
    }

    @Override
    public void call(Subscriber<? super String> subscriber) {
        subscriber.onNext(OtaUtils.getConfig());
        subscriber.onCompleted();
    }
}
