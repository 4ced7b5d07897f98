/*
 * Callbacks for app installation and uninstallation, each carrying the AppUpdateInfo and, on
 * completion, a possibly null Bundle of result details.
 */
package com.ralsadex.ota.downloadengine;

import android.os.Bundle;

import com.ralsadex.ota.model.AppUpdateInfo;

/**
 * when properties changed, use the callback to notify
 *
 */
public interface AppInstallStatusListener{
	
	public void onInstallStarted(AppUpdateInfo info);
	
	public void onInstallComplete(AppUpdateInfo info,Bundle bundle);
	
	public void onUninstallComplete(AppUpdateInfo info,Bundle bundle);
}
