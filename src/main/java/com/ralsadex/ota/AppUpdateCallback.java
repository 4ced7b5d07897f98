package com.ralsadex.ota;

import com.ralsadex.ota.model.AppUpdateInfo;

interface AppUpdateCallback {
	
	/**
	 * Receives the app entry that the triggered action applies to.
	 */
	void onAppAction(AppUpdateInfo info);
}
