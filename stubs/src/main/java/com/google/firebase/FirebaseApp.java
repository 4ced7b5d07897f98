/*
 * Stand-in for Firebase's FirebaseApp (firebase-common): the Firebase push service cannot be
 * reached here, so this class keeps the app's one push set-up and its options in this process.
 * Its options come from the push server or the app's resources, through
 * initializeApp(Context, FirebaseOptions). Called members only.
 */
package com.google.firebase;

import android.content.Context;

/**
 * Holds one process-wide app that is never deleted; initializeApp(Context) reads no resources
 * here, unlike Firebase, which builds default options from the app's resource values.
 */
public class FirebaseApp {

    private static FirebaseApp instance;

    private final FirebaseOptions options;

    private FirebaseApp(FirebaseOptions options) {
        this.options = options;
    }

    public FirebaseOptions getOptions() {
        return options;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("No push set-up yet: no options were given to FirebaseApp.");
        }
        return instance;
    }

    /** Sets nothing up without options; returns the set-up made so far, or null. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        return instance;
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        if (instance != null) {
            throw new IllegalStateException("The push set-up is made already.");
        }
        instance = new FirebaseApp(options);
        return instance;
    }
}
