package com.ralsadex.ota.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Runs AppUpdateService work on that service's handler thread.
 */
final class AppUpdateHandler extends Handler
{
  final AppUpdateService service;

  public AppUpdateHandler(AppUpdateService paramAppUpdateService, Looper paramLooper)
  {
    super(paramLooper);
    this.service = paramAppUpdateService;
  }

  public void handleMessage(Message paramMessage) {
    switch (paramMessage.what) {
    case 100:
      // Quitting discards any messages still queued on this looper.
      Looper localLooper = getLooper();
      localLooper.quit();
      break;
    case 101:
      if (paramMessage.obj == null)
        break;
      // The network rule is checked again here, when the message is handled.
      if (!this.service.isAutoUpdateAllowed())
        break;
      Log.i("loadAPPList", "EVENT_NEW_INTENT");
      this.service.manager.loadAppList(true, this.service);
    }
  }
}
