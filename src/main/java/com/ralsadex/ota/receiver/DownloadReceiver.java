/*
 * Reacts to boot, Wi-Fi state and shutdown broadcasts for firmware and app downloads. On boot it
 * resets the installed app count. It then has FirmwarePresenter verify an upgrade result file if
 * one exists, or otherwise restores the notification that matches the saved firmware state. On
 * Wi-Fi changes it records the last network state in a static field and sets OtaUtils.networkType.
 * On shutdown it pauses a running firmware download and informs AotaDownloadManager.
 */
package com.ralsadex.ota.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ralsadex.ota.OtaApp;
import com.ralsadex.ota.aota.AotaDownloadManager;
import com.ralsadex.ota.firmware.presentation.FirmwareNotifications;
import com.ralsadex.ota.firmware.presentation.FirmwarePresenter;
import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.utils.Logger;
import com.ralsadex.ota.utils.OtaUtils;

import java.io.File;

public class DownloadReceiver extends BroadcastReceiver {
	/**
	 * Static so the last state survives across receiver instances in one process; the first Wi-Fi
	 * broadcast seeds it.
	 */
	private static NetworkInfo lastNetworkInfo;
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		long lastAutoCheckTime = PreferenceManager.getDefaultSharedPreferences(context).getLong(
				"pref_last_auto_update_check", 0);
		// reset a check time that lies in the future
		if (lastAutoCheckTime > System.currentTimeMillis()) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(
					"pref_last_auto_update_check", 0).apply();
		}
		Logger.debug("DownloadReceiver", "DownloadReceiver action:" + action);
		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			context.getSharedPreferences("installedAppCount", Context.MODE_MULTI_PROCESS).edit().putInt("appCount",0).apply();
			Ota.State state = FirmwarePresenter.getInstance().currentState();
			File file = OtaUtils.getUpgradeResultFile();
			// A result file takes precedence over the saved state. For example, state INSTALLING
			// with a file present is verified rather than reported as failed.
			if (file != null) {
				FirmwarePresenter.getInstance().verifyUpgradeResult(file);
			} else if (state == Ota.State.INSTALLING) {
				FirmwarePresenter.getInstance().notifyUpdateFailed();
			} else if (state == Ota.State.CHECKED) {
				FirmwareNotifications.newInstance(context).onChecked();
			} else if (state == Ota.State.PAUSED) {
				FirmwareNotifications.newInstance(context).onPaused();
			} else if (state == Ota.State.VERIFIED) {
				FirmwareNotifications.newInstance(context).onVerified();
			}
			OtaUtils.onBootCompleted(context);
		} else if ("android.net.wifi.STATE_CHANGE".equals(intent.getAction())) {
			NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			Logger.debug("DownloadReceiver", " info.getState() =  "
					+ info.getState());
			if (lastNetworkInfo == null) {
				lastNetworkInfo = info;
			}

			// Only a change from the stored state replaces lastNetworkInfo, so repeated broadcasts
			// with the same state pass through unchanged.
			if (!lastNetworkInfo.getState().equals(info.getState())) {
				if (info.getState().equals(
						android.net.NetworkInfo.State.DISCONNECTED)) {
					onNetworkDisconnected();

				}
				lastNetworkInfo = info;
			}
            // networkType is updated only while connected, so a disconnect leaves the previous
            // value in place.
            if(info.isConnected()) {
                switch (info.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                        OtaUtils.networkType = OtaUtils.NETWORK_WIFI;
                        break;
                    default:
                        OtaUtils.networkType = OtaUtils.NETWORK_MOBILE;
                        break;
                }
            }
		} else if (TextUtils.equals(Intent.ACTION_SHUTDOWN, action)){
			// The firmware download is paused only when updateMode is not 1 and the state is
			// DOWNLOADING. The pause reason is 6 on Wi-Fi and 1 on mobile, and the download is
			// left alone when neither network is connected.
			if (OtaApp.updateMode != 1 && FirmwarePresenter.getInstance().currentState() == Ota.State.DOWNLOADING) {
				Logger.debug("DownloadReceiver", " shutdown paused "+  FirmwarePresenter.getInstance().currentState());
				if (OtaUtils.isWifiConnected(context)) {
					FirmwarePresenter.getInstance().pauseDownload(6);
				} else if (OtaUtils.isMobileConnected(context)) {
					FirmwarePresenter.getInstance().pauseDownload(1);
				}
			}
			// App downloads are told of the shutdown unless updateMode is 2.
			if (OtaApp.updateMode != 2) {
				AotaDownloadManager.getInstance().onShutdown();
			}
		}
	}

	private void onNetworkDisconnected() {
	}

}
