/*
 * Sets appCount in the installedAppCount preferences to 0 on any broadcast it gets, using
 * multi-process mode so other processes reread the value.
 */
package com.ralsadex.ota.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppCountChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.getSharedPreferences("installedAppCount", Context.MODE_MULTI_PROCESS).edit().putInt("appCount",0).apply();
    }
}
