/*
 * Dispatches the library's internal broadcasts: notification clicks, timed showing and dismissal
 * of notifications, locale and date changes, and an activity-log alarm. A click is reported in the
 * background, then routed by the message's action to an app activity, the browser (through
 * DataConsumptionActivity when confirmation is needed) or WebActivity. A timed show takes the
 * Message from the intent or, on API 24 and above, from a JSON copy in default SharedPreferences
 * keyed by message id, and passes it to NotificationHandler on a new thread. Locale handling
 * follows the same report, compare and register steps as SupportOReceiver.
 */
package com.ralsadex.mibc.library.view;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.ralsadex.faext.ConsentUtils;
import com.ralsadex.mibc.library.TclPusher;
import com.ralsadex.mibc.library.internal.InitService;
import com.ralsadex.mibc.library.log.LogHelper;
import com.ralsadex.mibc.library.net.PushNetwork;
import com.ralsadex.mibc.library.net.entity.FcmRegisterBuilder;
import com.ralsadex.mibc.library.net.entity.FcmRegisterEntity;
import com.ralsadex.mibc.library.util.ActionReporter;
import com.ralsadex.mibc.library.util.Logger;
import com.ralsadex.mibc.library.util.PushReporter;
import com.ralsadex.mibc.library.view.entity.Message;

import java.util.Calendar;
import java.util.Locale;

public class PushInternalBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = PushInternalBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, final Intent intent) {

        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Logger.info(TAG, "receive action: %s ", action);

        switch (intent.getAction()) {

            case "ACTION_CLICK_FROM_NOTIFICATION":
                // A click broadcast without a parceled Message under "EXTRA_MESSAGE" is ignored.
                Message message = intent.getParcelableExtra("EXTRA_MESSAGE");
                if (message != null) {
                    Logger.info(TAG, "receive message is %s  ", message.toString());

                    handleClick(context, message);
                }
                break;
            case "com.ralsadex.mibc.library.ACTION_TIME_SHOW":

                message = intent.getParcelableExtra("EXTRA_MESSAGE");

                if (message != null) {
                    Logger.info(TAG, "receive message is %s  ", message.toString());
                    // message is reassigned further down, so it is not effectively final. It is
                    // copied into a final local so the anonymous Thread can capture it.
                    final Message messageToShow = message;
                    new Thread() {
                        @Override
                        public void run() {
                            NotificationHandler notificationHandler = new NotificationHandler();
                            notificationHandler.handleMessage(context, messageToShow);
                        }
                    }.start();
                } else if (Build.VERSION.SDK_INT >= 24) {
                    String msgId = intent.getStringExtra("message_id");
                    Logger.info(TAG, "receive message is msgId %s  ", msgId);
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    String msgJson = preferences.getString(msgId, "");
                    if (TextUtils.isEmpty(msgJson)) {
                        Logger.info(TAG, "receive message is null  ");
                        break;
                    } else {
                        // The stored JSON is removed before parsing, so each stored message is
                        // shown at most once, and JSON that fails to parse is dropped as well.
                        preferences.edit().remove(msgId).apply();
                    }
                    try {
                        // Gson fills a Message from the stored JSON. A parse failure is logged and
                        // nothing is shown.
                        message = new Gson().fromJson(msgJson, Message.class);
                        final Message messageToShow = message;
                        new Thread() {
                            @Override
                            public void run() {
                                NotificationHandler notificationHandler = new NotificationHandler();
                                notificationHandler.handleMessage(context, messageToShow);
                            }
                        }.start();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                break;
            case "com.ralsadex.mibc.library.ACTION_TIME_DISMISS":
                // -11 marks a missing extra. This branch reads "message_id" as an int, while the
                // show branch reads it as a String.
                int messageId = intent.getIntExtra("message_id", -11);
                Logger.info(TAG, "receive DISMISS message is msgId %d  ", messageId);
                if (messageId != -11) {
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(messageId);
                }
                break;
            case Intent.ACTION_LOCALE_CHANGED://系统语言变化
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final Calendar calendar = Calendar.getInstance();//获取日期对象
                            final int hour = calendar.get(Calendar.HOUR_OF_DAY);
                            // As in SupportOReceiver, hours 23, 0 and 1 report with true as the
                            // third argument, and all other hours with false.
                            if (hour <= 1 || hour >= 23) {
                                ActionReporter.reportPushAction(context, true, true);
                            } else {
                                ActionReporter.reportPushAction(context, true, false);
                            }

                            // An unchanged language ends the thread here, before the final log
                            // line below.
                            if (isLanguageSet(context)) {
                                return;
                            }
                            try {
                                // Initializes the default Firebase app when getInstance throws
                                // because none exists yet.
                                FirebaseApp.getInstance();
                            } catch (Exception e) {
                                FirebaseApp.initializeApp(context);
                                Log.d(TAG, "============PushInternalBroadcastReceiver================initializeApp===EXCEPTION====" + e);
                            }

                            FirebaseOptions options = InitService.loadOptions(context);

                            if (options == null) {
                                options = FirebaseApp.getInstance().getOptions();
                            }
                            FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();

                            // getToken blocks on network I/O, which is why this whole branch runs
                            // on its own thread.
                            String token = firebaseInstanceId.getToken(options.getGcmSenderId(), "FCM");

                            Log.i(TAG, "default token fetched");
                            if (!TextUtils.isEmpty(token)) {
                                refreshToken(token, options, context);
                            }
                        } catch (Exception e) {
                            LogHelper.logFailure(context, -1, "sdklog", 101, e);
                            Log.d(TAG, "============PushInternalBroadcastReceiver================Exception=======" + e);
                        }
                        // Reached after a successful registration, an empty token or a caught
                        // failure, but not after the early return for an unchanged language.
                        Log.d(TAG, "============PushInternalBroadcastReceiver================refreshToken====done===");
                    }
                }).start();
                break;
            case Intent.ACTION_DATE_CHANGED://系统日期变化
                ConsentUtils.checkCollectStatus(context);
                break;
            case "com.ralsadex.mibc.library.log_active":
                TclPusher.logActiveAlarm(context);
                break;
            default:
                break;
        }
    }

    /**
     * 在这里统一处理消息的点击
     */
    private void handleClick(final Context context, final Message message) {
        Logger.info(TAG, "click  notification");
        // The click report, with code "50", runs on its own thread and is not awaited, so the
        // action below can start before the report completes.
        new Thread() {
            @Override
            public void run() {
                PushReporter.reportPushMessage(context, message, "50");
            }
        }.start();
        switch (message.action) {
            case Message.ACTION_OPEN_APP:
                try {
                    // Starting an intent that no installed activity resolves would throw
                    // ActivityNotFoundException, so it is checked first. Any other failure is
                    // logged with code 101.
                    if (message.startActivityIntent != null
                            && context.getPackageManager().resolveActivity(message.startActivityIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        context.startActivity(message.startActivityIntent);
                    }
                } catch (Exception e) {
                    LogHelper.logFailure(context, -1, "sdklog", 101, e);
                    Logger.logException(e);
                }
                break;
            case Message.ACTION_OPEN_BROWSER:
                // 数据消费提示
                if (!message.nonWifiConfirm || isWifiConnected(context)) {
                    openUrl(context, message.url);
                } else {
                    openDataConsumptionDialog(context, message.url);
                }
                break;
            case Message.ACTION_WEBVIEW:
                Intent webviewIntent = new Intent(context, WebActivity.class);
                webviewIntent.putExtra("title", message.title);
                webviewIntent.putExtra("url", message.url);
                webviewIntent.putExtra("EXTRA_MESSAGE", message);
                // NEW_TASK is required to start an activity from a receiver's context. CLEAR_TOP
                // clears any activities above an existing WebActivity in its task.
                webviewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(webviewIntent);
                break;
            default:
                break;
        }

        // Sent after every click, whatever the action, including unrecognized ones.
        LogHelper.sendLog(context, message.id, "click", -1);
    }

    private void openUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        if (TextUtils.isEmpty(uri.getScheme())) {
            uri = Uri.parse("http://" + url);
        }
        Intent urlIntent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK is needed because the context here is a receiver's, not an activity's.
        urlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(urlIntent);
    }

    private boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // True only when an active network exists, is connected and is Wi-Fi. No network at all
        // counts as not Wi-Fi, so the confirmation is shown.
        return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private void openDataConsumptionDialog(Context context, String url) {
        Intent dataConsumptionIntent = new Intent(context, DataConsumptionActivity.class);
        // MULTIPLE_TASK with NEW_TASK starts the dialog activity in a new task even when one
        // already exists.
        dataConsumptionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        dataConsumptionIntent.putExtra("url", url);
        // resolveActivityInfo returns null when the host manifest does not declare the activity.
        // The click is then only logged instead of throwing ActivityNotFoundException.
        if (dataConsumptionIntent.resolveActivityInfo(context.getPackageManager(), 0) == null) {
            Log.e(TAG, "have you declared DataConsumptionActivity in your AndroidManifest.xml?");
        } else {
            context.startActivity(dataConsumptionIntent);
        }
    }

    private void refreshToken(final String token, final FirebaseOptions firebaseOptions, Context context) {
        Log.i(TAG, "token refresh");
        // Builds the registration entity from the token, the Firebase application id and collected
        // device info, and sends it through PushNetwork before recording the language.
        FcmRegisterEntity fcmRegisterEntity = new FcmRegisterBuilder()
                .setToken(token)
                .setAppId(firebaseOptions.getApplicationId())
                .collectDeviceInfo(context)
                .build();
        PushNetwork.getInstance().registerFcmToken(context, fcmRegisterEntity);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_SECURE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
            Settings.Global.putString(context.getContentResolver(), "push_lang", Locale.getDefault().getLanguage());
        }
    }

    private boolean isLanguageSet(Context context) {
        String savedLanguage = Settings.Global.getString(context.getContentResolver(), "push_lang");
        // A null stored value never matches, so a fresh install always registers on its first
        // locale change.
        return TextUtils.equals(Locale.getDefault().getLanguage(), savedLanguage);
    }
}
