/*
 * Records the battery level for the firmware update service. Once the level reaches the minimum
 * while a battery alert is pending, it opens the updates screen on its firmware target. It then
 * clears the flag so the screen opens only once.
 */
package com.ralsadex.ota.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralsadex.ota.SystemUpdatesActivity;

final class BatteryLevelReceiver extends BroadcastReceiver
{
  final FotaUpdateService service;

  BatteryLevelReceiver(FotaUpdateService service)
  {
    this.service = service;
  }

  public void onReceive(Context context, Intent intent)
  {
    if (!(intent.getAction().equals("android.intent.action.BATTERY_CHANGED")))
      return;
    this.service.batteryLevel = intent.getIntExtra("level", 0);
    if ((this.service.batteryLevel < FotaUpdateService.MIN_BATTERY_LEVEL) || (!(this.service.batteryAlertPending)))
      return;
    Intent updatesIntent = new Intent(this.service.getApplicationContext(), SystemUpdatesActivity.class);
    updatesIntent.putExtra("target", "fota");
    // Required because the activity is started from a non-activity context.
    updatesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    this.service.getApplicationContext().startActivity(updatesIntent);
    this.service.batteryAlertPending = false;
  }
}
