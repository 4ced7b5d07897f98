/*
 * Lets the user choose how long to postpone the update reminder; the window wakes the screen and
 * appears over the lock screen. The stored choice index "userSelected", which defaults to 2, sets
 * both the preselected list item and the starting snoozeInterval through intervalForChoice.
 * RemindChoiceListener, RemindLaterListener and RemindCancelListener handle the dialog events.
 * schedulePostpone sets the alarm that fires the postpone broadcast.
 */
package com.ralsadex.ota;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;

import com.ralsadex.ota.firmware.presentation.FirmwareNotifications;

/***
 * Class Comment: show remind dialog activity
 *
 */
public class RemindDialogActivity extends Activity {

    static String TAG = RemindDialogActivity.class.getSimpleName();
    /**
     * Shared static that onCreate overwrites from the stored choice, so its initial 21,600,000 ms
     * holds only until the first onCreate.
     */
    static long snoozeInterval = 21600000L;
    private final String selectionKey = "userSelected";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        Resources res = getResources();

        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        int selectedItem = sharedPreferences.getInt(selectionKey, 2);
        snoozeInterval = intervalForChoice(selectedItem);

        AlertDialog remindDialog = new AlertDialog.Builder(this, R.style.DialogTheme)
                .setTitle(R.string.dialog_title_remind_me)
                .setSingleChoiceItems(new String[] {
                        res.getString(R.string.dialog_remind_item_1h),
                        res.getString(R.string.dialog_remind_item_3h),
                        res.getString(R.string.dialog_remind_item_6h),
                        res.getString(R.string.dialog_remind_item_24h)
                }, selectedItem, new RemindChoiceListener(this, sharedPreferences))
                .setPositiveButton(R.string.dialog_button_remind_me_ok, new RemindLaterListener(this))
                .setOnCancelListener(new RemindCancelListener(this))
                .create();
        remindDialog.show();
    }

    /**
     * Schedules the postpone broadcast at baseTime + delay, replacing any pending one.
     */
    public static void schedulePostpone(Context context, long delay, long baseTime) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, FirmwareNotifications.ActionReceiver.class);
        intent.setAction("com.ralsadex.ota.firmware.presentation.FirmwareNotifications.ACTION_POSTPONE");
        // Request code 0 with the same component and action gives a PendingIntent that matches the
        // one from earlier calls, so cancel removes any pending alarm before the new one is set.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        am.cancel(pIntent);

        // RTC_WAKEUP uses wall-clock time and wakes the device; for example, a baseTime of now
        // with a delay of 3,600,000 fires one hour later.
        am.set(AlarmManager.RTC_WAKEUP, baseTime + delay, pIntent);
    }

    /**
     * Maps the list index to milliseconds: 0 gives 1 h (3,600,000), 1 gives 3 h, 2 gives 6 h
     * (21,600,000) and 3 gives 24 h (86,400,000). Any other index gives 0.
     */
    final long intervalForChoice(int selectedItem) {
        switch (selectedItem) {
            case 0:
                return 3600000L;
            case 1:
                return 10800000L;
            case 2:
                return 21600000L;
            case 3:
                return 86400000L;
            default:
                return 0;
        }
    }


}
