/*
 * Keeps a battery-change receiver registered for as long as this started service lives. onCreate
 * registers it for ACTION_BATTERY_CHANGED and onDestroy unregisters it. START_STICKY asks the
 * system to recreate the service if its process is killed.
 */
package com.ralsadex.ota.firmware.presentation;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.ralsadex.ota.utils.Logger;

public class BatteryMonitorService extends Service {

    static final String TAG = BatteryMonitorService.class.getSimpleName();

    private BatteryMonitorReceiver receiver;

    /**
     * Returns null, so this service can only be started, not bound.
     */
    @Nullable @Override public IBinder onBind(Intent intent) {
        return null;
    }

    @Override public void onCreate() {
        super.onCreate();
        Logger.info(TAG, "start monitor battery!");
        if (receiver == null) {
            receiver = new BatteryMonitorReceiver(this);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(receiver, filter);
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "stop monitor battery!");
        unregisterReceiver(receiver);
    }

}
