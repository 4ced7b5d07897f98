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
        int unreadNum;
        if (1 == num) {
            unreadNum = 1;
        } else {
            unreadNum = 0;
        }
        try {
            //Update DB content
            ContentValues localContentValues = new ContentValues();
            localContentValues.put("unreadNum", Integer.valueOf(unreadNum));
            context.getContentResolver().update(Ota.UnreadNumber.CONTENT_URI, localContentValues, null, null);
            //Broadcast show/hide broadcast
            ComponentName localComponentName1 = new ComponentName(context.getPackageName(), "com.ralsadex.ota.SystemUpdatesActivity");
            Intent localIntentC = new Intent("com.intent.unread");
            localIntentC.putExtra("componentName", localComponentName1);
            localIntentC.putExtra("unreadNum", unreadNum);
            context.sendBroadcast(localIntentC);
        } catch (Exception e) {
            Logger.debug(TAG, "Exception of update launcher icon gone  " + e.toString());
        }
    }
}
