/*
 * Watches battery broadcasts for the owning service. Once the battery reads full, it posts a
 * notification that matches the presenter's current update state and stops the service. The
 * receiver keeps the service so it can end it from onReceive.
 */
package com.ralsadex.ota.firmware.presentation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.utils.Logger;

class BatteryMonitorReceiver extends BroadcastReceiver {
    final BatteryMonitorService service;

    BatteryMonitorReceiver(BatteryMonitorService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The defaults of 0 and -1 differ, so an intent without level or scale extras never counts
        // as full.
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        Logger.info(BatteryMonitorService.TAG, level + "/" + scale);
        // Full means level equals scale, e.g. 100/100. Any other reading only logs and waits for
        // the next broadcast.
        if (level == scale) {
            Ota.State state = FirmwarePresenter.getInstance().currentState();
            Logger.info(BatteryMonitorService.TAG, level + "/" + scale + " state " + state.name());
            if (state == Ota.State.VERIFIED) {
                Logger.info(BatteryMonitorService.TAG, level + "/" + scale + " VERIFIED ");
                FirmwareNotifications.newInstance(context).onVerified();
            } else if (state == Ota.State.CHECKED) {
                Logger.info(BatteryMonitorService.TAG, level + "/" + scale + " CHECKED ");
                FirmwareNotifications.newInstance(context).onChecked();
            }
            // Runs on every full reading, whether or not a notification was posted.
            this.service.stopSelf();
        }
    }
}
