/*
 * Handles the not-now button of the dialog in TransprentDialogActivity: it closes the dialog,
 * which finishes the activity through FinishOnDismissListener, and logs a refusal without changing
 * collection state or counters.
 */
package com.ralsadex.faext;

import android.content.Context;
import android.content.DialogInterface;

class TransparentRefuseListener implements DialogInterface.OnClickListener{
    final TransprentDialogActivity activity;
    final Context context;

    TransparentRefuseListener(TransprentDialogActivity activity,Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ConsentUtils.logConsentEvent(context,"consent_page_refused");
    }
}
