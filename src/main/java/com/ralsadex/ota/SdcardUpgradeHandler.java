/*
 * Handler for the SD card upgrade activity that turns two message types into dialogs. Both store
 * the file path from message.obj and an action code in the activity. Type 0 also starts listening
 * for battery broadcasts before showing the info dialog, and type 1 shows the confirm dialog.
 * Other types are ignored.
 */
package com.ralsadex.ota;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.ralsadex.ota.utils.Logger;

final class SdcardUpgradeHandler extends Handler {

    final SDcardUpgradeActivity activity;

    /**
     * The no-argument Handler constructor binds to the looper of the creating thread, so this must
     * be built on a thread with a looper, normally the activity's main thread.
     */
    SdcardUpgradeHandler(SDcardUpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        int msgType = message.what;
        Logger.debug("SDcardUpgradeActivity", "handleMessage type " + msgType);
        switch (msgType) {
            // message.obj must be a String file path. batteryPercent is reset and batteryReceiver
            // starts receiving battery broadcasts, which is sticky, so it gets the current state
            // at once.
            case 0:
                activity.action = 100;

                activity.filePath = (String) message.obj;
                SDcardUpgradeActivity.batteryPercent = -1;
                activity.registerReceiver(activity.batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                InfoDialogFragment infoDialogFragment = InfoDialogFragment.newInstance(activity);
                infoDialogFragment.show(activity.getFragmentManager(), "dialog");
                break;
            case 1:
                // message.obj must be a String here too. This path does not register the battery
                // receiver or reset the battery percent.
                activity.action = 101;

                activity.filePath = (String) message.obj;
                ConfirmDialogFragment confirmDialogFragment = ConfirmDialogFragment.newInstance(activity);
                // Both dialogs use the tag "dialog" in the activity's fragment manager.
                confirmDialogFragment.show(activity.getFragmentManager(), "dialog");
                break;
            default:
                break;
        }
    }
}
