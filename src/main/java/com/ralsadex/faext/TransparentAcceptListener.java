/*
 * Handles the agree button of the dialog in TransprentDialogActivity, in the same way as
 * AcceptClickListener: collection on, both counters set to 0, acceptance logged.
 */
package com.ralsadex.faext;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

class TransparentAcceptListener implements DialogInterface.OnClickListener {
    final TransprentDialogActivity activity;
    final Context context;

    TransparentAcceptListener(TransprentDialogActivity activity,Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The AlertDialog dismisses itself after a button click, and FinishOnDismissListener then
        // finishes the host activity.
        ConsentUtils.setCollectEnabled(context, true);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("KEY_REFUSE_TIMES", 0).apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("KEY_ACTION_REPORT_TIMES", 0).apply();
        ConsentUtils.logConsentEvent(context, "consent_page_accepted");
    }
}
