/*
 * Reports a push notification action to the push server, or queues it in the default shared
 * preferences when it cannot be sent now. reportPushAction picks an action code from the click
 * flag and PushStatus. It fills a PushActionBuilder with the stored Firebase application ID
 * (default "0") and device info. It then either sends the result through PushNetwork or appends
 * its JSON to the queued string. isNetworkConnected supplies the connectivity check, and any
 * exception in reportPushAction is passed to Logger.logException.
 */
package com.ralsadex.mibc.library.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ralsadex.mibc.library.net.PushNetwork;
import com.ralsadex.mibc.library.net.entity.PushActionBuilder;

/**
 * 反馈Push消息的阅读情况及接收情况
 * <p/>
 *
 */

public class ActionReporter {

    private static String TAG = ActionReporter.class.getSimpleName();

    public static void reportPushAction(Context context, boolean actionClicked, boolean notConnect) {
        try {
            PushActionBuilder actionBuilder = new PushActionBuilder();

            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            String appId = defaultSharedPreferences.getString("FIREBASEAPPLICATIONID", "0");

            // Clicked gives "30". Not clicked gives "20" when PushStatus.isActive() is false and
            // "10" when it is true.
            String action = "";
            if (!actionClicked) {
                if (!com.ralsadex.mibc.PushStatus.isActive()) {
                    action = "20";
                } else {
                    action = "10";
                }
            } else {
                action = "30";
            }

            Logger.info(TAG, "uploadPushAction action =  %s ", action);

            actionBuilder.setAppId(appId)
                .setAction(action)
                .collectDeviceInfo(context);

            // Passing notConnect as true forces the queued path even when a network is connected.
            if (!notConnect && isNetworkConnected(context)) {
                PushNetwork.getInstance().reportPushAction(actionBuilder.build());
            } else {
                // 无网络时将记录暂存，以"|"分隔追加
                String oldLog = defaultSharedPreferences.getString("KEY_ACTION_REPORT_CONTEXT", "");
                String newLog = "";
                // Entries are joined with "|": stored "A" plus new JSON "B" gives "A|B", while an
                // empty store gives just "B".
                if (!TextUtils.isEmpty(oldLog)) {
                    newLog = oldLog + "|" + actionBuilder.build().toJson();
                } else {
                    newLog = actionBuilder.build().toJson();
                }
                defaultSharedPreferences.edit().putString("KEY_ACTION_REPORT_CONTEXT", newLog).apply();
                Logger.info(TAG, "offline log = %s : ", newLog);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Returns true as soon as any network reports CONNECTED. A missing connectivity service, or a
     * null or empty network list, gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo connInfos[] = connMgr.getAllNetworkInfo();
            if (connInfos != null && connInfos.length > 0) {
                for (int i = 0; i < connInfos.length; i++) {
                    if (connInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
