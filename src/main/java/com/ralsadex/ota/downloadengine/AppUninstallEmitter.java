/*
 * Observable source for an uninstall task: every subscription gets the stored action code once
 * through onNext and then onCompleted, so each subscriber sees exactly one value.
 */
package com.ralsadex.ota.downloadengine;

import rx.Observable;
import rx.Subscriber;

/**
 * Emits the uninstall task's action once and completes.
 */
final class AppUninstallEmitter implements Observable.OnSubscribe<Integer> {
    final AppUninstallTask task;
    final int action;

    AppUninstallEmitter(AppUninstallTask task, int action) {
        this.task = task;
        this.action = action;
    }

    @Override
    public void call(Subscriber<? super Integer> subscriber) {
        subscriber.onNext(action);
        subscriber.onCompleted();
    }
}
