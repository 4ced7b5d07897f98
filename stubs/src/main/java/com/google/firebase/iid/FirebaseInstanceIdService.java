/*
 * Stand-in for Firebase's FirebaseInstanceIdService (legacy firebase-iid): the Firebase push
 * service that announces token refreshes cannot be reached here. This service calls
 * onTokenRefresh() on a worker thread when it is started with the INSTANCE_ID_EVENT action.
 * Called members only.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Each INSTANCE_ID_EVENT start runs onTokenRefresh on a new thread, though FirebaseInstanceId here
 * never changes a token within a process.
 */
public class FirebaseInstanceIdService extends Service {

    private static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
            new Thread() {
                @Override
                public void run() {
                    onTokenRefresh();
                    stopSelf(startId);
                }
            }.start();
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
