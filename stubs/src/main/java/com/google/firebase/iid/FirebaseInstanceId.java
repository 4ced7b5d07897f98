/*
 * Stand-in for Firebase's FirebaseInstanceId (firebase-iid): the Firebase push service that issues
 * registration tokens cannot be reached here, so this class generates the tokens itself and keeps
 * them (per sender id and scope) in the app's preferences. Called members only.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS = "com.google.android.gms.appid";

    private static FirebaseInstanceId instance;

    private final FirebaseApp app;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    /** Needs the default FirebaseApp, as Firebase does. */
    public static synchronized FirebaseInstanceId getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseInstanceId(app);
        }
        return instance;
    }

    /** The token for the default sender id of the app, or null when none is known yet. */
    public String getToken() {
        String senderId = app.getOptions().getGcmSenderId();
        if (TextUtils.isEmpty(senderId)) {
            return null;
        }
        return token(senderId, "FCM");
    }

    public String getToken(String senderId, String scope) throws IOException {
        if (TextUtils.isEmpty(senderId)) {
            throw new IOException("MISSING_INSTANCEID_SERVICE");
        }
        return token(senderId, scope);
    }

    private synchronized String token(String senderId, String scope) {
        SharedPreferences prefs = app.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = "token|" + senderId + "|" + scope;
        String token = prefs.getString(key, null);
        if (token == null) {
            token = instanceId(prefs) + ":" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, token).apply();
        }
        return token;
    }

    private String instanceId(SharedPreferences prefs) {
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }
}
