/*
 * Stand-in for Firebase's FirebaseApp (firebase-common): the Firebase push service cannot be
 * reached here, so this class keeps the initialized apps and their options per name in this
 * process. Called members only.
 */
package com.google.firebase;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseApp {

    private static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private static final Map<String, FirebaseApp> INSTANCES = new LinkedHashMap<>();

    private final Context applicationContext;
    private final FirebaseOptions options;

    private FirebaseApp(Context applicationContext, FirebaseOptions options) {
        this.applicationContext = applicationContext;
        this.options = options;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public FirebaseOptions getOptions() {
        return options;
    }

    public static List<FirebaseApp> getApps(Context context) {
        synchronized (INSTANCES) {
            return new ArrayList<>(INSTANCES.values());
        }
    }

    public static FirebaseApp getInstance() {
        synchronized (INSTANCES) {
            FirebaseApp app = INSTANCES.get(DEFAULT_APP_NAME);
            if (app == null) {
                throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                        + "Make sure to call FirebaseApp.initializeApp(Context) first.");
            }
            return app;
        }
    }

    /**
     * Reads the options from the app's google_app_id (and related) string resources, as Firebase
     * does; returns null when the app has no google_app_id.
     */
    public static FirebaseApp initializeApp(Context context) {
        synchronized (INSTANCES) {
            if (INSTANCES.containsKey(DEFAULT_APP_NAME)) {
                return getInstance();
            }
            String appId = readString(context, "google_app_id");
            if (TextUtils.isEmpty(appId)) {
                return null;
            }
            FirebaseOptions options = new FirebaseOptions.Builder()
                    .setApplicationId(appId)
                    .setApiKey(readString(context, "google_api_key"))
                    .setDatabaseUrl(readString(context, "firebase_database_url"))
                    .setGcmSenderId(readString(context, "gcm_defaultSenderId"))
                    .setStorageBucket(readString(context, "google_storage_bucket"))
                    .build();
            return initializeApp(context, options);
        }
    }

    public static FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        String name = DEFAULT_APP_NAME;
        synchronized (INSTANCES) {
            if (INSTANCES.containsKey(name)) {
                throw new IllegalStateException("FirebaseApp name " + name + " already exists!");
            }
            Context applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            FirebaseApp app = new FirebaseApp(applicationContext, options);
            INSTANCES.put(name, app);
            return app;
        }
    }

    private static String readString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
