/*
 * Observable source that, per subscription, emits the one action code fixed at construction and
 * then completes, so each subscriber receives it exactly once.
 */
package com.ralsadex.ota.downloadengine;

import rx.Observable;
import rx.Subscriber;

/**
 * Emits the task's action once and completes.
 */
final class AppDownloadEmitter implements Observable.OnSubscribe<Integer> {
    final AppDownloadTask task;
    final int action;

    AppDownloadEmitter(AppDownloadTask task, int action) {
        this.task = task;
        this.action = action;
    }

    @Override
    public void call(Subscriber<? super Integer> subscriber) {
        subscriber.onNext(action);
        subscriber.onCompleted();
    }
}
