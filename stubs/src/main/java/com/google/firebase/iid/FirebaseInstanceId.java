/*
 * Stand-in for Firebase's FirebaseInstanceId (firebase-iid): the Firebase push service that issues
 * registration tokens cannot be reached here, so this class makes a random token per sender id and
 * scope and keeps it for the life of the process. Called members only.
 */
package com.google.firebase.iid;

import android.text.TextUtils;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Hands out one random token per sender id and scope, stable within the process but new after a
 * restart, unlike Firebase's stored tokens.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final Map<String, String> tokens = new HashMap<>();

    /** Needs the push set-up (FirebaseApp) made first. */
    public static FirebaseInstanceId getInstance() {
        FirebaseApp.getInstance();
        return INSTANCE;
    }

    /** The token for the push set-up's sender id and scope "FCM", or null without a sender id. */
    public String getToken() {
        String senderId = FirebaseApp.getInstance().getOptions().getGcmSenderId();
        return TextUtils.isEmpty(senderId) ? null : token(senderId, "FCM");
    }

    public String getToken(String senderId, String scope) throws IOException {
        if (TextUtils.isEmpty(senderId)) {
            throw new IOException("No sender id to make a token for.");
        }
        return token(senderId, scope);
    }

    private synchronized String token(String senderId, String scope) {
        return tokens.computeIfAbsent(senderId + " " + scope, key -> UUID.randomUUID().toString());
    }
}
