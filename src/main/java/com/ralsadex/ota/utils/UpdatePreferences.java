/*
 * Keeps one process-wide wrapper around a private SharedPreferences file named after the class,
 * with typed helpers for the try-again and new-apps flags. putString writes synchronously with
 * commit and logs a failed write. putBoolean and clearAll write in the background with apply.
 */
package com.ralsadex.ota.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UpdatePreferences {
    private static volatile UpdatePreferences instance;
    public static final String prefsName = UpdatePreferences.class.getSimpleName();
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Context context;
    private static Object lock = new Object();

    private UpdatePreferences(Context ctx) {
        context = ctx;
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking on the volatile field creates the instance only once. The application
     * context is stored, so the context passed in is not retained.
     */
    public static UpdatePreferences getInstance(Context ctx) {    // single instance factory method
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UpdatePreferences(ctx.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private SharedPreferences.Editor getEditor() {    // returns the held editor, or a new one from prefs
        if (editor != null) {
            return editor;
        }
        return prefs.edit();
    }

    public void putString(String key, String value) {
        boolean commitflag = getEditor().putString(key, value).commit();
        if (!commitflag) {
            Logger.debug(prefsName, " commitFlag = " + commitflag + ", name = " + key + ", value = " + value);
        }
    }

    public void putBoolean(String key, boolean value) {
        getEditor().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void setTryAgain(boolean tryAgain) {
        putBoolean("try_again", tryAgain);
    }

    public boolean getTryAgain() {
        return getBoolean("try_again", false);
    }

    public void setNewAppsAvailable(boolean newAppsAvailable) {
        putBoolean("new_apps_available", newAppsAvailable);
    }

    public boolean getNewAppsAvailable() {
        // New apps count as available until the flag is first written, while try_again defaults to
        // false.
        return getBoolean("new_apps_available", true);
    }

    public void clearAll() {
        getEditor().clear().apply();
    }
}
