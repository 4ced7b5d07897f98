/*
 * Shows a download notification and makes the service a foreground service while a firmware
 * download runs. The system restarts it after a kill because it returns START_STICKY.
 */
package com.ralsadex.ota.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralsadex.ota.firmware.presentation.FirmwareNotifications;
import com.ralsadex.ota.utils.Logger;

public class FotaDownloadService extends Service
{
  private static final String TAG = FotaDownloadService.class.getSimpleName();

  public IBinder onBind(Intent intent) {
    return null;
  }

  public int onStartCommand(Intent intent, int flags, int startId)
  {
    Logger.debug(TAG, "FotaDownloadService onStart");
    Notification notification = FirmwareNotifications.newInstance(this).showFotaInBGWhenDownload();
    // If no notification is returned, the service stays in the background. 96 is the notification
    // id.
    if (notification != null) {
      startForeground(96, notification);
    }
    return START_STICKY;
  }

  public void onDestroy()
  {
    Logger.debug(TAG, "FotaDownloadService onDestroy");
    stopForeground(true);
  }
}
