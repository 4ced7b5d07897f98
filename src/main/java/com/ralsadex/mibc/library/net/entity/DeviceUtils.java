/*
 * Static helpers read device, SIM, network and app identity values for the request entities in
 * this package, and also hold the JSON put helpers their toJson methods share. Readers that touch
 * telephony or Wi-Fi check the runtime permission first and return null when it is missing.
 * Reflective readers catch every exception and fall back to null or an empty string. System
 * properties go through one reflective lookup that gives an empty string on failure, and
 * getReferenceCode, getOtaVersion and isKnownModel build on it. The put helpers decide which blank
 * or negative values are dropped, logged or replaced with "0" in the outgoing JSON.
 */
package com.ralsadex.mibc.library.net.entity;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.ralsadex.mibc.library.telephony.MultiSimChecker;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtils {

    /**
     * Signatures that isKnownModel compares the running device against; the static block fills the
     * list once and nothing else in this class adds to it.
     */
    private static List<DeviceSignature> knownDevices = new ArrayList<>();

    static {
        // All five entries share the same model and device and differ only in reference code, so a
        // device matches when its reference code contains any one of them.
        knownDevices.add(new DeviceSignature("Orange-Rise52", "5044P-2GRGBE3", "BUZZ6T4G"));
        knownDevices.add(new DeviceSignature("Orange-Rise52", "5044P-2GRGFR3", "BUZZ6T4G"));
        knownDevices.add(new DeviceSignature("Orange-Rise52", "5044P-2GRGPL3", "BUZZ6T4G"));
        knownDevices.add(new DeviceSignature("Orange-Rise52", "5044P-2GRGRO3", "BUZZ6T4G"));
        knownDevices.add(new DeviceSignature("Orange-Rise52", "5044P-2GRGES3", "BUZZ6T4G"));
    }

    /**
     * Calls android.os.SystemProperties.get(String) by reflection. Any failure, including a
     * missing class or a null result whose toString throws, ends in the catch and gives an empty
     * string, so callers never receive null.
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class);
            Object result = method.invoke(null, key);
            return result.toString();
        } catch (Exception e) {

        }


        return "";
    }

    public static String getReferenceCode() {
        // Trimmed so surrounding whitespace in the property does not break the substring match in
        // isKnownModel or reach the reported cu field.
        return getSystemProperty("ro.tct.curef").trim();
    }

    public static String getOtaVersion() {
        String defOtaVer = getSystemProperty("ro.def.ota.ver");
        String tctSysVer = getSystemProperty("ro.tct.sys.ver");
        String cVer = "";

        try {
            // Reorders the system version as characters 1-3, then character 6, then characters
            // 4-7: "abcdefgh" becomes "bcd" + "g" + "efgh" = "bcdgefgh". Any value shorter than 8
            // characters, including the empty string from a failed lookup, throws here and leaves
            // cVer empty.
            cVer = tctSysVer.substring(1, 4) + tctSysVer.substring(6, 7) + tctSysVer.substring(4, 8);
        } catch (IndexOutOfBoundsException e) {

        }
        // The ro.def.ota.ver property wins whenever it is non-empty; the rebuilt value is only the
        // fallback.
        if (TextUtils.isEmpty(defOtaVer)) {
            return cVer;
        }

        return defOtaVer;
    }

    public static String getImei(Context context) {
        String result = null;

        // Without READ_PHONE_STATE the method returns null before touching TelephonyManager.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED)
            return result;

        final TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        MultiSimChecker checker = new MultiSimChecker(telManager);
        if (checker == null)
            return result;

        // Single-SIM devices use the no-argument getImei; multi-SIM devices report the IMEI of
        // slot 0 only.
        if (!checker.isMultiSimEnabled()) {
            result = getImeiReflective(context);
        } else {
            result = getImeiForSlot(0, context);
        }
        return result;
    }

    /**
     * Invokes TelephonyManager.getImei(int) by reflection; if the method is absent or the call
     * throws, the error is logged and null is returned. It makes no permission check of its own;
     * getImei checks READ_PHONE_STATE before calling it.
     */
    public static String getImeiForSlot(int slot, Context context) {
        String imei = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Class<?> telephonyClass = Class.forName("android.telephony.TelephonyManager");
            Class<?>[] parameter = new Class[1];
            parameter[0] = int.class;
            Method getImeiMethod = telephonyClass.getMethod("getImei", parameter);
            Object[] obParameter = new Object[1];
            obParameter[0] = slot;
            imei = (String) getImeiMethod.invoke(telephonyManager, obParameter);
        } catch (Exception e) {
            Log.e("RegulatoryActivity", "catch Exception in getImei()");
        }
        return imei;
    }

    /**
     * Same as getImeiForSlot but invokes the no-argument getImei; it returns null on any
     * exception.
     */
    public static String getImeiReflective(Context context) {
        String imei = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Class<?> c = Class.forName("android.telephony.TelephonyManager");
            Method m = c.getMethod("getImei");
            imei = (String) m.invoke(telephonyManager);
        } catch (Exception e) {
            Log.e("RegulatoryActivity", "catch Exception in getImei()");
        }
        return imei;
    }


    public static String getImsi(Context context) {

        // Returns null without READ_PHONE_STATE; otherwise the subscriber ID comes straight from
        // TelephonyManager and can itself be null when no SIM data is available.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                return null;

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Log.e("com.ralsadex.mibc","getImsi");
        return tm.getSubscriberId();
    }

    public static String getSerialNumber(Context context) {

        // Before Android O the static Build.SERIAL is returned with no permission check. From O
        // on, Build.getSerial() is used only when READ_PHONE_STATE is granted; otherwise
        // Build.SERIAL is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return Build.SERIAL;

        return (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) ? Build.SERIAL : Build.getSerial();
    }

    public static String getMacAddress(Context context) {
        String result = null;

        // The wlan0 interface is tried first; the WifiManager path below runs only when that
        // lookup gives null or an empty string.
        result = getWlanMacAddress();

        if (TextUtils.isEmpty(result)) {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            // The fallback needs ACCESS_WIFI_STATE; without it the method returns null.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            return wifi.getConnectionInfo().getMacAddress();
        }

        return result;
    }

    private static String getWlanMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                // Only the interface named wlan0, compared case-insensitively, is read, and the
                // first match ends the search. Null is returned when no such interface exists, its
                // hardware address is null, or any exception is thrown.
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return null;
                    }

                    StringBuilder address = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two uppercase hex digits plus a colon. %X formats a
                        // byte as unsigned, so 0xFF gives "FF" rather than a negative value. Bytes
                        // {0x0A, 0x1B} produce "0A:1B:"; the trailing colon is removed below, and
                        // lowercasing gives "0a:1b".
                        address.append(String.format("%02X:", b));
                    }

                    // Guards the empty-array case, where there is no trailing colon to remove.
                    if (address.length() > 0) {
                        address.deleteCharAt(address.length() - 1);
                    }
                    return address.toString().toLowerCase();
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Returns a random UUID kept in private preferences. It is generated only when the stored key
     * is missing or empty, and later calls reuse it until the app's data is cleared. apply()
     * writes to disk asynchronously, but the new value is readable through the preferences at
     * once.
     */
    public static String getOrCreateUuid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("com.ralsadex.push.library", Context.MODE_PRIVATE);
        String uuid = sp.getString("SPF_KEY_APP_UUID", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("SPF_KEY_APP_UUID", uuid).apply();
        }

        return uuid;
    }

    /**
     * Returns -1 when the package lookup fails; putIntField treats -1 as invalid and leaves the
     * field out of flat JSON.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return -1;
    }

    /**
     * Returns null on lookup failure, which putStringField drops.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return null;
    }

    /**
     * Writes the value only when it is non-empty and is not the text "null" in any letter case.
     * Otherwise the key is left out and the rejection is logged, so a field holding "NULL" is
     * dropped just like a null one.
     */
    static void putStringField(JSONObject json, String key, String value) throws JSONException {
        if (TextUtils.isEmpty(value) || "null".equalsIgnoreCase(value)) {
            Log.i("concatJson", key + " is invalid: " + value);
        } else {
            json.put(key, value);
        }
    }

    /**
     * Same validity rule as putStringField, but an invalid value is replaced by the string "0", so
     * the key is always present.
     */
    static void putStringOrZero(JSONObject json, String key, String value) throws JSONException {
        if (TextUtils.isEmpty(value) || "null".equalsIgnoreCase(value)) {
            Log.i("concatJson", key + " is invalid: " + value);
            json.put(key, "0");
        } else {
            json.put(key, value);
        }
    }

    /**
     * Negative values are logged and skipped; zero is valid and written.
     */
    static void putIntField(JSONObject json, String key, int value) throws JSONException {
        if (value >= 0) {
            json.put(key, value);
        } else {
            Log.i("concatJson", key + " is invalid: " + value);
        }
    }

    /**
     * Long counterpart of putIntField with the same rule: negatives are dropped, zero and above
     * are written.
     */
    static void putLongField(JSONObject json, String key, long value) throws JSONException {
        boolean valid = value >= 0;
        if (!valid) {
            Log.i("concatJson", key + " is invalid: " + value);
        } else {
            json.put(key, value);
        }
    }

    /**
     * Returns null when TelephonyManager is unavailable or the call throws; no permission check is
     * made here.
     */
    public static String getOperatorName(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                return tm.getNetworkOperatorName();
            }
        } catch (Exception e) {

        }
        return null;

    }

    /**
     * Builds the current signature from the reference code and the ro.product.model and
     * ro.product.device properties. It returns true at the first known entry whose three fields
     * are each a substring of the current ones. A property that failed to load reads as an empty
     * string, which cannot contain the non-empty known values, so a failed read gives false. An
     * exception in any single comparison is swallowed and the loop moves on to the next entry.
     */
    public static boolean isKnownModel() {
        String refCode = DeviceUtils.getReferenceCode();
        String model = DeviceUtils.getSystemProperty("ro.product.model");
        String device = DeviceUtils.getSystemProperty("ro.product.device");

        DeviceSignature current = new DeviceSignature(model, refCode, device);

        for (DeviceSignature known : knownDevices) {
            try {
                if (DeviceSignature.matches(known, current)) {
                    return true;
                }
            } catch (Exception e) {

            }
        }

        return false;
    }

}
