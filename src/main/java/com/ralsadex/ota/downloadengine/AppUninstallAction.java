/*
 * Rx callback that reports a finished uninstall to the task's callback. It ignores the emitted
 * value and reads the task's mInfo and result at the moment it runs.
 */
package com.ralsadex.ota.downloadengine;

import rx.functions.Action1;

/**
 * Hands the uninstall result to the task's callback on the thread it is observed on.
 */
final class AppUninstallAction implements Action1<Integer> {
    final AppUninstallTask task;

    AppUninstallAction(AppUninstallTask task) {
        this.task = task;
    }

    @Override
    public void call(Integer action) {
        task.callback.onUninstallComplete(task.mInfo, task.result);
    }
}
