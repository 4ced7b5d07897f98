/*
 * Cancels the notification posted under id 100 through the system notification manager;
 * notifications with other ids stay.
 */
package com.ralsadex.ota;

import android.app.NotificationManager;
import android.content.Context;

import com.ralsadex.ota.utils.Logger;

public class OtaNotification {

	public static void cancelNotification(Context mContext) {
		Logger.verbose("OtaNotification", "cancelFotaNotification");
		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(100);
	}
}
