/*
 * Stand-in for Firebase's FirebaseMessagingService (firebase-messaging): the Firebase push service
 * that delivers messages cannot be reached here. Started with the MESSAGING_EVENT (or c2dm
 * RECEIVE) action, this service turns the intent extras into a RemoteMessage and calls
 * onMessageReceived() on a worker thread, as Firebase does. Called members only.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent != null && (ACTION_MESSAGING_EVENT.equals(intent.getAction())
                || ACTION_RECEIVE.equals(intent.getAction()))) {
            final Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            new Thread() {
                @Override
                public void run() {
                    onMessageReceived(new RemoteMessage(extras));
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

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
