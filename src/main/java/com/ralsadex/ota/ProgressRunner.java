/*
 * Runs work in the background through ProgressTask and shows a spinner dialog only if the work
 * lasts past a delay. The runner holds the dialog, the host activity and a handler, all shared
 * with each task.
 */
package com.ralsadex.ota;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

public class ProgressRunner {

    Runnable showDialogTask = new ShowDialogRunnable();

    ProgressDialog progressDialog;

    final Activity activity;

    final Handler handler;

    public ProgressRunner(Activity activity) {
        this.activity = activity;
        // The Handler binds to the looper of the constructing thread, so building the runner on
        // the main thread makes the delayed show run there.
        handler = new Handler();
    }

    public void runWithProgress(Runnable task, Runnable finalTask, int resId) {
        new ProgressTask(this, resId, finalTask).execute(task);
    }

    final class ShowDialogRunnable implements Runnable {
        public void run() {
            // The dialog is null once a finished task has cleared it, so a late post does nothing.
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }
}
