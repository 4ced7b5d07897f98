/*
 * Orders update entries alphabetically by name, ignoring case, so "beta" sorts before "Camera"; a
 * null name on either side throws.
 */
package com.ralsadex.ota.utils;

import com.ralsadex.ota.model.AppUpdateInfo;

import java.util.Comparator;

public final class AppUpdateInfoNameComparator implements Comparator<AppUpdateInfo> {
	@Override
	public int compare(AppUpdateInfo lh, AppUpdateInfo rh) {
		return lh.getName().compareToIgnoreCase(rh.getName());
	}
}
