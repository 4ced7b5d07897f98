/*
 * Stand-in for Firebase's FirebaseMessaging (firebase-messaging): the Firebase push service that
 * keeps topic subscriptions cannot be reached here, so the subscribed topics are kept in this
 * process. Called members only.
 */
package com.google.firebase.messaging;

import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps topics in memory and accepts any name, where Firebase rejects names outside its allowed
 * characters.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized void subscribeToTopic(String topic) {
        topics.add(topic);
        Log.i("FirebaseMessaging", "subscribed to topic " + topic + ", topics: " + topics);
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        Log.i("FirebaseMessaging", "unsubscribed from topic " + topic + ", topics: " + topics);
    }
}
