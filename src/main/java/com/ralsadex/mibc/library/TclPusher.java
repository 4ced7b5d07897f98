/*
 * Entry point of the push SDK. init returns early when ProcessUtils reports another process or
 * DeviceUtils matches a known model. Otherwise it sets the DEBUG flag, registers time and locale
 * receivers, schedules the activity alarm, initializes Firebase and starts FirebaseOptionsSync.
 * The other public static methods wrap LocalBroadcastManager, FirebaseMessaging topics,
 * FirebaseInstanceId tokens and a notification preference, and parseMessage reads a Message
 * parcelable from an intent. The constants name the preference file and keys that
 * FirebaseOptionsSync also uses.
 */
package com.ralsadex.mibc.library;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.Keep;
import android.support.annotation.WorkerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ralsadex.faext.ConsentUtils;
import com.ralsadex.mibc.library.annotation.PushApi;
import com.ralsadex.mibc.library.net.entity.DeviceUtils;
import com.ralsadex.mibc.library.receiver.SupportOReceiver;
import com.ralsadex.mibc.library.util.LogUtils;
import com.ralsadex.mibc.library.util.ProcessUtils;
import com.ralsadex.mibc.library.view.PushInternalBroadcastReceiver;
import com.ralsadex.mibc.library.view.PushTimeChangeBroadcastReceiver;
import com.ralsadex.mibc.library.view.entity.Message;

import java.io.IOException;

@Keep
public class TclPusher {

    private static final String TAG = TclPusher.class.getSimpleName();

    public static final String ACTION_MESSAGE = "ACTION_MESSAGE";
    public static final String ACTION_CONTROLNOTIFICATION = "ACTION_CONTROLNOTIFICATION";
    public static final String ISSHOWNOTIFICATION = "ISSHOWNOTIFICATION";
    public static final String FIREBASE_TOKEN = "FIREBASE_TOKEN";

    public static final String APPKEY = "YOUR_APP_KEY";

    public static final String URL_GWRTDP = "https://gwrtdp-" + APPKEY + ".cloud.example/api/log";

    public static final String SPF_FILE_NAME = "com.ralsadex.push.library";

    public static final String SPF_KEY_APP_UUID = "SPF_KEY_APP_UUID";

    public static final String SPF_KEY_TOKEN_REGISTRATION_CODE = "SPF_KEY_TOKEN_REGISTRATION_CODE";

    public static final String URL_GWRTDP_HOST = "gwrtdp.cloud.example";

    /**
     * Twelve hours in milliseconds: 12 × 60 × 60 × 1000 = 43,200,000.
     */
    private static final long AUTO_CHECK_TIMESPAN = 12 * 60 * 60 * 1000L;

    @Deprecated
    public static boolean DEBUG = false;

    @Deprecated
    public static void init(Context context) {


        LogUtils.info(TAG, "start init TclPusher");

        //如果是子进程
        if (ProcessUtils.isOtherProcess(context)) {
            LogUtils.info(TAG, "isChildProcess ,  return");
            return;
        }

        //如果在用户的白名单，关闭push服务
        if (DeviceUtils.isKnownModel()) {
            LogUtils.debug(TAG, "isInWhiteList");
            // Analytics collection is switched off, and the method returns before any receiver,
            // alarm or Firebase setup.
            FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(false);
            return;
        }

        initDebug(context);

        registerBroadcastReceiver(context);

        // 定时发送日活
        logActiveAlarm(context);

        // 初始化firebase
        FirebaseApp.initializeApp(context);
        // Runs after the default initialization and tries again with only the google_app_id string
        // resource; its failures are swallowed inside.
        initFirebaseFromResource(context);

        // Uses the application context because the sync thread keeps using it after this call
        // returns.
        FirebaseOptionsSync.getInstance().startSync(context.getApplicationContext());

        LogUtils.info(TAG, "init   DEBUG:%s  , push sdk version:%s", DEBUG, "v7.0.0.0.0211.0_1012");
    }

    /**
     * Reads the host app's BuildConfig.DEBUG, falling back to the "debug" meta-data flag.
     */
    private static void initDebug(Context context) {
        try {
            // Reflection on the host app's generated BuildConfig class; a missing class or field
            // throws, which falls through to the manifest meta-data.
            DEBUG = Class.forName(context.getPackageName() + ".BuildConfig").getField("DEBUG").getBoolean(null);
        } catch (Exception e) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // Missing meta-data and a missing debug entry both count as false.
                if (info.metaData == null || !info.metaData.getBoolean("debug")) {
                    DEBUG = false;
                } else {
                    DEBUG = true;
                }
            } catch (PackageManager.NameNotFoundException e1) {
                DEBUG = false;
                LogUtils.exception(e1);
            }
        }
    }

    private static void registerBroadcastReceiver(Context context) {
        // Registered at runtime on the application context, because ACTION_TIME_TICK reaches only
        // receivers registered this way rather than in the manifest.
        context.getApplicationContext().registerReceiver(new PushTimeChangeBroadcastReceiver(), new IntentFilter(Intent.ACTION_TIME_TICK));
        IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        context.getApplicationContext().registerReceiver(new SupportOReceiver(), filter);
    }

    public static void logActiveAlarm(Context context) {

        LogUtils.info(TAG, "logActive  ");
        // 定时发送日活

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, PushInternalBroadcastReceiver.class);
        intent.setAction("com.ralsadex.mibc.library.log_active");

        // FLAG_ONE_SHOT lets this PendingIntent, with request code 1, be sent only once.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent,
                PendingIntent.FLAG_ONE_SHOT);
        long currentTime = System.currentTimeMillis();
        // Example: called at time T, the broadcast fires at T + 43,200,000 ms, twelve hours later.
        long triggerAtTime = currentTime + AUTO_CHECK_TIMESPAN;
        // From KitKat on, set() may be batched by the system, so setExact keeps the twelve-hour
        // delay exact there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            am.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
        } else {
            am.setExact(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
        }
        // ConsentUtils.checkActionTimes runs on its own thread, off the caller's thread.
        new Thread() {
            @Override
            public void run() {
                ConsentUtils.checkActionTimes(context);
            }
        }.start();
    }

    private static void initFirebaseFromResource(Context context) {
        try {
            // getIdentifier returns 0 when the host app has no google_app_id string resource.
            int id = context.getResources().getIdentifier("google_app_id", "string", context.getPackageName());
            if (id == 0) {
                return;
            }

            String appId = context.getString(id);
            if (TextUtils.isEmpty(appId)) {
                return;
            }
            // The options carry only the application id; any exception from building them or
            // initializing is swallowed.
            FirebaseOptions options = new FirebaseOptions.Builder().setApplicationId(appId).build();
            FirebaseApp.initializeApp(context, options);
        } catch (Exception ignore) {
        }
    }

    @PushApi
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // Local broadcasts stay inside the host app's process.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    @PushApi
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    @PushApi
    public static void subscribeToTopic(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    @PushApi
    public static void unsubscribeFromTopic(String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }


    @PushApi
    @WorkerThread
    public static boolean enablePush(Context context, boolean isEnabled) {

        // Only stores the ISSHOWNOTIFICATION preference, written asynchronously by apply(); the
        // result is always true.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(ISSHOWNOTIFICATION, isEnabled).apply();
        return true;
    }

    @Deprecated
    @PushApi
    public static String token() {
        try {
            // Any exception gives an empty string.
            return FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            return "";
        }
    }

    @PushApi
    @WorkerThread   // 网络请求
    public static String token(FirebaseOptions options) {
        try {
            // Requests a token for the options' GCM sender id with scope "FCM", which can block on
            // the network; an IOException gives null.
            return FirebaseInstanceId.getInstance().getToken(options.getGcmSenderId(), "FCM");
        } catch (IOException e) {
            LogUtils.exception(e);
            return null;
        }
    }

    public static Message parseMessage(Intent intent) {
        if (intent != null) {
            // Null is returned when the intent is null or carries no message under this key.
            Message msg = intent.getParcelableExtra("com.ralsadex.push.library_message");
            if (msg != null) {
                return msg;
            }
        }
        return null;
    }
}
