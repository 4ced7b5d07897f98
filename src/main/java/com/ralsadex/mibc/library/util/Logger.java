/*
 * A static logging front end that forwards every call to a LogPrinter delegate, which starts as an
 * AndroidLogger. The package-private delegate field can be reassigned from within the package.
 */
package com.ralsadex.mibc.library.util;

import android.util.Log;

/**
 * tiny wrapper of {@link android.util.Log}, but can be easily disabled by setting
 * TclPusher.DEBUG to false.
 *
 */
public final class Logger {

    private static final LogPrinter androidLogger = new AndroidLogger();
    static LogPrinter delegate = androidLogger;

    static String formatMessage(String fmt, Object... args) {
        // With no arguments, fmt is returned unformatted. This way a stack trace containing "%"
        // that is passed alone, as logException does, never goes through String.format.
        if (args == null || args.length == 0) {
            return fmt;
        }
        return String.format(fmt, args);
    }

    public static void verbose(String tag, String fmt, Object... args) {
        delegate.verbose(tag, fmt, args);
    }

    public static void info(String tag, String fmt, Object... args) {
        delegate.info(tag, fmt, args);
    }

    public static void warn(String tag, String fmt, Object... args) {
        delegate.warn(tag, fmt, args);
    }

    public static void error(String tag, String fmt, Object... args) {
        delegate.error(tag, fmt, args);
    }

    public static void logException(Throwable e) {
        if (delegate.isDebug()) {
            String trace = Log.getStackTraceString(e);
            delegate.error("PushException", trace);
        }
    }
}
