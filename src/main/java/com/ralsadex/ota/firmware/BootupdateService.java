/*
 * Bound service for the setup wizard; onBind returns a Messenger backed by SetupMessageHandler,
 * which reads and writes clientMessenger and checkState directly on this service.
 */
package com.ralsadex.ota.firmware;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;
import android.support.annotation.Nullable;

public class BootupdateService extends Service {
    /* messenger of the setup wizard client */
    Messenger clientMessenger;
    /* 1 while a setup check is running, else 0 */
    int checkState = 0;
    private Messenger messenger = new Messenger(new SetupMessageHandler(this));

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
