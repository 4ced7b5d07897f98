/*
 * Handles the not-now button of the overlay consent dialog: it closes the dialog and logs a
 * refusal, leaving collection state and counters as they are.
 */
package com.ralsadex.faext;

import android.content.Context;
import android.content.DialogInterface;

class RefuseClickListener implements DialogInterface.OnClickListener {
    final Context context;

    RefuseClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ConsentUtils.logConsentEvent(context, "consent_page_refused");
    }
}
