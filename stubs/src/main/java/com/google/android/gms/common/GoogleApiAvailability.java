/*
 * Stand-in for Google Play services' GoogleApiAvailability (play-services-base): the Play services
 * that push and sign-in need cannot be reached here. This class does the local part of the check
 * (is the com.google.android.gms package installed and enabled); a disabled one the user can enable,
 * through a plain dialog that opens its settings. Called members only.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * Reports 0 for any enabled package with no version check, 1 if missing and 2 if disabled, where
 * Play services uses 3 for disabled; only 2 is user-resolvable here, while Play services also
 * counts 1.
 */
public class GoogleApiAvailability {

    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final int AVAILABLE = 0;
    private static final int MISSING = 1;
    private static final int DISABLED = 2;

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(GMS_PACKAGE, 0).enabled ? AVAILABLE : DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return MISSING;
        }
    }

    public String getErrorString(int errorCode) {
        return errorCode == AVAILABLE ? "available" : errorCode == MISSING ? "missing" : "disabled";
    }

    public boolean isUserResolvableError(int errorCode) {
        return errorCode == DISABLED;
    }

    /** A dialog whose OK opens the settings of Play services, where the user can enable them. */
    public Dialog getErrorDialog(final Activity activity, int errorCode, final int requestCode) {
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage(getErrorString(errorCode))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.startActivityForResult(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + GMS_PACKAGE)), requestCode))
                .create();
    }
}
