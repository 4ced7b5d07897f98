/*
 * Refreshes the host app's Firebase configuration at most once per 24 hours. startSync checks the
 * saved timestamp and the network, then runs doSync on a new thread. doSync fetches
 * FirebaseOptions from the push backend, stores them in preferences, initializes Firebase with
 * them and requests an FCM token. The token is saved, and it is sent to the backend only when the
 * registration payload's JSON hash differs from the stored code. The syncing flag and lastSyncTime
 * are shared between the caller thread and the worker thread, and lastSyncTime is cached in memory
 * and mirrored to default shared preferences.
 */
package com.ralsadex.mibc.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ralsadex.mibc.library.net.PushNetwork;
import com.ralsadex.mibc.library.net.entity.FcmRegisterBuilder;
import com.ralsadex.mibc.library.net.entity.FcmRegisterEntity;
import com.ralsadex.mibc.library.util.LogUtils;
import com.ralsadex.mibc.library.util.NetworkUtils;

public class FirebaseOptionsSync {

    /**
     * 是否正在查询
     */
    boolean syncing;
    /**
     * Epoch millis of the last sync; zero means it has not been loaded yet, so readLastSyncTime
     * reads the stored value.
     */
    long lastSyncTime = 0;

    /**
     * Returns the single instance held by InstanceHolder, built when that class is first
     * initialized.
     */
    public static FirebaseOptionsSync getInstance() {
        return InstanceHolder.INSTANCE;
    }

    FirebaseOptionsSync() {
        lastSyncTime = 0;
    }

    // A sync is due once more than 24 hours have passed since the last one
    private boolean isSyncDue(Context context) {
        // Example: a sync 20 hours ago gives 72,000,000 ms, which is within 86,400,000, so no sync
        // is due; one 25 hours ago is due. A time of zero makes any current time due.
        boolean ignore = System.currentTimeMillis() - readLastSyncTime(context) <= 86400000L;
        return !(ignore);
    }

    private long readLastSyncTime(Context context) {

        // Preferences are read only while the cache is zero, so once doSync sets the field, later
        // calls use the in-memory value.
        if (lastSyncTime == 0) {
            lastSyncTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("firebase_options_sync_times", 0L);
        }
        return lastSyncTime;
    }

    private void saveLastSyncTime(Context context) {

        lastSyncTime = System.currentTimeMillis();
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putLong("firebase_options_sync_times", lastSyncTime)
                .apply();
    }

    public void startSync(final Context context) {

        LogUtils.verbose("SyncFirebaseOptions", "start ");

        // The time check comes before the syncing check, so a call inside the 24-hour window
        // returns without looking at whether a sync is running.
        if (!isSyncDue(context)) {
            LogUtils.info("SyncFirebaseOptions", "auto check too frequently");
            return;
        }

        if (!syncing) {

            if (!NetworkUtils.isNetworkAvailable(context)) {
                LogUtils.debug("SyncFirebaseOptions", "network unavailable");
                return;
            }

            LogUtils.info("SyncFirebaseOptions", "start checking...");
            // Set on the caller thread before the worker starts, so a second startSync arriving in
            // the meantime takes the already-checking branch and starts no other thread.
            syncing = true;
            new Thread() {
                @Override
                public void run() {
                    doSync(context);
                    syncing = false;
                }
            }.start();
        } else {
            LogUtils.debug("SyncFirebaseOptions", "already checking...");
        }
    }

    private void doSync(final Context context) {

        // Blocking network fetch keyed by the host package name; a null result skips everything
        // after the report-count reset.
        FirebaseOptions options = PushNetwork.getInstance().fetchFirebaseConfig(context.getPackageName());
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        int reportTime = prefs.getInt("KEY_ACTION_REPORT_TIMES", 100);
        LogUtils.info("SyncFirebaseOptions", "reportTime=%d ", reportTime);
        // A missing key reads as 100, so on a first run the counter is written as 0. A stored 100
        // is also reset to 0, and any other value is left unchanged.
        if (100 == reportTime) {
            prefs.edit().putInt("KEY_ACTION_REPORT_TIMES", 0).apply();
        }

        // Set before the null check, so even when no options come back the in-memory time moves
        // forward and isSyncDue returns false in this process for 24 hours. Only a non-null fetch
        // persists the time.
        lastSyncTime = System.currentTimeMillis();
        if (options != null) {

            saveLastSyncTime(context);

            LogUtils.info("SyncFirebaseOptions", "fresh app id: %s", options.getApplicationId());

            prefs.edit().putString("FIREBASEAPPLICATIONID", options.getApplicationId()).apply();

            // 存入配置文件
            saveOptions(context, options);

            // Any exception from Firebase initialization, the token request or registration is
            // caught and logged, and the options saved above stay in preferences.
            try {
                // 初始化FireBase
                FirebaseApp.initializeApp(context, options);

                // 获取Token.
                String token = FirebaseInstanceId.getInstance().getToken(options.getGcmSenderId(), "FCM");

                LogUtils.info("SyncFirebaseOptions", "default token: %s  ,  getToken : %s", token, FirebaseInstanceId.getInstance().getToken());

                if (!TextUtils.isEmpty(token)) {

                    // 保存Token
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString(TclPusher.FIREBASE_TOKEN, token).apply();

                    //存入平台
                    SharedPreferences spf = context.getSharedPreferences(TclPusher.SPF_FILE_NAME, Context.MODE_PRIVATE);
                    int recordToken = spf.getInt(TclPusher.SPF_KEY_TOKEN_REGISTRATION_CODE, -1);
                    FcmRegisterEntity entity = new FcmRegisterBuilder()
                            .setToken(token)
                            .setAppId(options.getApplicationId())
                            .collectDeviceInfo(context)
                            .build();
                    // The stored registration code is compared with the hashCode of the entity's
                    // JSON, and -1 is used when nothing is stored. Registration is skipped only
                    // when the two hashes match.
                    if (entity.toJson().hashCode() != recordToken) {
                        PushNetwork.getInstance().registerFcmToken(context, entity);
                    }
                }
            } catch (Exception e) {
                LogUtils.error("SyncFirebaseOptions", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Writes one key per option into the same preference file named by TclPusher.SPF_FILE_NAME.
     */
    private void saveOptions(Context context, FirebaseOptions options) {
        context.getSharedPreferences("com.ralsadex.push.library", Context.MODE_PRIVATE)
                .edit()
                .putString("options_ApiKey", options.getApiKey())
                .putString("options_ApplicationId", options.getApplicationId())
                .putString("options_DatabaseUrl", options.getDatabaseUrl())
                .putString("options_GcmSenderId", options.getGcmSenderId())
                .putString("options_StorageBucket", options.getStorageBucket())
                .apply();
    }
}
