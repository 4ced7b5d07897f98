/*
 * Stand-in for Firebase's FirebaseMessagingService (firebase-messaging): the Firebase push service
 * that delivers messages cannot be reached here. A host hands it a message by starting it with the
 * MESSAGING_EVENT action of the app's manifest and the message in its extras (see RemoteMessage);
 * it calls onMessageReceived() with them on a worker thread, off the main thread as on a phone,
 * then stops. Called members only.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Gives each start its own thread, so messages can run concurrently, whereas Firebase hands them
 * to onMessageReceived one at a time.
 */
public class FirebaseMessagingService extends Service {

    private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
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
