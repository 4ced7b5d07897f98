/*
 * Broadcast receiver the app fragment uses to wait for connectivity. Broadcasts are ignored while
 * OtaUtils reports no network. The first connected broadcast reloads the app list, shows the
 * loading view, clears the fragment's registered flag and unregisters the fragment's connectivity
 * receiver, so the reload happens once.
 */
package com.ralsadex.ota;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralsadex.ota.utils.Logger;
import com.ralsadex.ota.utils.OtaUtils;

final class NetworkChangeReceiver extends BroadcastReceiver {

    final AppFragment fragment;

    NetworkChangeReceiver(AppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(AppFragment.logTag, "network change ");
        if (OtaUtils.isNetworkConnected(context)) {
            Log.i("loadAPPList", "BroadcastReceiver");
            fragment.downloadManager.loadAppList(true, fragment);
            fragment.showLoading();
            fragment.receiverRegistered = false;
            fragment.context.unregisterReceiver(fragment.connectivityReceiver);
        }
    }
}
