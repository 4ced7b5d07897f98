/*
 * Shows or hides the unread badge on the launcher icon of SystemUpdatesActivity. It writes the
 * flag into the Ota.UnreadNumber provider, then broadcasts the same value with the component name.
 */
package com.ralsadex.ota.firmware;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.utils.Logger;

public class LauncherIconHelper {
    private static final String TAG = LauncherIconHelper.class.getSimpleName();

    public static void updateLauncherUnread(Context context, int num) {
        // Any num other than 1 collapses to 0, so 3 becomes 0; the value is a show/hide flag
        // rather than a count.
        int unreadNum;
        if (1 == num) {
            unreadNum = 1;
        } else {
            unreadNum = 0;
        }
        try {
            //Update DB content
            ContentValues values = new ContentValues();
            values.put("unreadNum", Integer.valueOf(unreadNum));
            context.getContentResolver().update(Ota.UnreadNumber.CONTENT_URI, values, null, null);
            //Broadcast show/hide broadcast
            ComponentName componentName = new ComponentName(context.getPackageName(), "com.ralsadex.ota.SystemUpdatesActivity");
            Intent intent = new Intent("com.intent.unread");
            intent.putExtra("componentName", componentName);
            intent.putExtra("unreadNum", unreadNum);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            // A failure in the provider update skips the broadcast, and errors are only logged,
            // never rethrown.
            Logger.debug(TAG, "Exception of update launcher icon gone  " + e.toString());
        }
    }
}
