/*
 * Calls TelephonyManager's getDeviceId and getImei through reflection on the manager object passed
 * to the constructor. Each method returns null when its call fails.
 */
package com.ralsadex.ota.utils;

import java.lang.reflect.Method;

public class TelephonyReflector {
	private static Class<?> telephonyClass = null;
	private static Object telephonyManager = null;
	/**
	 * Both fields are static, so constructing a new instance replaces the manager that every
	 * existing instance uses.
	 */
	public  TelephonyReflector(Object telephonyMgt) {
		try {
			telephonyClass = Class.forName("android.telephony.TelephonyManager");
			telephonyManager = telephonyMgt;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	public String getDeviceId() {
		String deviceId = null;
		Method method = null;
		try {
			method = telephonyClass.getDeclaredMethod("getDeviceId");
			deviceId = (String) method.invoke(telephonyManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceId;
	}
	public String getImei(int id) {
		String imei = null;
		Method method = null;
		try {
			// The int argument picks which slot's IMEI is requested.
			method = telephonyClass.getDeclaredMethod("getImei", new Class[]{int.class});
			imei = (String) method.invoke(telephonyManager, id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imei;
	}
}
