/*
 * Stand-in for Google Play services' GcmTaskService (play-services-gcm, not served here; the
 * GcmNetworkManager that schedules its tasks lives in Play services on the device). Started with
 * ACTION_TASK_READY (extras "tag" and "extras"), it runs onRunTask on a worker thread, as Play
 * services does, then stops. Called members only.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {

    public static final String SERVICE_ACTION_EXECUTE_TASK = "com.google.android.gms.gcm.ACTION_TASK_READY";

    public abstract int onRunTask(TaskParams params);

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent == null || !SERVICE_ACTION_EXECUTE_TASK.equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final TaskParams params = new TaskParams(intent.getStringExtra("tag"), intent.getBundleExtra("extras"));
        new Thread(() -> {
            onRunTask(params);
            stopSelf(startId);
        }, "GcmTaskService").start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
