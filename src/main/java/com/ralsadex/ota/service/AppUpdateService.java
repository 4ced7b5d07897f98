/*
 * Takes start requests and passes them to a handler on its own background thread. That handler
 * reloads the app list with this service as callback. onResult then filters the returned apps by
 * cancel status, network state and auto update mode. It resets the control column of the chosen
 * rows in the provider and calls startAutoDownload. onDestroy posts message 100 so the handler
 * thread's looper quits.
 */
package com.ralsadex.ota.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ralsadex.ota.aota.AotaDownloadManager;
import com.ralsadex.ota.aota.AppUpdateCallback;
import com.ralsadex.ota.model.AppUpdateInfo;
import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.utils.Logger;
import com.ralsadex.ota.utils.OtaUtils;
import com.ralsadex.ota.utils.Utils;

import java.util.ArrayList;

public class AppUpdateService extends Service
  implements AppUpdateCallback
{
  /**
   * The download manager singleton is set in onCreate. The handler thread uses it both to load the
   * list and to start downloads.
   */
  AotaDownloadManager manager;
  private AppUpdateHandler handler;

  public void onCreate()
  {
    HandlerThread handlerThread = new HandlerThread("AppUpdateService");
    // The thread must be started before the handler is built, because getLooper waits until the
    // looper exists.
    handlerThread.start();
    Looper looper = handlerThread.getLooper();
    this.handler = new AppUpdateHandler(this, looper);
    this.manager = AotaDownloadManager.getInstance();

    super.onCreate();
  }

  public IBinder onBind(Intent intent)
  {
    return null;
  }

  public int onStartCommand(Intent intent, int flags, int startId)
  {
    Log.d("AppUpdateService", " intent = " + intent);
    if (intent != null) {
      // startId is put in arg1, but the handler reads only obj. obj must be non-null for the
      // reload to run.
      Message message = handler.obtainMessage(101);
      message.arg1 = startId;
      message.obj = intent;
      handler.sendMessage(message);
      Logger.debug("AppUpdateService", "onStartCommand");
    }
    return START_NOT_STICKY;
  }

  public void onDestroy()
  {
    Logger.debug("AppUpdateService", "onDestroy");
    handler.sendEmptyMessage(100);
  }

  /**
   * Mode 0 forbids auto updates, mode 1 needs Wi-Fi and mode 2 needs any network. Any other mode
   * is allowed. For example, mode 1 with only mobile data returns false.
   */
  final boolean isAutoUpdateAllowed() {
    int mode = OtaUtils.getAutoUpdateMode(this);
    if (mode == 0)
      return false;
    if ((mode == 1) && (!(OtaUtils.isWifiConnected(this)))) {
      return false;
    }
    if ((mode == 2) && (!(OtaUtils.isNetworkConnected(this)))) {
      return false;
    }
    return true;
  }

  public void onStatus(int error) {
    Logger.info("AppUpdateService", "onLoadError: " + error);
  }

  public void onResult(ArrayList<AppUpdateInfo> apps, boolean readFromLocal)
  {
    if (apps.size() > 0)
    {
      ArrayList<AppUpdateInfo> needUpAppsList = new ArrayList<>(); //系统自动更新列表
      ArrayList<AppUpdateInfo> followingList = new ArrayList<>();
      ArrayList<AppUpdateInfo> notInstalledList = new ArrayList<>();
      ArrayList<AppUpdateInfo> upToDateList = new ArrayList<>();
      ArrayList<AppUpdateInfo> toForceInstallApps = new ArrayList<>();
      Utils.categorizeUpdates(this, apps, followingList, notInstalledList, upToDateList, toForceInstallApps);
      
      ContentValues controlValues = new ContentValues();
      // The same value is written to every selected row, both regular and forced.
      controlValues.put("control", Integer.valueOf(0));

      for (int i = 0; i < followingList.size(); i++) {
        AppUpdateInfo app = followingList.get(i);
        // Apps with a non-zero cancel status are skipped. Only followed apps that were not
        // cancelled remain candidates.
        if (app.getCancelStatus() != 0)
          continue;
        needUpAppsList.add(app);
      }
      // Forced installs are dropped only when there is no network at all. The regular list also
      // depends on the auto update mode.
      if (!OtaUtils.isNetworkConnected(getApplicationContext()))
        toForceInstallApps.clear();
      if (!(isAutoUpdateAllowed())) {
        needUpAppsList.clear();
      }
      Logger.debug("AppUpdateService", "forceInstalledAppsList size = " + toForceInstallApps.size() + " needUpAppsList size = " + needUpAppsList.size());

      if ((needUpAppsList.size() == 0) && (toForceInstallApps.size() == 0)) {
          return;
      }
      // Ids are packed with regular apps first, then forced ones. For example, 2 regular and 1
      // forced give an array of 3, and k ends at 3.
      long[] appIds = new long[needUpAppsList.size() + toForceInstallApps.size()];
      int k = 0;
      for (int i = 0; i < needUpAppsList.size(); ++i) {
        AppUpdateInfo app = needUpAppsList.get(i);
        appIds[k] = app.getAppId();
        k++;
      }
      for (int i = 0; i < toForceInstallApps.size(); ++i) {
        AppUpdateInfo app = toForceInstallApps.get(i);
        appIds[k] = app.getAppId();
        k++;
      }

      // One update call covers every selected id through a selection built from appIds.
      getContentResolver().update(Ota.App.CONTENT_URI, controlValues, AotaDownloadManager.buildIdSelection(appIds), AotaDownloadManager.buildIdSelectionArgs(appIds));

      manager.startAutoDownload();
    }
  }
}
