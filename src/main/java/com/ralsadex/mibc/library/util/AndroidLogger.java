/*
 * Prints log lines to the Android log at the matching priority, but only while the DEBUG flag read
 * by isDebug is true. Each method checks the flag before calling Logger.formatMessage, so with the
 * flag off no message string is built.
 */
package com.ralsadex.mibc.library.util;

import android.util.Log;

import com.ralsadex.mibc.library.TclPusher;

/**
 * 将日志输出到Android日志，仅在调试模式下输出
 */
class AndroidLogger implements LogPrinter {

    @Override
    public boolean isDebug() {
        return TclPusher.DEBUG;
    }

    @Override
    public void verbose(String tag, String fmt, Object... args) {
        if (isDebug()) {
            Log.v(tag, Logger.formatMessage(fmt, args));
        }
    }

    @Override
    public void info(String tag, String fmt, Object... args) {
        if (isDebug()) {
            Log.i(tag, Logger.formatMessage(fmt, args));
        }
    }

    @Override
    public void warn(String tag, String fmt, Object... args) {
        if (isDebug()) {
            Log.w(tag, Logger.formatMessage(fmt, args));
        }
    }

    @Override
    public void error(String tag, String fmt, Object... args) {
        if (isDebug()) {
            Log.e(tag, Logger.formatMessage(fmt, args));
        }
    }

}
