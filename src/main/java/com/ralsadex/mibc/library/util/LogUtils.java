/*
 * Static pass-throughs to Logger: every method forwards tag, format and arguments unchanged to a
 * Logger method.
 */
package com.ralsadex.mibc.library.util;

/**
 * Same logging as {@link Logger}, printed only while TclPusher.DEBUG is on; debug goes out at
 * info level.
 */
public final class LogUtils {

    public static void verbose(String tag, String fmt, Object... args) {
        Logger.verbose(tag, fmt, args);
    }

    public static void debug(String tag, String fmt, Object... args) {
        Logger.info(tag, fmt, args);
    }

    public static void info(String tag, String fmt, Object... args) {
        Logger.info(tag, fmt, args);
    }

    public static void error(String tag, String fmt, Object... args) {
        Logger.error(tag, fmt, args);
    }

    public static void exception(Throwable e) {
        // The same Logger.logException sink that LocationUtils calls directly.
        Logger.logException(e);
    }
}
