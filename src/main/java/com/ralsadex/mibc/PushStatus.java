/*
 * Asks the system how important this process currently is and reports whether it counts as active.
 */
package com.ralsadex.mibc;

import android.app.ActivityManager;

/**
 * Whether the app is in active use, i.e. its process is in the foreground or visible.
 */
public class PushStatus {

    public static boolean isActive() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        // Lower importance values rank higher, so both foreground and visible processes pass this
        // test.
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }
}
