/*
 * Listener for a download's lifecycle: start, progress, completion, error with a message, and
 * pause, each given the affected info.
 */
package com.ralsadex.ota.downloadengine;

import com.ralsadex.ota.model.AppUpdateInfo;

public interface DownloadStatusChangeListener {
	
	void onDownloadStarted(AppUpdateInfo mInfo);

	void onProgressUpdate(AppUpdateInfo mInfo);

	void onDownloadComplete(AppUpdateInfo mInfo);

	void onDownloadError(AppUpdateInfo mInfo, String message);

	void onDownloadPaused(AppUpdateInfo mInfo);
	
}
