/*
 * AsyncTask that runs the given runnables in order on a background thread. It asks for the
 * runner's dialog to appear after 500 ms and cancels that request if the work ends first. Back on
 * the main thread it dismisses the dialog and runs a finish callback.
 */
package com.ralsadex.ota;

import android.app.ProgressDialog;
import android.os.AsyncTask;

class ProgressTask extends AsyncTask<Runnable, Void, Void> {

    final Runnable finishCallback;

    final ProgressRunner runner;

    public ProgressTask(ProgressRunner progressRunner, int resId, Runnable task) {
        runner = progressRunner;
        finishCallback = task;
        // An existing dialog is reused, so overlapping tasks share one dialog and it shows the
        // latest message.
        if (runner.progressDialog == null) {
            runner.progressDialog = createProgressDialog();
        }
        runner.progressDialog.setMessage(runner.activity.getText(resId));
    }

    private ProgressDialog createProgressDialog() {
        ProgressDialog dialog;
        dialog = new ProgressDialog(runner.activity);
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    protected void onPreExecute() {
        // Because of the 500 ms delay, work that ends sooner never shows the dialog.
        runner.handler.postDelayed(runner.showDialogTask, 500);
    }

    @Override
    protected Void doInBackground(Runnable... params) {
        // A null array runs nothing; onPostExecute still dismisses the dialog and runs the
        // callback.
        if (params == null) {
            return null;
        }
        try {
            for (int i = 0; i < params.length; i++) {
                params[i].run();
            }
        } finally {
            // The finally clause removes the pending show even when a runnable throws.
            runner.handler.removeCallbacks(runner.showDialogTask);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // If the activity is finishing, the dialog is only dismissed: nothing is reset and
        // finishCallback does not run.
        if (runner.activity.isFinishing()) {
            if (runner.progressDialog != null) {
                runner.progressDialog.dismiss();
            }
            return;
        }

        if (runner.progressDialog != null && runner.progressDialog.isShowing()) {
            runner.progressDialog.dismiss();
        }

        // Clearing the shared dialog makes the next task build a fresh one.
        runner.progressDialog = null;

        if (finishCallback != null) {
            finishCallback.run();
        }
    }
}
