/*
 * Handles the agree button of the dialog built by ConsentUtils.showConsentDialogView: it turns
 * collection on, resets both retry counters and logs the acceptance.
 */
package com.ralsadex.faext;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

class AcceptClickListener implements DialogInterface.OnClickListener {
    final Context context;

    AcceptClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ConsentUtils.setCollectEnabled(context, true);
        // Zero instead of the unset -1 means that if collection is later off, checkCollectStatus
        // waits 14 days before asking again.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("KEY_REFUSE_TIMES", 0).apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("KEY_ACTION_REPORT_TIMES", 0).apply();
        ConsentUtils.logConsentEvent(context, "consent_page_accepted");
    }
}
