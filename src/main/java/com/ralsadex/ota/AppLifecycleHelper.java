/*
 * Process-wide singleton that counts started activities through lifecycle callbacks it registers
 * on the application. The count crossing from zero to one, or back to zero, is logged as a move to
 * foreground or background. init must run before any counting happens.
 */
package com.ralsadex.ota;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ralsadex.ota.utils.Logger;

/**
 * Tracks how many of the app's activities are started and logs when the app comes to the
 * foreground or goes to the background.
 */
public class AppLifecycleHelper implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "AppLifecycleHelper";
    private static AppLifecycleHelper instance;

    private Application application;
    private int startedActivities;

    public static synchronized AppLifecycleHelper getInstance() {
        if (instance == null) {
            instance = new AppLifecycleHelper();
        }
        return instance;
    }

    public void init(Application application) {
        // A second init call, even with another application, is ignored, so the callbacks are
        // registered only once.
        if (this.application != null) {
            return;
        }
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment compares the old count, so only the first started activity logs.
        if (startedActivities++ == 0) {
            Logger.debug(TAG, "app in foreground: " + activity.getClass().getSimpleName());
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going below zero if an activity that started before init
        // stops afterward.
        if (startedActivities > 0 && --startedActivities == 0) {
            Logger.debug(TAG, "app in background");
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
