/*
 * Provides closeQuietly, which closes a Closeable or a Cursor and logs an IOException instead of
 * throwing it.
 */
package com.ralsadex.mibc.library.util;

import android.database.Cursor;

import java.io.Closeable;
import java.io.IOException;

/**
 * 简化IO操作中要使用到的工具方法
 * <p/>
 *
 */
public final class IoUtils {

    /**
     * 简化一下IO操作中关闭流的语句
     *
     * @param closeable Closeable可以是一个I/O流或Cursor对象，对I/O流而每次使用完要{@link
     *                  java.io.InputStream#close()} ，而对于Cursor也需要{@link Cursor#close()}
     * @see Closeable
     * @see Cursor
     */
    public static <T> void closeQuietly(T closeable) {
        try {
            // Null, and objects that are neither Closeable nor Cursor, are ignored. Exceptions
            // other than IOException still propagate to the caller.
            if (closeable == null) {
                return;
            }

            if (closeable instanceof Closeable) {
                ((Closeable) closeable).close();
            } else if (closeable instanceof Cursor) {
                ((Cursor) closeable).close();
            }
        } catch (IOException e) {
            Logger.logException(e);
        }
    }

}
