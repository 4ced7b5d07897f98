/*
 * Single-method listener; implementations receive one app entry per call.
 */
package com.ralsadex.ota;

import com.ralsadex.ota.model.AppUpdateInfo;

public interface AppActionListener {
	
	/**
	 * Receives the app entry that the triggered action applies to.
	 */
	void onAppAction(AppUpdateInfo info);
}
