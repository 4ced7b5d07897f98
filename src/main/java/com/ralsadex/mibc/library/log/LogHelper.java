/*
 * Sends one report per call to the push server about a message's state or an SDK failure. Both
 * public methods fill a PushLogBuilder and hand it to send, which finishes and posts it on a new
 * thread, so callers never wait on the network and never see a report fail.
 */
package com.ralsadex.mibc.library.log;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ralsadex.mibc.library.net.PushNetwork;
import com.ralsadex.mibc.library.net.entity.PushLogBuilder;
import com.ralsadex.mibc.library.util.Logger;

/**
 * 推送日志上报：消息的接收、展示、点击状态以及SDK异常，在后台线程发送到推送服务器
 */
public class LogHelper {

    public static void sendLog(Context context, int messageId, String type, int status) {
        send(context, new PushLogBuilder()
                .setType(type)
                .setMessageId(messageId)
                .setStatus(status));
    }

    /**
     * e must be non-null, since its class name is read on the caller's thread before any thread
     * starts.
     */
    public static void logFailure(Context context, int messageId, String type, int status, Exception e) {
        send(context, new PushLogBuilder()
                .setType(type)
                .setMessageId(messageId)
                .setStatus(status)
                .setSdkLog(Log.getStackTraceString(e))
                .setExceptionClass(e.getClass().getName()));
    }

    private static void send(final Context context, final PushLogBuilder builder) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // The app id is read from the default preferences when the thread runs, not
                    // when the report was requested.
                    String appId = PreferenceManager.getDefaultSharedPreferences(context).getString("FIREBASEAPPLICATIONID", null);
                    PushNetwork.getInstance().reportLog(builder.setAppId(appId).collectDeviceInfo(context).build());
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }.start();
    }
}
