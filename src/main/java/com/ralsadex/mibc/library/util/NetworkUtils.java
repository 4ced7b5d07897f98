/*
 * Answers connectivity questions from the active network, which getActiveNetworkInfo yields as
 * null when there is no ConnectivityManager or no active network, so getNetworkType is non-null
 * exactly when isNetworkAvailable is true.
 */
package com.ralsadex.mibc.library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * @return 当前连接的网络类型名称，如 "WIFI"、"MOBILE"；无网络时返回null
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that is only connecting counts as none.
        if (info == null || !info.isConnected()) {
            return null;
        }
        return info.getTypeName();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
