/*
 * Rebuilds a FirebaseOptions object from values kept in the push library's private preferences
 * file, using the application id as the sign that anything was stored at all.
 */
package com.ralsadex.mibc.library.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.firebase.FirebaseOptions;
import com.ralsadex.mibc.library.TclPusher;

/**
 * Reads back the Firebase options that FirebaseOptionsSync saved from the push server.
 */
public class InitService {

    /**
     * @return the saved options, or null when none were saved yet
     */
    public static FirebaseOptions loadOptions(Context context) {
        SharedPreferences spf = context.getSharedPreferences(TclPusher.SPF_FILE_NAME, Context.MODE_PRIVATE);
        String applicationId = spf.getString("options_ApplicationId", null);
        // A missing or empty application id yields null, even when other keys are present.
        if (TextUtils.isEmpty(applicationId)) {
            return null;
        }
        // The remaining keys go to the builder as read, null for any that were never stored.
        return new FirebaseOptions.Builder()
                .setApplicationId(applicationId)
                .setApiKey(spf.getString("options_ApiKey", null))
                .setDatabaseUrl(spf.getString("options_DatabaseUrl", null))
                .setGcmSenderId(spf.getString("options_GcmSenderId", null))
                .setStorageBucket(spf.getString("options_StorageBucket", null))
                .build();
    }
}
