/*
 * Reacts to storage broadcasts whose data URI path names a volume. When the saved firmware package
 * path lies under that volume and the file is gone while a download is downloading, paused or
 * verified, it calls pauseDownload on FirmwarePresenter. It does nothing without a stored download
 * id, a package path and a current download task.
 */
package com.ralsadex.ota.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ralsadex.ota.common.FlagStore;
import com.ralsadex.ota.firmware.presentation.FirmwarePresenter;
import com.ralsadex.ota.model.DownloadTask;
import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.utils.Logger;

import java.io.File;

public class RemovebleStorageStatReceiver extends BroadcastReceiver {

	private static final String tag = RemovebleStorageStatReceiver.class
			.getSimpleName();

	@Override
	public void onReceive(final Context context, Intent intent) {
		final String action = intent.getAction();
		Logger.info(tag, "action : "+action);
		final Uri data = intent.getData();
		if (data == null) {
			return;
		}
		final String path = data.getPath();
		final String downloadId = FlagStore.store.getString("download_id", "");
		final String zipFilePath = FlagStore.store.getString("path_saving_update_package", "");
		final DownloadTask downloadTask = FirmwarePresenter.getInstance().getDownloadTask();
		if (TextUtils.isEmpty(downloadId) || TextUtils.isEmpty(zipFilePath) || downloadTask  == null) {
			return;
		}
		
		Logger.debugIfEnabled(tag, "intent path : " + path +
				"\n ZIP filePath : " + zipFilePath);
		final File file = new File(zipFilePath);
		// This is a plain prefix check; "/storage/sdcard1" matches "/storage/sdcard1/update.zip".
		// The file must also be missing.
		if (zipFilePath.startsWith(path) && !file.exists()) {
			final Ota.State state = FirmwarePresenter.getInstance()
					.currentState();
			switch (state) {
			case DOWNLOADING:
			case PAUSED:
			case VERIFIED:
				FirmwarePresenter.getInstance().pauseDownload(8);
				break;
			default:
				break;
			}
			
			Logger.debugIfEnabled("Test", zipFilePath + " exists " + file.exists());
		}
	}

}
