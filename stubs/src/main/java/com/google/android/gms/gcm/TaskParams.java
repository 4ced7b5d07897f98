/*
 * Stand-in for Google Play services' TaskParams (play-services-gcm, not served here): what
 * GcmTaskService hands to onRunTask, the extras it was started with. Nothing here schedules the
 * task under a tag, so it has none. Called members only.
 */
package com.google.android.gms.gcm;

import android.os.Bundle;

/**
 * getTag is always null, unlike Play services' scheduled tag.
 */
public class TaskParams {
    private final Bundle extras;

    TaskParams(Bundle extras) {
        this.extras = extras;
    }

    public String getTag() {
        return null;
    }

    public Bundle getExtras() {
        return extras;
    }
}
