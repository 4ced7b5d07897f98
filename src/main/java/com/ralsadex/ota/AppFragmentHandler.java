/*
 * Turns AppListAdapter messages into actions on the owning AppFragment, on the thread whose looper
 * was current when the handler was built. The actions cover starting single or bulk downloads,
 * opening an app's update, pausing or cancelling downloads, and launching installed apps. Messages
 * about one app carry its AppUpdateInfo in obj.
 */
package com.ralsadex.ota;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ralsadex.ota.model.AppUpdateInfo;
import com.ralsadex.ota.utils.Logger;
import com.ralsadex.ota.utils.OtaUtils;

import java.util.ArrayList;

public class AppFragmentHandler extends Handler {
	final AppFragment fragment;

	public AppFragmentHandler(AppFragment appFragment) {
		super();
		this.fragment = appFragment;
	}

	public void onReset() {
	}

	@Override
	public void handleMessage(Message msg) {
		int type = msg.what;
		Logger.debug(
				AppFragment.logTag,
				"handleMessage type " + type + ", mOnRefresh "
						+ fragment.loading);

		switch (type) {
		case AppListAdapter.MSG_ITEM_DOWNLOAD:

			AppUpdateInfo app = (AppUpdateInfo) msg.obj;

			Logger.debug(AppFragment.logTag, " Name:" + app.getName());
			// A single app is wrapped in a one-element list so it passes the same canDownload
			// check as a whole-list download.
			ArrayList<AppUpdateInfo> apps = new ArrayList<AppUpdateInfo>();
			apps.add(app);
			if (fragment.canDownload(0, apps))
				fragment.addDownload(app);
			break;
		case AppListAdapter.MSG_LIST_DOWNLOAD:
			if (fragment.canDownload(0,
					fragment.updatableList))
				fragment.startAllDownloads();
			break;
		case AppListAdapter.MSG_LIST_ITEM_CLICK:
			// Network and storage are checked before anything starts; if either check fails, a
			// toast is shown and the click is dropped.
			if (OtaUtils.isNetworkUnavailable(fragment.context)) {
				Toast.makeText(fragment.getActivity(),
						R.string.check_user_network, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (!OtaUtils.hasStorage(fragment.context)) {
				Toast.makeText(fragment.getActivity(),
						R.string.check_from_server_no_sdcard,
						Toast.LENGTH_SHORT).show();
				return;
			}
			AppUpdateInfo clickedApp = (AppUpdateInfo) msg.obj;
			// arg1 is passed through unchanged as the open type for startUpdate.
			int openType = msg.arg1;
			fragment.startUpdate(clickedApp, openType);
			break;
		case AppListAdapter.MSG_ITEM_DOWNLOAD_PAUSE:
			AppUpdateInfo cancel = (AppUpdateInfo) msg.obj;
			fragment.cancelDownload(cancel, 32);
			break;
		case AppListAdapter.MSG_LIST_CANCEL_ALL:
			fragment.cancelAllDownloads();
			break;
		case AppListAdapter.MSG_ITEM_DOWNLOAD_CANCEL:
			fragment.cancelUserDownload((AppUpdateInfo) msg.obj);
			break;
		case AppListAdapter.MSG_LIST_INSTALLED_ITEM_CLICK:
			AppUpdateInfo info = (AppUpdateInfo) msg.obj;
			PackageManager pm = fragment.getActivity().getPackageManager();

			Intent launch = pm.getLaunchIntentForPackage(info.getPackageName());
			if (launch != null) {
				// The launch intent's action is replaced by the package name before the activity
				// starts. A package with no launch intent gets a toast instead.
				launch.setAction(info.getPackageName());
				fragment.getActivity().startActivity(launch);
			} else
				Toast.makeText(fragment.getActivity(), R.string.no_launcher,
						Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
