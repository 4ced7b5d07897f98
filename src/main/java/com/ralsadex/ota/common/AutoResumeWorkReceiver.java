/*
 * Reacts to connectivity-change broadcasts by reading the network info extra and telling each
 * registered NetworkStateListener whether mobile data, some other network, or no network is now
 * active. When a network connects, it also counts the rows in the report table through the content
 * resolver and starts LogReportService if any are waiting. Listeners are added with addListener
 * and kept in a set, so each distinct listener is called once per broadcast.
 */
package com.ralsadex.ota.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.service.LogReportService;
import com.ralsadex.ota.utils.Logger;

import java.util.HashSet;
import java.util.Set;

public class AutoResumeWorkReceiver extends BroadcastReceiver {

    /**
     * A HashSet, so adding the same listener twice keeps a single entry, and the order in which
     * listeners are called is not fixed.
     */
    private Set<NetworkStateListener> listeners = new HashSet<>();

    public void addListener(NetworkStateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i("AutoResumeWorkReceiver ", " action " + intent.getAction());
        /** 网络连接状态变化 */
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // 获取 NetworkInfo 对象.
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // 获取 NetworkInfo 对象的状态
            NetworkInfo.DetailedState state = networkInfo.getDetailedState();
            // 是否连接
            final boolean isConnected = state == NetworkInfo.DetailedState.CONNECTED;
            int type = networkInfo.getType();
            final boolean isRoaming = networkInfo.isRoaming();
            // Any type other than TYPE_MOBILE, such as wifi or ethernet, is reported through
            // onWifiConnected.
            final boolean isMobile = type == ConnectivityManager.TYPE_MOBILE;
            Log.i("AutoResumeWorkReceiver ", " isConnected " + isConnected + " isMobile " + isMobile);
            for (NetworkStateListener listener : listeners) {
                if (isConnected) {
                    if (isMobile) {
                        listener.onMobileConnected(isRoaming, context);
                    } else {
                        listener.onWifiConnected();
                    }
                    // Reports stored in the database: start the report service
                    try (Cursor cursor = context.getContentResolver().query(Ota.Report.CONTENT_URI, null, null, null, null)) {
                        if (cursor != null) {
                            Logger.info("AutoResumeWorkReceiver", "netConnected:" + "db.count =" + cursor.getCount());
                            if (cursor.getCount() > 0) {
                                context.startService(new Intent(context, LogReportService.class));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // isMobile tells the listener which kind of network the lost connection was
                    // on.
                    listener.onDisconnected(isMobile);
                }
            }
        }

    }
}
