/*
 * Stand-in for Firebase's RemoteMessage (firebase-messaging): the Firebase push service cannot be
 * reached here. It reads a message from the extras that FirebaseMessagingService was started with:
 * each getter the extra named after it (from, to, messageId, messageType, collapseKey, sentTime,
 * ttl), and the data map every string extra. Called members only.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * getData returns every string extra, so from, to and messageId appear in it too, whereas
 * Firebase's map holds only the message's data payload.
 */
public final class RemoteMessage {

    private final Bundle bundle;

    RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public String getTo() {
        return bundle.getString("to");
    }

    public String getMessageId() {
        return bundle.getString("messageId");
    }

    public String getMessageType() {
        return bundle.getString("messageType");
    }

    public String getCollapseKey() {
        return bundle.getString("collapseKey");
    }

    public long getSentTime() {
        return bundle.getLong("sentTime");
    }

    public int getTtl() {
        return bundle.getInt("ttl");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            if (bundle.get(key) instanceof String) {
                data.put(key, bundle.getString(key));
            }
        }
        return data;
    }
}
