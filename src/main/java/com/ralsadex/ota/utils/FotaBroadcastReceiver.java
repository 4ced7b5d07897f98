/*
 * Receives command broadcasts for FotaManager and routes them to its running command's status
 * object or to its listener. Nothing is forwarded while manager.cmdStatus is null.
 */
package com.ralsadex.ota.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FotaBroadcastReceiver extends BroadcastReceiver {
    final FotaManager manager;

    FotaBroadcastReceiver(FotaManager fotaManager) {
        super();
        manager = fotaManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String event = intent.getStringExtra("event");
        String flag = intent.getStringExtra("flag");
        // -2 marks a broadcast that carries no progress extra. The log line shows null for it, and
        // the dispatch below uses it to choose a branch.
        int progress = intent.getIntExtra("progress", -2);
        FotaManager.logDebug("FotaManager", new StringBuilder().append("got broadcast ").append(action).append("<").append(event).append(">:<").append(progress != -2 ? Integer.valueOf(progress) : null).append(">").append(":<").append(flag).append(">").append(" mCmdThread==null:").append(manager.cmdStatus == null).toString());

        // Broadcasts are ignored while no command is running.
        if (manager.cmdStatus != null) {
            if (intent.getAction().equals("com.jrd.fota.intent.action.CMD_STATUS")) {
                if (intent.hasExtra("progress")) {
                    manager.listener.onProgress(intent.getStringExtra("message"), intent.getIntExtra("progress", 0));
                } else {
                    manager.listener.onMessage(intent.getStringExtra("message"));
                    // A status broadcast without progress is treated as the final message. The
                    // receiver unregisters itself here, so it gets no later broadcasts.
                    FotaManager.context.unregisterReceiver(this);
                }
            } else if (progress != -2) {
                manager.cmdStatus.setProgress(event, progress);
            } else if (flag != null) {
                manager.cmdStatus.addMessage(event, flag);
            } else {
                manager.cmdStatus.setStatus(event);
            }
        }
    }
}
