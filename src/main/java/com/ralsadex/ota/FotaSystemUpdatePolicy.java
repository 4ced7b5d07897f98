/*
 * Decides whether a system update may install now, from a policy type and an optional daily
 * install window in the fotasystempolicy preferences. Any restriction lapses once policyDurationMs
 * has passed since a start time. That start time is created on the first query and stored per
 * device key in a separate preferences file. The class also broadcasts a pending-update notice
 * carrying the time an update arrived.
 */
package com.ralsadex.ota;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.ralsadex.ota.utils.Logger;
import com.ralsadex.ota.utils.OtaUtils;

import java.util.Calendar;

public class FotaSystemUpdatePolicy {

	/**
	 * 30 days in milliseconds, 30*24*60*60*1000 = 2,592,000,000; the L suffix keeps the product in
	 * long, because it exceeds the int range.
	 */
	public static long policyDurationMs = 30L * 24 * 60 * 60 * 1000;

	public static boolean isInstallAllowed() {
		SharedPreferences sharedPref = OtaApp.getInstance().getSharedPreferences("fotasystempolicy", Context.MODE_PRIVATE);
		int policyType = sharedPref.getInt("policytype", 1);
		Log.i("FotaSystemUpdatePolicy", "current policy is " + policyType);
		// Type 1, which is also the default when nothing is stored, allows installing at any time.
		if (policyType == 1) {
			return true;
		}
		// The first call records now as the start, so that call never passes the duration check.
		Long policyStartTime = FotaSystemUpdatePolicy.getPolicyStartTime();
		if (System.currentTimeMillis() - policyStartTime > policyDurationMs) {
			return true;
		}
		// Type 3 blocks until the duration lapses; any other type goes on to the window check.
		if (policyType == 3) {
			return false;
		}
		int startTimeOfDay = sharedPref.getInt("installwindowstarttime", 0);
		int endTimeInDay = sharedPref.getInt("installwindowendtime", 0);
		Log.i("FotaSystemUpdatePolicy", "current policy start time is  " + startTimeOfDay + " end time is "
				+ endTimeInDay);
		// Both ends zero means no window is configured, so the install is allowed.
		if (startTimeOfDay == 0 && endTimeInDay == 0) {
			return true;
		}
		if (!isCurrentTimeInWindow(startTimeOfDay, endTimeInDay)) {
			return false;
		}
		return true;
	}

	// Times are minutes since midnight; a window may wrap past midnight.
	public static boolean isCurrentTimeInWindow(int startTimeOfDay, int endTimeOfDay) {
		long currentMs = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(currentMs);
		int currentTimeInDay = calendar.get(Calendar.HOUR_OF_DAY) * 60;
		currentTimeInDay += calendar.get(Calendar.MINUTE);
		// Plain window: start inclusive, end exclusive, e.g. 120 and 300 allow 02:00 up to 04:59.
		if (startTimeOfDay < endTimeOfDay) {
			if (currentTimeInDay >= startTimeOfDay && currentTimeInDay < endTimeOfDay) {
				return true;
			}
		} else if (startTimeOfDay > endTimeOfDay) {
			// Wrapping window, e.g. start 1320 and end 120 allow 22:00 to 23:59 and 00:00 to
			// 01:59.
			if (currentTimeInDay >= startTimeOfDay && currentTimeInDay <= 24 * 60) {
				return true;
			}
			if (currentTimeInDay >= 0 && currentTimeInDay < endTimeOfDay) {
				return true;
			}
		}
		// Equal start and end fall through to here, so such a window never matches.
		return false;
	}

	public static Long getPolicyStartTime() {
		Long startTime = Long.valueOf(0);
		String deviceKey = OtaUtils.getDeviceKey(OtaApp.getInstance(), null);
		startTime = loadPolicyStartTime(deviceKey, 0);
		// A stored 0, or no stored value, counts as not yet started.
		if (startTime == 0) {
			startTime = System.currentTimeMillis();
			savePolicyStartTime(deviceKey, startTime);
		}
		return startTime;
	}

	public static void savePolicyStartTime(String devicekey, long starttime) {

		SharedPreferences sharedPreferences = OtaApp.getInstance().getSharedPreferences("PolicyStartTime", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// clear().commit() synchronously wipes every key in this file before the new value is
		// added, so only one device key's start time is kept at a time.
		editor.clear().commit();
		editor.putLong("key_policy_start_time_" + devicekey, starttime);
		editor.apply();
	}

	public static long loadPolicyStartTime(String devicekey, long defaultTime) {
		// The key joins a fixed prefix with the device key, so a different device key reads as
		// having no start time.
		return OtaApp.getInstance().getSharedPreferences("PolicyStartTime", Context.MODE_PRIVATE).getLong("key_policy_start_time_" + devicekey, defaultTime);
	}

	public static void notifyPendingFota(long updateReceivedTime) {
		Logger.warn("FotaSystemUpdatePolicy", "notifyPendingFota updateReceivedTime: " + updateReceivedTime);
		Intent intent = new Intent();
		intent.setAction("com.ralsadex.ota.action.NOTIFY_PENDING_FOTA");
		// The arrival time travels as an extra on a plain broadcast to whatever listens for this
		// action.
		intent.putExtra("updateReceivedTime", updateReceivedTime);
		OtaApp.getInstance().sendBroadcast(intent);
	}
}
