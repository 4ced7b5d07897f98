/*
 * Handles the reminder dialog's later button. It schedules the postponed reminder from the static
 * snooze interval and the current time, then logs the interval. Finally it removes the
 * notification with id 1 and closes the activity.
 */
package com.ralsadex.ota;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import com.ralsadex.ota.utils.Logger;

final class RemindLaterListener implements DialogInterface.OnClickListener {
    final RemindDialogActivity activity;

    RemindLaterListener(RemindDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // snoozeInterval is static, so it holds the last value RemindChoiceListener or
        // RemindDialogActivity stored in it.
        RemindDialogActivity.schedulePostpone(activity, RemindDialogActivity.snoozeInterval, System.currentTimeMillis());
        Logger
                .info(RemindDialogActivity.TAG, "OK later periodremind " + RemindDialogActivity.snoozeInterval);
        NotificationManager manger = (NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manger.cancel(1);
        activity.finish();
    }
}
