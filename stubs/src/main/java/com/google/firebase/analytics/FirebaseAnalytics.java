/*
 * Stand-in for Firebase's FirebaseAnalytics (firebase-analytics): the analytics service cannot be
 * reached here, so events are written to the log while collection is enabled, and the enabled
 * flag is kept in the app's preferences. Called members only.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

/**
 * Logs any event while the stored flag, true until set, allows it, without Firebase's checks that
 * drop events with invalid names or parameters.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private final SharedPreferences prefs;

    private FirebaseAnalytics(Context context) {
        prefs = context.getSharedPreferences("com.google.firebase.analytics", Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        prefs.edit().putBoolean("collection_enabled", enabled).apply();
    }

    public void logEvent(String name, Bundle params) {
        if (prefs.getBoolean("collection_enabled", true)) {
            Log.i("FirebaseAnalytics", "event " + name + " " + params);
        }
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
    }
}
