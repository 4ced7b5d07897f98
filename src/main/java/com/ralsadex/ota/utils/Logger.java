/*
 * Logging helpers that run every message through mask before handing it to android.util.Log. The
 * one-argument forms use the tag "Ota".
 */
package com.ralsadex.ota.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

/**
 * android.util.Log wrapper for the app. Every message has sensitiveText (the device id, set by
 * OtaApp) masked before it is logged. debugIfEnabled logs only on non-user builds or when the
 * "Ota" log tag is set to DEBUG.
 */
public final class Logger {
    private static final String DEFAULT_TAG = "Ota";
    /**
     * Computed once when the class loads, so a log tag set later has no effect until the process
     * restarts.
     */
    private static final boolean DEBUG_ENABLED = !"user".equals(Build.TYPE) || Log.isLoggable(DEFAULT_TAG, Log.DEBUG);

    public static String sensitiveText;

    private Logger() {
    }

    private static String mask(String msg) {
        // A null message becomes "null", and with no sensitiveText nothing is masked; that
        // includes the null that getSensitiveText returns when it finds no IMEI. Every occurrence
        // is replaced: "id=123 re=123" with sensitiveText "123" logs "id=*** re=***".
        if (msg == null || TextUtils.isEmpty(sensitiveText)) {
            return String.valueOf(msg);
        }
        return msg.replace(sensitiveText, "***");
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, mask(msg));
    }

    public static void debug(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, mask(msg));
    }

    public static void debugIfEnabled(String tag, String msg) {
        if (DEBUG_ENABLED) {
            debug(tag, msg);
        }
    }

    public static void info(String msg) {
        info(DEFAULT_TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, mask(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, mask(msg));
    }
}
