/*
 * Maps each download action code to the matching callback method on the task, passing the task's
 * info; codes outside the switch are ignored.
 */
package com.ralsadex.ota.downloadengine;

import rx.functions.Action1;

/**
 * Hands a download action to the task's callback on the thread it is observed on.
 */
final class AppDownloadAction implements Action1<Integer> {
    final AppDownloadTask task;

    AppDownloadAction(AppDownloadTask task) {
        this.task = task;
    }

    @Override
    public void call(Integer action) {
        switch (action) {
            case AppDownloadTask.ACTION_UPDATE_PROGRESS:
                // Task fields are read at delivery, so callbacks see the task's state then, not
                // when the code was emitted.
                task.callback.onProgressUpdate(task.mInfo);
                break;
            case AppDownloadTask.ACTION_PAUSE:
                // The error flag decides whether a pause is reported as an error; errorMsg must be
                // set whenever it is true.
                if (task.error) {
                    task.callback.onDownloadError(task.mInfo, task.errorMsg.toString());
                } else {
                    task.callback.onDownloadPaused(task.mInfo);
                }
                break;
            case AppDownloadTask.ACTION_DOWNLOAD_COMPLETE:
                task.callback.onDownloadComplete(task.mInfo);
                break;
            case AppDownloadTask.ACTION_DONWLOAD_STARTED:
                task.callback.onDownloadStarted(task.mInfo);
                break;
        }
    }
}
