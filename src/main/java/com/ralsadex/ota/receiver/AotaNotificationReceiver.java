/*
 * Handles actions from app-update notifications. It ignores every intent action but
 * com.ralsadex.ota.aota.notification, cancels the notification named in the intent, and then
 * dispatches on the integer action extra. Value 2 cancels the download tasks of the apps passed in
 * the app extra, and value 3 opens SystemUpdatesActivity with VIEW_APP and the same list.
 */
package com.ralsadex.ota.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralsadex.ota.SystemUpdatesActivity;
import com.ralsadex.ota.aota.AotaDownloadManager;
import com.ralsadex.ota.utils.Logger;

import java.util.ArrayList;

public class AotaNotificationReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!TextUtils.equals("com.ralsadex.ota.aota.notification", action)) {
            return;
        }
        // A missing extra reads as -1 and lands in the default case, so only the notification is
        // cancelled.
        int what = intent.getIntExtra("action",-1);
        int notifyId = intent.getIntExtra("notification_id",36);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The cancel runs before the dispatch, so the notification goes away for every action
        // value, including unknown ones.
        notificationManager.cancel(notifyId);
        AotaDownloadManager downloadManager = AotaDownloadManager.getInstance();
        ArrayList appList = intent.getParcelableArrayListExtra("app");
        Logger.info("AotaNotificationReceiver", action+" what " + what);
        switch (what) {
            case 2:
                downloadManager.cancelDownloadTask(appList);
                break;
            case 3:
                Intent viewIntent = new Intent(context, SystemUpdatesActivity.class);
                viewIntent.setAction("com.ralsadex.ota.action.VIEW_APP");
                // SINGLE_TOP with CLEAR_TOP reuses an existing SystemUpdatesActivity instead of
                // stacking a new one; NEW_TASK is needed because the call comes from a receiver.
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                viewIntent.putExtra("app",appList);
                viewIntent.putExtra("action",3);
                context.startActivity(viewIntent);
                break;
            default:
                break;
        }
    }
}
