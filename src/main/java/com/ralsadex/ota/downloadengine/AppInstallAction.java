/*
 * Maps each install action code to the matching callback method on the task; other codes are
 * ignored.
 */
package com.ralsadex.ota.downloadengine;

import rx.functions.Action1;

/**
 * Hands an install action to the task's callback on the thread it is observed on.
 */
final class AppInstallAction implements Action1<Integer> {
    final AppInstallTask task;

    AppInstallAction(AppInstallTask task) {
        this.task = task;
    }

    @Override
    public void call(Integer action) {
        switch (action) {
            case AppInstallTask.ACTION_ISNTALL_STARTED:
                task.callback.onInstallStarted(task.mInfo);
                break;
            case AppInstallTask.ACTION_INSTALL_COMPLETE:
                // result is read when the action is delivered, so it must already be set by then.
                task.callback.onInstallComplete(task.mInfo, task.result);
                break;
        }
    }
}
