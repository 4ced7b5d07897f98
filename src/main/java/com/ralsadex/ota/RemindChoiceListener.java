/*
 * Handles a choice in the reminder dialog's list. The activity turns the chosen index into a
 * snooze interval, which is stored in a static field, and the index is saved under "userSelected".
 */
package com.ralsadex.ota;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class RemindChoiceListener implements DialogInterface.OnClickListener {
    final RemindDialogActivity activity;
    final SharedPreferences preferences;

    RemindChoiceListener(RemindDialogActivity activity, SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RemindDialogActivity.snoozeInterval = activity.intervalForChoice(which);
        // apply writes the preference in the background, so the click does not wait on disk.
        preferences.edit().putInt("userSelected", which).apply();
    }

}
