package com.ralsadex.ota.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralsadex.ota.SystemUpdatesActivity;

/**
 * Records the battery level on FotaUpdateService and opens the firmware screen once the level is
 * at least 30 while an alert is pending.
 */
final class BatteryLevelReceiver extends BroadcastReceiver
{
  final FotaUpdateService service;

  BatteryLevelReceiver(FotaUpdateService paramFotaUpdateService)
  {
    this.service = paramFotaUpdateService;
  }

  public void onReceive(Context paramContext, Intent paramIntent)
  {
    if (!(paramIntent.getAction().equals("android.intent.action.BATTERY_CHANGED")))
      return;
    // A missing level extra reads as 0.
    this.service.batteryLevel = paramIntent.getIntExtra("level", 0);
    if ((this.service.batteryLevel < 30) || (!(this.service.batteryAlertPending)))
      return;
    Intent localIntent = new Intent(this.service.getApplicationContext(), SystemUpdatesActivity.class);
    localIntent.putExtra("target", "fota");
    localIntent.addFlags(268435456);
    this.service.getApplicationContext().startActivity(localIntent);
    // Clearing the flag opens the screen only once per pending alert.
    this.service.batteryAlertPending = false;
  }
}
