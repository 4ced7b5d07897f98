/*
 * Stand-in for Google Play services' GcmTaskService (play-services-gcm, not served here; the
 * GcmNetworkManager that schedules its tasks lives in Play services on the device). Started with
 * the ACTION_TASK_READY action of the app's manifest, it runs onRunTask with the intent's extras on
 * a worker thread, as Play services does, then stops. Called members only.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Ignores what onRunTask returns, so a RESULT_RESCHEDULE is never acted on, unlike Play services,
 * which reschedules the task.
 */
public abstract class GcmTaskService extends Service {

    private static final String ACTION_TASK_READY = "com.google.android.gms.gcm.ACTION_TASK_READY";

    public abstract int onRunTask(TaskParams params);

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent == null || !ACTION_TASK_READY.equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final TaskParams params = new TaskParams(intent.getExtras());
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
