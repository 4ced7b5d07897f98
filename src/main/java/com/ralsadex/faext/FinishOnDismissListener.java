/*
 * Finishes TransprentDialogActivity when its consent dialog is dismissed, by any route, so the
 * host activity closes with the dialog.
 */
package com.ralsadex.faext;

import android.content.DialogInterface;

class FinishOnDismissListener implements DialogInterface.OnDismissListener{
    final TransprentDialogActivity activity;

    FinishOnDismissListener(TransprentDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
