/*
 * Stores the battery charge as a whole percentage in a static field of the upgrade activity, then
 * unregisters so later battery broadcasts are not handled.
 */
package com.ralsadex.ota;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BatteryLevelReceiver extends BroadcastReceiver {
	final SDcardUpgradeActivity activity;

	BatteryLevelReceiver(SDcardUpgradeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Multiplying before dividing keeps integer precision: level 37 with scale 50 gives 3700 /
		// 50 = 74, while dividing first would give 0.
		SDcardUpgradeActivity.batteryPercent = intent.getExtras().getInt(
				"level")
				* 100
				/ intent.getExtras().getInt("scale");
		// Unregisters the receiver held in the activity's batteryReceiver field, which must be
		// this instance for the unregistration to stop it.
		activity.unregisterReceiver(activity.batteryReceiver);
	}
}
