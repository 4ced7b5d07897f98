/*
 * Handles work on the service's background looper. Message 100 quits that looper. Message 101
 * carries the start intent and reloads the app list.
 */
package com.ralsadex.ota.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

final class AppUpdateHandler extends Handler
{
  final AppUpdateService service;

  public AppUpdateHandler(AppUpdateService service, Looper looper)
  {
    super(looper);
    this.service = service;
  }

  public void handleMessage(Message msg) {
    switch (msg.what) {
    case 100:
      getLooper().quit();
      break;
    case 101:
      if (msg.obj == null)
        break;
      // The mode and network check runs when the message is handled, not when it was sent.
      if (!this.service.isAutoUpdateAllowed())
        break;
      Log.i("loadAPPList", "EVENT_NEW_INTENT");
      this.service.manager.loadAppList(true, this.service);
    }
  }
}
