/*
 * A preference screen of diagnostic values. On creation it loads test_fragment, registers for
 * shared-preference changes and fills its rows: the OtaUtils reference and version, the device id,
 * the stored location setting, whether location was already sent, and whether the .fotaApps
 * folders are usable. Tapping the play_service row checks Google Play services and shows the
 * result in a toast. A change to key_red_dot sets or clears the launcher unread count. The
 * listener registered in onCreate is removed in onDestroy, so changes are handled only while the
 * fragment exists.
 */
package com.ralsadex.ota.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.GoogleApiAvailability;
import com.ralsadex.ota.OtaApp;
import com.ralsadex.ota.R;
import com.ralsadex.ota.firmware.LauncherIconHelper;
import com.ralsadex.ota.library.storage.StorageUtils;
import com.ralsadex.ota.utils.Logger;
import com.ralsadex.ota.utils.OtaUtils;

import java.io.File;

public class TestFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    Preference locationPreference;
    Preference versionPreference;
    Preference refPreference;
    Preference sePreference;
    Preference imeiPreference;
    SharedPreferences sharedPreferences;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.test_fragment);
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Registered on the default preferences, so any key_red_dot change, whether made here or
        // elsewhere in the app, reaches onSharedPreferenceChanged while the fragment lives.
        this.sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        // Must run after sharedPreferences is assigned, because the location summary reads it
        // through isFirstTimeLocation.
        initPreferences();
    }

    private void initPreferences() {
        // Each key is expected in test_fragment; findPreference returns null for an absent key,
        // and the setSummary call that follows would then throw.
        this.refPreference = findPreference("key_test_ref");
        this.refPreference.setSummary(getRefInfo());
        this.versionPreference = findPreference("key_test_version");
        this.versionPreference.setSummary(getVersionName());
        this.imeiPreference = findPreference("key_test_imei");
        this.imeiPreference.setSummary(getImei(getActivity()));
        this.locationPreference = findPreference("key_test_locationinfo");
        Resources res = getActivity().getResources();
        this.locationPreference.setTitle(String.format(res.getString(R.string.test_locationinfo_title), new Object[]{getLocationInfo()}));
        // The stored flag is inverted, so a summary of true means the first-time flag was cleared;
        // with no stored value the flag defaults to true and the summary reads false.
        this.locationPreference.setSummary(String.format(res.getString(R.string.test_locationinfo_summary), new Object[]{String.valueOf(!isFirstTimeLocation())}));
        this.sePreference = findPreference("key_test_se");
        // The folder check, which may create folders, runs every time the screen is created.
        this.sePreference.setSummary(String.valueOf(checkFotaStorage()));
    }

    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Matched by key, and every click, matching or not, is still passed on to the superclass.
        if (preference.getKey().equals("play_service")) {
            Log.e("AdvancedModeFragment", "delete LogUploadService yet!!!!");
            checkGooglePlayService();
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    public static String getRefInfo() {
        return OtaUtils.getRef();
    }

    private String getVersionName() {
        // A null or empty version both fall back to the text "Missing".
        if (!TextUtils.isEmpty(OtaUtils.getVersion())) {
            return OtaUtils.getVersion();
        }
        return "Missing";
    }

    private String getImei(Context context) {
        // "phone" is the name behind Context.TELEPHONY_SERVICE.
        return ((TelephonyManager) context.getSystemService("phone")).getDeviceId();
    }

    private String getLocationInfo() {
        // Reads a system setting by name; an unset setting comes back null and is shown as the
        // literal "<null>".
        String locationinfo = Settings.System.getString(getActivity().getContentResolver(), "tcl_ota_locationinfo");
        if (locationinfo != null) {
            return locationinfo;
        }
        return "<null>";
    }

    private boolean isFirstTimeLocation() {
        // A missing key counts as the first time.
        return this.sharedPreferences.getBoolean("pref_first_time_send_location", true);
    }

    private boolean checkGooglePlayService() {
        Context context = getActivity().getApplicationContext();
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(context);
        // The toast appears for every status, success included.
        Toast.makeText(context, "Google play service is " + googleApiAvailability.getErrorString(status), Toast.LENGTH_SHORT).show();
        // Status 0 is the library's success code; the caller ignores the returned boolean.
        if (status == 0) {
            return true;
        }
        // A resolvable status shows the library's error dialog with request code 9000; any other
        // failure is only logged.
        if (googleApiAvailability.isUserResolvableError(status)) {
            googleApiAvailability.getErrorDialog(getActivity(), status, 9000).show();
            Log.e("ProjectTestFragment", "FCM Google play service is not update to date.");
        } else {
            Log.e("ProjectTestFragment", "FCM Google play service in this device is not supported.");
        }
        return false;
    }

    // Creates the .fotaApps folder where missing and checks that existing ones are readable and writable
    public static boolean checkFotaStorage() {
        // Returns false at the first folder that cannot be created or lacks read or write access.
        // A new folder or a usable existing one moves on to the next directory, and an empty
        // directory list yields true. For example, with two directories where the first is fine
        // and the second's mkdirs fails, the result is false.
        for (File appDir : StorageUtils.getExternalDataDirs()) {
            File file = new File(appDir.getPath(), ".fotaApps");
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    Logger.debug("ProjectTestFragment", "get path not mkdirs" + file.getPath());
                    return false;
                }
                continue;
            }
            if (file.canWrite() && file.canRead()) {
                continue;
            }
            Logger.debug("ProjectTestFragment", "get path not writable" + file.getPath());
            return false;
        }
        return true;
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only key_red_dot matters; every other key returns at once.
        if (!key.equals("key_red_dot")) {
            return;
        }
        // A true value passes 1 to the launcher unread update, and false or a missing value passes
        // 0.
        if (sharedPreferences.getBoolean(key, false)) {
            LauncherIconHelper.updateLauncherUnread(OtaApp.getInstance(), 1);
        } else {
            LauncherIconHelper.updateLauncherUnread(OtaApp.getInstance(), 0);
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        this.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }
}
