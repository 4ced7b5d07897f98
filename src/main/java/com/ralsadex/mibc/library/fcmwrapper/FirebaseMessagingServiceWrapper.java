/*
 * Receives downstream Firebase messages and, unless notifications are turned off in the default
 * shared preferences, turns each message's "data" payload into a Message and passes it to a
 * NotificationHandler. The handler is created once in onCreate and reused for every message. A
 * successful parse is reported through PushReporter and logged as received before the handler
 * runs. Any failure in parsing, reporting or logging is logged and reported through
 * LogHelper.logFailure, and it ends the call without handing anything to the handler.
 */
package com.ralsadex.mibc.library.fcmwrapper;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralsadex.mibc.library.util.Logger;
import com.ralsadex.mibc.library.util.PushReporter;
import com.ralsadex.mibc.library.log.LogHelper;
import com.ralsadex.mibc.library.view.NotificationHandler;
import com.ralsadex.mibc.library.view.entity.Message;
import com.ralsadex.mibc.library.view.entity.MessageFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理 Firebase Messages.
 * <p>
 *
 */
public class FirebaseMessagingServiceWrapper extends FirebaseMessagingService {

    private static final String TAG = FirebaseMessagingServiceWrapper.class.getName();

    /**
     * Set in onCreate, which a service gets before any onMessageReceived call, so it is non-null
     * whenever a message is handled.
     */
    private NotificationHandler notifier;

    @Override
    public void onCreate() {
        super.onCreate();
        notifier = new NotificationHandler();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // This summary is built on every call, even when Logger is not printing.
        String msg = "to:" + remoteMessage.getTo() + "\n" +
                        "from:" + remoteMessage.getFrom() + "\n" +
                        "messageId:" + remoteMessage.getMessageId() + "\n" +
                        "messageType:" + remoteMessage.getMessageType() + "\n" +
                        "sendTime:" + remoteMessage.getSentTime() + "\n" +
                        "ttl:" + remoteMessage.getTtl() + "\n" +
                        "collapseKey:" + remoteMessage.getCollapseKey() + "\n" +
                        "data:" + remoteMessage.getData() + "\n";
        Logger.info(TAG, "receive message:   %s ", msg);

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // A missing ISSHOWNOTIFICATION key counts as true, so messages are handled until something
        // stores false.
        boolean isShowNotification = defaultSharedPreferences.getBoolean("ISSHOWNOTIFICATION", true);

        if (isShowNotification) {

            Message message;
            JSONObject jsonResponse = null;
            try {
                //这段就是'data'字段的json串
                jsonResponse = new JSONObject(remoteMessage.getData().get("data"));
                //将json串解析为Message
                message = MessageFactory.create(this, jsonResponse);
                // Receipt is reported before the message is shown; "30" goes in as the message
                // result.
                PushReporter.reportPushMessage(this, message, "30");

                LogHelper.sendLog(this, jsonResponse.optInt("id", -1), "receive", -1);
            } catch (IllegalArgumentException e) {
                Logger.info(TAG, "parse downstream message failed: %s", Log.getStackTraceString(e));
                if (jsonResponse != null) {
                    LogHelper.sendLog(this, jsonResponse.optInt("id", -1), "show", 3);
                }
                LogHelper.logFailure(this, -1, "sdklog", 101, e);
                return;
            } catch (JSONException e) {
                Logger.info(TAG, "parse downstream message failed: %s", Log.getStackTraceString(e));
                if (jsonResponse != null) {
                    LogHelper.sendLog(this, jsonResponse.optInt("id", -1), "show", 1);
                }
                LogHelper.logFailure(this, -1, "sdklog", 101, e);
                return;
            } catch (Exception e) {
                Logger.info(TAG, "parse downstream message failed: %s ", e.getMessage());
                LogHelper.logFailure(this, -1, "sdklog", 101, e);
                return;
            }
            //处理推送的message
            notifier.handleDelayedMessage(this, message);
        } else {
            // With notifications turned off, the message is dropped after this warning.
            Logger.warn(TAG, "enable push ");
        }

    }

}
