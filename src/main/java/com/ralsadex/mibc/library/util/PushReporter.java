/*
 * Reports a received push message to the push server through PushNetwork. It fills a
 * PushMsgBuilder with the Message's action, id and message type, a lock-screen flag, the caller's
 * messageResult, the stored Firebase application ID (default "0") and device info. Any exception
 * is caught and passed to Logger.logException.
 */
package com.ralsadex.mibc.library.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ralsadex.mibc.library.net.PushNetwork;
import com.ralsadex.mibc.library.net.entity.PushMsgBuilder;
import com.ralsadex.mibc.library.view.entity.Message;

public class PushReporter {

    private static final String TAG = PushReporter.class.getSimpleName();

    /**
     * These static fields are overwritten on each call, so they hold the values of the most recent
     * report.
     */
    private static String appId;
    private static String action;
    private static String messageId;
    private static String messageType;
    private static String lockScreenFlag;

    public static void reportPushMessage(Context context, Message msg, String messageResult) {

        try {

            // Log.e writes straight to the Android log, regardless of the debug flag that Logger
            // checks.
            Log.e(TAG, "uploadPushMsg ");

            PushMsgBuilder builder = new PushMsgBuilder();
            final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            appId = defaultSharedPreferences.getString("FIREBASEAPPLICATIONID", "0");

            action = String.valueOf(msg.action);
            messageId = String.valueOf(msg.id);
            messageType = String.valueOf(msg.messageType);
            lockScreenFlag = "";
            // Shown on the lock screen is sent as "1", hidden as "2".
            if (!msg.showOnLockScreen) {
                lockScreenFlag = "2";
            } else {
                lockScreenFlag = "1";
            }

            builder.setAppId(appId)
                .setAction(action)
                .setPushId(messageId)
                .setPushShowType(messageType)
                .setLockscreenShow(lockScreenFlag)
                .setMessageResult(messageResult)
                .collectDeviceInfo(context);

            // build() is called twice, once for this log line and once for the upload.
            Logger.info(TAG, "uploadPushMsg result: %s", builder.build().toString());

            PushNetwork.getInstance().reportPushMsg(builder.build(), context);
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

}
