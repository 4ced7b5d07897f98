/*
 * Forwards a dialog's cancel event to MobileDataWarningActivity.onDialogCancel. The target is
 * stored as a plain Object and cast on every cancel.
 */
package com.ralsadex.ota;

import android.content.DialogInterface;

final class MobileDataDialogCancelListener implements DialogInterface.OnCancelListener {

    private final void onDialogCancel(DialogInterface dialogInterface) {
        ((MobileDataWarningActivity) this.activity).onDialogCancel(dialogInterface);
    }

    /**
     * Must be a MobileDataWarningActivity, or the cast fails with ClassCastException when the
     * dialog is cancelled rather than at construction.
     */
    private final Object activity;

    public MobileDataDialogCancelListener(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.onDialogCancel(dialogInterface);
    }
}
