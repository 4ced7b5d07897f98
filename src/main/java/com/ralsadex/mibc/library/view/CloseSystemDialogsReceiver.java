/*
 * Finishes the DataConsumptionActivity it was built with on a close-system-dialogs broadcast whose
 * reason extra is "homekey".
 */
package com.ralsadex.mibc.library.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 按HOME键后关闭数据流量提示对话框
 */
class CloseSystemDialogsReceiver extends BroadcastReceiver {

    final DataConsumptionActivity activity;

    CloseSystemDialogsReceiver(DataConsumptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both tests must hold; broadcasts with any other action or reason leave the activity
        // open.
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && "homekey".equals(intent.getStringExtra("reason"))) {
            activity.finish();
        }
    }
}
