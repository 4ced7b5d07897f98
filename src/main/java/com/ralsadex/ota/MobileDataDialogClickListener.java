/*
 * Forwards a dialog button click, with the same button code, to
 * MobileDataWarningActivity.closeOnDialogClick.
 */
package com.ralsadex.ota;

import android.content.DialogInterface;

final class MobileDataDialogClickListener implements DialogInterface.OnClickListener {

    private final void closeOnDialogClick(DialogInterface dialogInterface, int which) {
        ((MobileDataWarningActivity) this.activity).closeOnDialogClick(dialogInterface, which);
    }

    /**
     * Held as Object and cast on each click, so a wrong type surfaces as a ClassCastException only
     * when a button is pressed.
     */
    private final Object activity;

    public MobileDataDialogClickListener(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.closeOnDialogClick(dialogInterface, which);
    }
}
