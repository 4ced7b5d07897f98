/*
 * Static helpers for the OTA app, grouped by topic: system properties and preferences, request
 * values, device identity, network type, settings and server-pushed values, package and APK files,
 * hashing, device state and formatting. Most settings come from the default SharedPreferences of
 * the application context, with resource defaults. The package path lives in FlagStore and the
 * consent flag in system settings. Many methods are aliases that return another method's result,
 * so a change to the base method changes all of them.
 */
package com.ralsadex.ota.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ralsadex.mibc.library.net.entity.DeviceUtils;
import com.ralsadex.mibc.library.util.IoUtils;
import com.ralsadex.ota.OtaApp;
import com.ralsadex.ota.R;
import com.ralsadex.ota.common.FlagStore;
import com.ralsadex.ota.firmware.UpdateConditions;
import com.ralsadex.ota.firmware.presentation.FirmwarePresenter;
import com.ralsadex.ota.library.SystemPropertiesUtils;
import com.ralsadex.ota.model.DownloadTask;
import com.ralsadex.ota.model.UpdatePackageInfo;
import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.service.LogReportService;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Device, network, storage and configuration helpers shared by the whole app.
 *
 * Request signing: the "vk" value is a plain SHA-1 (lower-case hex) of the request parameters
 * joined as k1=v1&k2=v2 in their order.
 */
public class OtaUtils {
    private static final String TAG = "OtaUtils";

    /** Network types returned by getNetworkType. */
    public static final int NETWORK_NONE = -1;
    public static final int NETWORK_OTHER_METERED = 0;
    public static final int NETWORK_OTHER = 1;
    public static final int NETWORK_MOBILE = 2;
    public static final int NETWORK_WIFI = 3;

    /** The type last seen by getNetworkType (NET) and by DownloadReceiver (networkType). */
    public static int NET = NETWORK_NONE;
    /**
     * getNetworkType writes only NET, so this field changes only when it is set from outside this
     * class.
     */
    public static int networkType = NETWORK_NONE;

    /** The firmware update server (check, download request, reports, check.php). */
    private static final String UPDATE_HOST = "update-master.example";
    /**
     * This key lives in FlagStore, not in the default preferences that the other keys here use.
     */
    private static final String KEY_PACKAGE_PATH = "path_saving_update_package";
    private static final String KEY_CHECK_INTERVAL = "pref_update_check_interval";
    private static final String KEY_TARGET_VERSION = "pref_target_version";
    /**
     * Bounds of the off-peak window, written by saveType7Value and saveType7ExtraValue; both read
     * back as 0 when unset.
     */
    private static final String KEY_OFF_PEAK_FROM = "spop_off_peak_from";
    private static final String KEY_OFF_PEAK_TO = "spop_off_peak_to";
    private static final String KEY_ROOT_UPDATE = "spop_root_update_allowed";
    private static final String KEY_MOBILE_LIMIT = "spop_mobile_limit_mb";
    private static final String KEY_ZERO_DAY = "spop_zero_day";
    private static final String KEY_HAWKEYE = "hawkeye_enable";
    /**
     * 86400 seconds; saveType2Spop uses it to turn days into seconds, so 3 days becomes 259200.
     */
    private static final int DAY_SECONDS = 24 * 60 * 60;
    /**
     * 20 MB, or 20971520 bytes. selectStoragePath keeps this much free, and isStorageLow uses it
     * as its threshold.
     */
    private static final long LOW_STORAGE_BYTES = 20L * 1024 * 1024;

    private OtaUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        // Always uses the application context's default file, so any Context passed in reads and
        // writes the same preferences.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    // ---- system properties and config -------------------------------------------------------

    /** The system property, def when unset. */
    public static String getSystemProperty(String key, String def) {
        String value = SystemPropertiesUtils.getProperty(key);
        // A property set to the empty string counts as unset.
        return TextUtils.isEmpty(value) ? def : value;
    }

    public static String getSystemProperty(String key) {
        return getSystemProperty(key, "");
    }

    private static boolean getBooleanProperty(String key, boolean def) {
        // Only "true", in any case, parses as true. A property of "1" or "yes" gives false even
        // when def is true, and an unset property gives def.
        return Boolean.parseBoolean(getSystemProperty(key, String.valueOf(def)));
    }

    public static String getStringPref(String def, String key) {
        // Takes the default first and the key second. It reads the application instance's
        // preferences, not those of a caller's context.
        return prefs(OtaApp.getInstance()).getString(key, def);
    }

    public static String getConfig(String def, String key) {
        return getStringPref(def, key);
    }

    /** The settings that decide how the check request is sent, for the log. */
    public static String getConfig() {
        // Used for log lines only; each part is read again on every call.
        return "host=" + getServerHost() + ", newCheckApi=" + useNewCheckApi()
                + ", legacyDownloadRequest=" + useLegacyDownloadRequest();
    }

    public static boolean useNewCheckApi() {
        // Defaults to on. Of the flags below, only isLocationShareDefault also defaults to on.
        return getBooleanProperty("ro.fota.new_check_api", true);
    }

    public static boolean useLegacyDownloadRequest() {
        return getBooleanProperty("ro.fota.legacy_download_request", false);
    }

    public static boolean isMnncRequired() {
        return getBooleanProperty("ro.fota.mnnc_required", false);
    }

    public static boolean isOperatorLockEnabled() {
        return getBooleanProperty("ro.fota.operator_lock", false);
    }

    public static boolean isOperatorLockBypassed() {
        return getBooleanProperty("persist.fota.operator_lock_bypass", false);
    }

    public static boolean isLocationShareDefault() {
        return getBooleanProperty("ro.fota.location_share_default", true);
    }

    public static int getUpdateMode(Context context) {
        // The context is not used; the value is the static OtaApp.updateMode.
        return OtaApp.updateMode;
    }

    // ---- hosts and request values -------------------------------------------------------------

    public static String getServerHost() {
        // getServerHost, getCheckHost and getReportHost all return the same constant.
        return UPDATE_HOST;
    }

    public static String getCheckHost() {
        return UPDATE_HOST;
    }

    public static String getReportHost() {
        return UPDATE_HOST;
    }

    public static String getUserAgent(Context context) {
        // The result has the shape package/versionName (Android release; model). getRequestHeader
        // and getRequestId return this same string.
        return context.getPackageName() + "/" + Utils.getVersionName(context, context.getPackageName())
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public static String getRequestHeader(Context context) {
        return getUserAgent(context);
    }

    public static String getRequestId(Context context) {
        return getUserAgent(context);
    }

    /** A fresh random value, used as request salt and as download task id. */
    public static String generateNonce() {
        // A UUID with its hyphens removed: 32 lower-case hex characters, new on every call.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getSalt() {
        // A new nonce on each call, so two calls give different salts.
        return generateNonce();
    }

    /** The secret appended before hashing: none is present in the code, so it is empty. */
    public static String getVkSalt() {
        return "";
    }

    /** SHA-1 (lower-case hex) of the whole query string. */
    public static String encodeQuery(String query) {
        // Always 40 hex characters (a 20-byte SHA-1), whatever the input length; the same string
        // always gives the same result.
        return sha1Hex(query.getBytes(StandardCharsets.UTF_8));
    }

    public static String buildVk(Map<String, String> params) {
        // buildVk, computeVk and computeVerifyKey all return Utils.encodeParams of the map with
        // UTF-8.
        return Utils.encodeParams(params, "UTF-8");
    }

    public static String computeVk(Map<String, String> params) {
        return buildVk(params);
    }

    public static String computeVerifyKey(Map<String, String> params) {
        return buildVk(params);
    }

    /** The parameters as one JSON object. */
    public static String buildParams(HashMap<String, String> params) {
        // Each entry becomes one string field of the JSON object.
        return new JSONObject(params).toString();
    }

    public static String getLanguage() {
        // Uses the Locale.toString form, such as "en_US", or "fr" when there is no country.
        return Locale.getDefault().toString();
    }

    public static String getRequestParam() {
        return getLanguage();
    }

    // ---- device identity ----------------------------------------------------------------------

    /** The IMEI, or def when it can't be read. */
    public static String getDeviceId(Context context, String def) {
        String imei = null;
        // A missing phone permission throws SecurityException, and a null TelephonyManager throws
        // NullPointerException; both are RuntimeExceptions, so either case falls back to def.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // API 26 and later use getImei; older releases use getDeviceId.
            imei = Build.VERSION.SDK_INT >= 26 ? tm.getImei() : tm.getDeviceId();
        } catch (RuntimeException e) {
            Logger.debug(TAG, "getDeviceId: " + e);
        }
        // An empty or null IMEI also falls back to def.
        return TextUtils.isEmpty(imei) ? def : imei;
    }

    /** The IMEI, else an id kept for this installation. */
    public static String getDeviceId(Context context) {
        // Java evaluates the argument first, so the fallback id is fetched or created before the
        // IMEI is read, even when an IMEI exists.
        return getDeviceId(context, DeviceUtils.getOrCreateUuid(context));
    }

    public static String getImei(Context context) {
        return getDeviceId(context);
    }

    public static String getDeviceKey(Context context, String def) {
        return getDeviceId(context, def);
    }

    /** The text masked in the log: the device id. */
    public static String getSensitiveText(Context context) {
        // def is null, so with no IMEI the result is null and Logger then masks nothing.
        return getDeviceId(context, null);
    }

    public static String getImsi(Context context) {
        try {
            String imsi = DeviceUtils.getImsi(context);
            // Null and any runtime failure both become the empty string.
            return imsi == null ? "" : imsi;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        String mac = DeviceUtils.getMacAddress(context);
        return mac == null ? "" : mac;
    }

    /** The commercial reference (ro.tct.curef), "model-device" when unset. */
    public static String getCurrentRef() {
        String curef = DeviceUtils.getReferenceCode();
        // With no reference code, Build.MODEL and Build.DEVICE are joined by "-". getCu, getCuref,
        // getCarrier, getRef and getDeviceInfo all return this value.
        return TextUtils.isEmpty(curef) ? Build.MODEL + "-" + Build.DEVICE : curef;
    }

    public static String getCu() {
        return getCurrentRef();
    }

    public static String getCuref() {
        return getCurrentRef();
    }

    public static String getCarrier() {
        return getCurrentRef();
    }

    public static String getRef() {
        return getCurrentRef();
    }

    public static String getDeviceInfo() {
        return getCurrentRef();
    }

    /** The installed firmware version (ro.def.ota.ver / ro.tct.sys.ver), else Build.DISPLAY. */
    public static String getDeviceVersion() {
        String version = DeviceUtils.getOtaVersion();
        // An empty version falls back to Build.DISPLAY. getFirmwareVersionCode,
        // getFirmwareVersion, getVersion, getSystemVersion and getCurrentVersion return the same
        // value.
        return TextUtils.isEmpty(version) ? Build.DISPLAY : version;
    }

    public static String getFirmwareVersionCode() {
        return getDeviceVersion();
    }

    public static String getFirmwareVersion() {
        return getDeviceVersion();
    }

    public static String getVersion() {
        return getDeviceVersion();
    }

    public static String getSystemVersion(Context context) {
        return getDeviceVersion();
    }

    public static String getCurrentVersion(Context context) {
        return getDeviceVersion();
    }

    public static void saveTargetVersion(Context context, String version) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // getFirmwareName sees the new value immediately.
        prefs(context).edit().putString(KEY_TARGET_VERSION, version).apply();
    }

    /** The version being installed, else the installed one. */
    public static String getFirmwareName(Context context) {
        // The default argument is evaluated first, so the installed version is computed even when
        // a target version is stored.
        return prefs(context).getString(KEY_TARGET_VERSION, getSystemVersion(context));
    }

    public static String getVersionCode(Context context) {
        try {
            // The app's own versionCode as a decimal string; "0" when the package manager cannot
            // find this package.
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    /** SIM operator MCC+MNC. */
    public static String getMnnc(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns null when there is no telephony service.
        return tm == null ? null : tm.getSimOperator();
    }

    public static boolean isOperatorMatched(Context context) {
        String operator = getSystemProperty("ro.fota.operator", "");
        // Without ro.fota.operator, any SIM matches. Otherwise the SIM's MCC+MNC must equal that
        // property exactly, and a null SIM operator fails the check.
        return TextUtils.isEmpty(operator) || operator.equals(getMnnc(context));
    }

    /** The downloaded package is for this device's commercial reference. */
    public static boolean isSystemCodeMatched(Context context) {
        DownloadTask task = FirmwarePresenter.getInstance().getDownloadTask();
        UpdatePackageInfo info = task == null ? null : task.getUpdateInfo();
        // A missing task, missing update info or empty mCuref all count as a match; only a
        // non-empty mCuref that differs returns false.
        return info == null || TextUtils.isEmpty(info.mCuref) || info.mCuref.equals(getCurrentRef());
    }

    public static boolean isRooted() {
        // Returns true as soon as an su file exists in any of these four directories; isRoot and
        // isRtdEnabled return the same.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/vendor/bin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRoot() {
        return isRooted();
    }

    public static boolean isRtdEnabled() {
        return isRooted();
    }

    /** Rooted, and the server has not allowed updates on rooted devices. */
    public static boolean isDeviceRooted() {
        Context context = OtaApp.getInstance();
        // A rooted device with the server value under KEY_ROOT_UPDATE set to true gives false. A
        // rooted device with no stored value uses the resource default. A device that is not
        // rooted always gives false.
        return isRooted() && !prefs(context).getBoolean(KEY_ROOT_UPDATE,
                context.getResources().getBoolean(R.bool.def_jrdfota_root_upgrade));
    }

    public static boolean isSystemApp(ApplicationInfo info) {
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    // ---- network ------------------------------------------------------------------------------

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected counts as none.
        return info != null && info.isConnected() ? info : null;
    }

    /** NETWORK_NONE, NETWORK_WIFI (3), NETWORK_MOBILE (2), else 0 (metered) or 1. */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        int type;
        if (info == null) {
            type = NETWORK_NONE;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            type = NETWORK_WIFI;
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            type = NETWORK_MOBILE;
        } else {
            // For a network that is neither Wi-Fi nor mobile, the connectivity service decides
            // between metered (0) and unmetered (1).
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            type = cm.isActiveNetworkMetered() ? NETWORK_OTHER_METERED : NETWORK_OTHER;
        }
        // Every call updates NET, including calls made through isWifiConnected and
        // isMobileConnected.
        NET = type;
        return type;
    }

    public static boolean isNetworkConnected(Context context) {
        // isNetworkReady and isNetworkUnavailable are built on this check, and any connected type
        // counts.
        return activeNetwork(context) != null;
    }

    public static boolean isNetworkReady(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isNetworkUnavailable(Context context) {
        return !isNetworkConnected(context);
    }

    public static boolean isWifiConnected(Context context) {
        // Each call queries the connectivity service again; no cached value is used.
        return getNetworkType(context) == NETWORK_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        return getNetworkType(context) == NETWORK_MOBILE;
    }

    public static boolean isMobileDataConnected(Context context) {
        return isMobileConnected(context);
    }

    /** The firmware download runs on Wi-Fi ("chnl" 2) only. */
    public static boolean isChannelEnabled(Context context) {
        return isWifiConnected(context);
    }

    /** The user chose to allow downloads on mobile data ("networkwarn" 2). */
    public static boolean isMobileDownloadAllowed(Context context) {
        // An unset value reads as 1, so mobile downloads are refused until the value 2 is stored.
        return prefs(context).getInt("networkwarn", 1) == 2;
    }

    /** Largest package in bytes downloaded on mobile data, 0 for no limit. */
    public static int getMobileDataDownloadLimit(Context context) {
        long mb = prefs(context).getInt(KEY_MOBILE_LIMIT,
                context.getResources().getInteger(R.integer.def_jrdfota_threshold_download_size_need_wifi));
        // Converts megabytes to bytes, capped at Integer.MAX_VALUE: 100 MB gives 104857600, while
        // 2048 MB would be 2147483648 and is cut to 2147483647.
        return (int) Math.min(mb * 1024 * 1024, Integer.MAX_VALUE);
    }

    // ---- settings -----------------------------------------------------------------------------

    public static int getDefaultCheckInterval() {
        // The resource must hold a whole number as text, or parseInt throws NumberFormatException.
        return Integer.parseInt(OtaApp.getInstance().getString(R.string.def_jrdfota_auto_check_interval));
    }

    /** Auto check interval in seconds; 0 means off. */
    public static int getCheckInterval(Context context) {
        // The resource default applies until setCheckInterval or saveType2Spop stores a value.
        // getAutoCheckInterval and getCheckFrequency read the same key.
        return prefs(context).getInt(KEY_CHECK_INTERVAL, getDefaultCheckInterval());
    }

    public static void setCheckInterval(Context context, int seconds) {
        prefs(context).edit().putInt(KEY_CHECK_INTERVAL, seconds).apply();
    }

    public static int getAutoCheckInterval(Context context) {
        return getCheckInterval(context);
    }

    public static void setAutoCheckInterval(Context context, int seconds) {
        setCheckInterval(context, seconds);
    }

    public static int getCheckFrequency(Context context) {
        return getCheckInterval(context);
    }

    /** The user's switch, else the server's setting, else the resource default. */
    public static boolean isAutoDownloadOnWifi(Context context) {
        SharedPreferences sp = prefs(context);
        // Falls back in three steps: the user key auto_download_on_wifi, then the server value
        // under StreamUtils.PREF_AUTO_DOWNLOAD, then the resource. With no user choice and a
        // server value of false, the result is false even if the resource says true.
        return sp.getBoolean("auto_download_on_wifi", sp.getBoolean(StreamUtils.PREF_AUTO_DOWNLOAD,
                context.getResources().getBoolean(R.bool.def_jrdfota_is_auto_download_on_wifi)));
    }

    public static void setAutoDownloadOnWifi(boolean enabled) {
        // Once the user key is written, later server values under PREF_AUTO_DOWNLOAD no longer
        // affect isAutoDownloadOnWifi.
        prefs(OtaApp.getInstance()).edit().putBoolean("auto_download_on_wifi", enabled).apply();
    }

    public static boolean isAutoDownloadEnabled(Context context) {
        return isAutoDownloadOnWifi(context);
    }

    public static boolean shouldAutoInstall(Context context) {
        return prefs(context).getBoolean(StreamUtils.PREF_AUTO_INSTALL,
                context.getResources().getBoolean(R.bool.def_jrdfota_is_auto_install));
    }

    /** App auto update ("auto_update_apps"): 0 off, 1 on Wi-Fi only, 2 on any network. */
    public static int getAutoUpdateMode(Context context) {
        // The mode is stored as a string; a value that is not a number, such as "wifi", reads as
        // 0.
        String mode = prefs(context).getString("auto_update_apps",
                context.getString(R.string.def_jrdfota_auto_update_type));
        try {
            return Integer.parseInt(mode);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The same setting as AppDownloadManager.canDownload reads it: 0 off, 1 any network, 2 Wi-Fi. */
    public static int getAutoDownloadMode(Context context) {
        int mode = getAutoUpdateMode(context);
        // Swaps 1 and 2 and keeps any other value: 1 (Wi-Fi only) becomes 2, 2 (any network)
        // becomes 1, and 0 stays 0.
        return mode == 1 ? 2 : mode == 2 ? 1 : mode;
    }

    public static boolean isOffPeakUpdateEnabled(Context context) {
        // Off by default; the window bounds from the type-7 values are read separately.
        return prefs(context).getBoolean(StreamUtils.PREF_OFF_PEAK_ENABLED, false);
    }

    public static int getOffPeakTimeFrom(Context context) {
        return prefs(context).getInt(KEY_OFF_PEAK_FROM, 0);
    }

    public static int getOffPeakTimeTo(Context context) {
        return prefs(context).getInt(KEY_OFF_PEAK_TO, 0);
    }

    /** Zero-day update: the update may run in the setup wizard. */
    public static boolean isSetupWizardUpdateEnabled(Context context) {
        return prefs(context).getBoolean(KEY_ZERO_DAY, false);
    }

    /** No paused notification while the app is in the foreground. */
    public static boolean shouldSkipPausedNotification(Context context) {
        // A process counts only if its name equals the package name and it runs at foreground
        // importance.
        return isAppForeground(context.getApplicationInfo().uid, context.getPackageName(), context);
    }

    /** Clickable summaries only once the device is set up (no browser from the setup wizard). */
    public static boolean shouldShowSummary(Context context) {
        // Reads 0 when the setting is absent, so an unknown state counts as not provisioned.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0) != 0;
    }

    public static boolean getSharedBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    // ---- server pushed settings (SPOP, see StreamUtils) ----------------------------------------

    public static void saveType2Spop(Context context, int days) {
        // Zero or negative days leave the interval unchanged; 7 days stores 604800 seconds.
        if (days > 0) {
            setCheckInterval(context, days * DAY_SECONDS);
        }
    }

    public static void saveType7Value(int fromHour) {
        prefs(OtaApp.getInstance()).edit().putInt(KEY_OFF_PEAK_FROM, fromHour).apply();
    }

    public static void saveType7ExtraValue(int toHour) {
        prefs(OtaApp.getInstance()).edit().putInt(KEY_OFF_PEAK_TO, toHour).apply();
    }

    public static void saveType9Spop(Context context, boolean rootUpdateAllowed) {
        // Read back by isDeviceRooted, where it overrides the resource default.
        prefs(context).edit().putBoolean(KEY_ROOT_UPDATE, rootUpdateAllowed).apply();
    }

    public static void saveType12Spop(int limitMb) {
        // Read back by getMobileDataDownloadLimit, which converts the value to bytes.
        prefs(OtaApp.getInstance()).edit().putInt(KEY_MOBILE_LIMIT, limitMb).apply();
    }

    public static void saveZeroDaySpop(Context context, boolean enabled) {
        // Read back by isSetupWizardUpdateEnabled.
        prefs(context).edit().putBoolean(KEY_ZERO_DAY, enabled).apply();
    }

    // ---- consent (hawkeye) and policy file ----------------------------------------------------

    public static void setHawkeyeEnabled(Context context, boolean enabled) {
        // Stored in system settings as 1 or 0; isHawkeyeEnabled treats a missing value as 0.
        Settings.System.putInt(context.getContentResolver(), KEY_HAWKEYE, enabled ? 1 : 0);
    }

    public static boolean isHawkeyeEnabled(Context context) {
        return Settings.System.getInt(context.getContentResolver(), KEY_HAWKEYE, 0) == 1;
    }

    /** The consent value stored for the device's diagnostics, or null. */
    public static String getDiagnosticExistInfo(Context context) {
        // Reads the same key as text: null until a value has been written, which is what
        // hasDiagnosticExist tests.
        return Settings.System.getString(context.getContentResolver(), KEY_HAWKEYE);
    }

    public static boolean hasDiagnosticExist(Context context) {
        return getDiagnosticExistInfo(context) != null;
    }

    /** key=value file holding the consent choices. */
    public static File getPolicyFile() {
        return new File(OtaApp.getInstance().getFilesDir(), "policy.properties");
    }

    private static Properties loadPolicy(File file) {
        Properties properties = new Properties();
        // A missing file gives empty properties. A read error is logged, and whatever was loaded
        // before the error is returned.
        if (file.exists()) {
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                properties.load(in);
            } catch (IOException e) {
                Logger.warn(TAG, "loadPolicy " + e);
            } finally {
                closeQuietly(in);
            }
        }
        return properties;
    }

    public static boolean readPolicyFlag(File file, String key) {
        // A missing key makes getProperty return null, and parseBoolean(null) is false.
        return Boolean.parseBoolean(loadPolicy(file).getProperty(key));
    }

    public static void saveBooleanSetting(boolean value, String key) {
        File file = getPolicyFile();
        // Reads the file, changes one key and writes the whole set back, so the other keys are
        // kept.
        Properties properties = loadPolicy(file);
        properties.setProperty(key, String.valueOf(value));
        OutputStream out = null;
        try {
            // Opening the stream empties the file before store writes the full set.
            out = new FileOutputStream(file);
            properties.store(out, null);
        } catch (IOException e) {
            Logger.warn(TAG, "saveBooleanSetting " + e);
        } finally {
            closeQuietly(out);
        }
    }

    // ---- firmware package files ---------------------------------------------------------------

    /** The firmware package file: the stored path, else update.zip in the app's files dir. */
    public static File getUpdateFile() {
        String path = FlagStore.store.getString(KEY_PACKAGE_PATH, "");
        // getUpdatePackageFile and getDataDirectory both derive from this method, so
        // setUpdatePackagePath moves all three.
        return TextUtils.isEmpty(path) ? new File(OtaApp.getInstance().getFilesDir(), "update.zip") : new File(path);
    }

    public static File getUpdatePackageFile() {
        return getUpdateFile();
    }

    public static void setUpdatePackagePath(String path) {
        FlagStore.store.putString(KEY_PACKAGE_PATH, path);
    }

    public static File getDataDirectory() {
        // Gives the folder that holds the package file; a relative stored path is resolved against
        // the working directory.
        return getUpdateFile().getAbsoluteFile().getParentFile();
    }

    /**
     * A package path with room for requiredBytes (plus 20 MB): the app's files dir first, then its
     * external files dirs. Otherwise "no_available_storage", "storage_not_available" or
     * "storage_space_not_enough".
     */
    public static String selectStoragePath(Context context, long requiredBytes) {
        boolean mounted = false;
        boolean found = false;
        File[] external = context.getExternalFilesDirs(null);
        // The internal files dir goes first, so external storage is used only when the internal
        // one lacks room. getExternalFilesDirs can hold null entries for storage volumes that are
        // unavailable.
        File[] dirs = new File[external.length + 1];
        dirs[0] = context.getFilesDir();
        System.arraycopy(external, 0, dirs, 1, external.length);
        for (File dir : dirs) {
            if (dir == null) {
                continue;
            }
            found = true;
            // A dir that cannot be created is skipped and does not count as mounted.
            if (!dir.exists() && !dir.mkdirs()) {
                continue;
            }
            mounted = true;
            // Needs strictly more than the required size plus 20 MB: with 480 MB required, 500 MB
            // usable is not enough and the next dir is tried.
            if (dir.getUsableSpace() > requiredBytes + LOW_STORAGE_BYTES) {
                return new File(dir, "update.zip").getPath();
            }
        }
        // found false means every entry was null; mounted false means none could be created;
        // otherwise none had room. selectSavingPath and getPackageSavePath return the same result.
        return !found ? "no_available_storage" : !mounted ? "storage_not_available" : "storage_space_not_enough";
    }

    public static String selectSavingPath(Context context, long requiredBytes) {
        return selectStoragePath(context, requiredBytes);
    }

    public static String getPackageSavePath(Context context, long requiredBytes) {
        return selectStoragePath(context, requiredBytes);
    }

    /** The result recovery writes after an install, or null when there is none. */
    public static File getUpgradeResultFile() {
        // The path is relative to the download cache directory; the result is null when recovery
        // has left no file.
        File file = new File(Environment.getDownloadCacheDirectory(), "recovery/last_install");
        return file.exists() ? file : null;
    }

    public static File getDownloadedPackage() {
        // Returns the same recovery result file as getUpgradeResultFile.
        return getUpgradeResultFile();
    }

    /** Deletes the package and forgets its path, so the next download starts clean. */
    public static void resetDownloadState() {
        // The delete result is ignored. Removing the key makes getUpdateFile fall back to the
        // default path.
        getUpdateFile().delete();
        FlagStore.store.remove(KEY_PACKAGE_PATH);
    }

    public static void cleanUpdateFolder() {
        resetDownloadState();
    }

    public static void clearUpdateData() {
        resetDownloadState();
        // Removing the target version makes getFirmwareName report the installed version again.
        prefs(OtaApp.getInstance()).edit().remove(KEY_TARGET_VERSION).apply();
    }

    public static void resetFirmwareState() {
        FirmwarePresenter.getInstance().clear(0);
    }

    /** Removes the app rows and the downloaded APKs. */
    public static void resetAppState() {
        Context context = OtaApp.getInstance();
        // Passes no selection, which asks the provider to delete every app row.
        context.getContentResolver().delete(Ota.App.CONTENT_URI, null, null);
        File[] apks = getAppDownloadDir(context).listFiles();
        // listFiles returns null when the folder cannot be listed.
        if (apks != null) {
            for (File apk : apks) {
                apk.delete();
            }
        }
    }

    /** After boot the periodic jobs are checked and registered again if they were lost. */
    public static void onBootCompleted(Context context) {
        // The context argument is not used.
        OtaApp.getInstance().checkJobScheduler();
    }

    // ---- app files ----------------------------------------------------------------------------

    /** .fotaApps under the app's external files dir, else under its files dir. */
    private static File getAppDownloadDir(Context context) {
        File base = context.getExternalFilesDir(null);
        File dir = new File(base == null ? context.getFilesDir() : base, ".fotaApps");
        // The mkdirs result is ignored; getDownloadFile and hasStorage check isDirectory
        // afterwards.
        dir.mkdirs();
        return dir;
    }

    public static File getApkFile(Context context, String packageName) {
        return new File(getAppDownloadDir(context), packageName + ".apk");
    }

    /** Where an APK is downloaded to, or null when no storage can hold it. */
    public static File getDownloadFile(Context context, String packageName) {
        File file = getApkFile(context, packageName);
        return file.getParentFile().isDirectory() ? file : null;
    }

    public static String joinPath(String dir, String name) {
        return new File(dir, name).getPath();
    }

    public static String getAppIconPath(Context context) {
        // Icons go in the cache dir, where the system may delete files when space runs low.
        return new File(context.getCacheDir(), "icons").getPath();
    }

    public static String toFileName(String url) {
        // A URL maps to a 40-character hex name, always the same for the same URL.
        return encodeQuery(url);
    }

    public static boolean isStorageLow(Context context) {
        // Measured on the volume of the app download folder; less than 20 MB usable counts as low.
        return getAppDownloadDir(context).getUsableSpace() < LOW_STORAGE_BYTES;
    }

    public static boolean hasStorage(Context context) {
        // Requires the folder to exist and at least 20 MB to be usable.
        return getAppDownloadDir(context).isDirectory() && !isStorageLow(context);
    }

    public static String getFileSha1(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // Reads the file in 8 KB blocks, so a large package is never held in memory at once.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return toHex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            Logger.warn(TAG, "getFileSha1 " + e);
            // An empty string marks a read or digest failure.
            return "";
        } finally {
            closeQuietly(in);
        }
    }

    private static String sha1Hex(byte[] data) {
        try {
            return toHex(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Formatter prints a negative byte as unsigned: -1 gives "ff" and 10 gives "0a".
            sb.append(String.format(Locale.US, "%02x", b));
        }
        return sb.toString();
    }

    // ---- device state -------------------------------------------------------------------------

    public static boolean isBatteryLow(Context context) {
        // Any non-zero result from checkBatteryLow counts as low.
        return UpdateConditions.checkBatteryLow(context) != 0;
    }

    public static boolean isAppForeground(int uid, String packageName, Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The list may be null, which counts as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.uid == uid && packageName.equals(process.processName)
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isServiceRunning(String className, Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by class name only, across all the running services this call returns.
        for (ActivityManager.RunningServiceInfo service : am.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /** Uploads the queued reports (the failed app downloads among them); false with no network. */
    public static boolean sendErrorReport(Activity activity) {
        // Returns true once the service start is requested, not when the reports have been
        // uploaded.
        if (activity == null || !isNetworkConnected(activity)) {
            return false;
        }
        activity.startService(new Intent(activity, LogReportService.class));
        return true;
    }

    // ---- formatting and closing ---------------------------------------------------------------

    public static String formatSize(long bytes) {
        Context context = OtaApp.getInstance();
        // Uses binary units: 1536 bytes gives "1.50" with the K unit and 1073741824 gives "1.00"
        // with G. The decimal separator follows the default locale.
        if (bytes >= 1024L * 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.2f %s", bytes / (1024f * 1024 * 1024), context.getString(R.string.unit_G));
        }
        if (bytes >= 1024L * 1024) {
            return String.format(Locale.getDefault(), "%.2f %s", bytes / (1024f * 1024), context.getString(R.string.unit_M));
        }
        return String.format(Locale.getDefault(), "%.2f %s", bytes / 1024f, context.getString(R.string.unit_K));
    }

    public static int getDownloadPercent(long current, long total) {
        // Integer percent, rounded down: 999 of 1000 gives 99. A total of 0 or less gives 0
        // instead of dividing by zero.
        return total <= 0 ? 0 : (int) (current * 100 / total);
    }

    public static void closeQuietly(Closeable closeable) {
        // closeQuietly and closeCursor both go through IoUtils.closeQuietly.
        IoUtils.closeQuietly(closeable);
    }

    public static void closeCursor(Cursor cursor) {
        IoUtils.closeQuietly(cursor);
    }
}
