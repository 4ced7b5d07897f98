/*
 * Builds usage and error reports and queues them for upload. recordOperation turns a firmware
 * download's state into a flat JSON object signed with a vk value, while the app log methods wrap
 * one JSON object in a JSON array. Every queued report becomes a row in the Ota.Report provider,
 * tagged with origin 0 or 1, and LogReportService is then started to send the rows. reportUserData
 * instead posts device parameters straight to the app server through Retrofit.
 */
package com.ralsadex.ota.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ralsadex.ota.OtaApp;
import com.ralsadex.ota.aota.AppUpdateManager;
import com.ralsadex.ota.model.AppUpdateInfo;
import com.ralsadex.ota.model.DownloadTask;
import com.ralsadex.ota.model.UpdatePackageInfo;
import com.ralsadex.ota.network.AppApi;
import com.ralsadex.ota.network.HttpHelper;
import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.service.LogReportService;
import com.ralsadex.ota.service.LogRequestBody;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ReportUtil {
    public static final String TAG = ReportUtil.class.getSimpleName();

    /**
     * Operation codes written into the op field by recordOperation; OP_UPGRADE also changes where
     * fv comes from.
     */
    public static final String OP_DOWNLOAD_REQUEST = "100";
    public static final String OP_DOWNLOAD = "1000";
    public static final String OP_UPGRADE = "2000";

    public static final String OP_CHECK = "50";

    public static final String OP_ONWIFIONLY = "57";
    public static final String OP_OFFWIFIONLY = "58";

    public static final String OP_CANCELDOWNLOAD_POP = "51";
    public static final String OP_STARTDOWNLOAD_POP = "52";
    public static final String OP_POSTPONE_INSTALL = "53";
    public static final String OP_STARTINSTALL_POP = "54";
    public static final String OP_PAUSEDOWNLOAD = "55";
    public static final String OP_DELETEPACKAGE = "56";
    public static final String OP_Watch = "5000";
    public static final String OP_Candy = "6000";
    public static final String OP_OTU_report = "3000";
    public static final String OP_Sugar_Report = "5010";

    public static final String DEFAULT_FOTA_STATUS = "999";

    /**
     * Does nothing for a null task. The map is filled in a fixed order, and buildVk runs over all
     * fields before vk itself is added, so the sent object carries every field plus the vk derived
     * from them.
     */
    public static void recordOperation(final Context context, String op,
                                       String status, DownloadTask task) {
        if (task == null) {
            return;
        }
        UpdatePackageInfo updateInfo = task.getUpdateInfo();
        String salt = OtaUtils.getSalt();

        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("id", OtaUtils.getDeviceId(context.getApplicationContext()));
        map.put("salt", salt);
        map.put("curef", OtaUtils.getCu());
        // For an upgrade, the from-version is the package's mFv when the task has update info,
        // else the device version. Every other op uses the current device version, e.g. op "1000"
        // sends the device version even when update info is present.
        if (OP_UPGRADE.equals(op)) {
            String fv = updateInfo != null ? updateInfo.mFv : OtaUtils.getDeviceVersion();
            map.put("fv", fv);
        } else {
            map.put("fv", OtaUtils.getDeviceVersion());
        }
        // Without update info, the target version is sent as an empty string rather than left out.
        String tv = updateInfo != null ? updateInfo.mTv : "";
        map.put("tv", tv);
        map.put("mode", "2");
        map.put("cltp", "10");
        map.put("type", "Firmware");
        map.put("op", op);
        map.put("status", status);
        String vk = OtaUtils.buildVk(map);
        map.put("vk", vk);
        String param = convertMap2String(map);

        Logger.debugIfEnabled(TAG, "sendUpdateResult param :" + param);
        // Origin 0 marks a firmware operation record; the app log methods below queue with origin
        // 1.
        queueReport(context, param, 0);
    }

    /**
     * Reports a view of an app's page as a one-element JSON array holding status 4, the app id and
     * the device id.
     */
    public static void sendViewPageLog(final Context context, long appId) {
        try {
            JSONObject object = new JSONObject();
            object.put("appId", appId);
            object.put("status", 4);
            object.put("imei", OtaUtils.getDeviceId(context));
            JSONArray array = new JSONArray();
            array.put(object);
            queueReport(context, array.toString(), 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues an app event as a one-element JSON array with device, build and version details. If
     * this app's own package info can't be read, the aotaVersion field is left out but the report
     * is still sent; a JSONException drops the report.
     */
    public static void sendAppLog(final Context context, long appId, int status, int errorCode, String errorMsg,
                                  String appLastVersion) {
        try {
            final JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("appId", appId);
            object.put("status", status);
            object.put("imei", OtaUtils.getDeviceId(context));
            object.put("device", Build.DEVICE);
            object.put("cu", OtaUtils.getCu());
            object.put("deviceVersion", OtaUtils.getDeviceVersion());
            object.put("os", Build.VERSION.RELEASE);
            object.put("appLastVersion", appLastVersion);
            PackageManager mPackageManager = context.getPackageManager();
            try {
                PackageInfo myInfo = mPackageManager.getPackageInfo(context.getPackageName(), 0);
                object.put("aotaVersion", myInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            object.put("createdTimestamp", System.currentTimeMillis());
            object.put("errorCode", errorCode);
            object.put("errorMsg", errorMsg);
            array.put(object);
            queueReport(context, array.toString(), 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Richer app event report. It is dropped silently when the package name, version name or cu
     * value counts as empty, or when this app's own version name does.
     */
    public static void sendNewAppLog(final Context context, final AppUpdateInfo info, int status, int errorCode,
                                     String errorMsg) {
        try {
            final long appId = info.getAppId();
            String packageName = info.getPackageName();

            String versionName = info.getVersionName();
            String cu = OtaUtils.getCu();
            if (isNullorEmpty(packageName)
                    || isNullorEmpty(versionName)
                    || isNullorEmpty(cu)) {
                return;
            }

            final JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("appId", appId);
            object.put("appName", info.getName());
            object.put("packageName", packageName);
            object.put("versionName", versionName);
            object.put("versionCode", info.getVersionCode());
            object.put("imei", OtaUtils.getDeviceId(context));
            object.put("imsi", OtaUtils.getImsi(context));
            object.put("cu", cu);
            object.put("model", Build.MODEL);
            object.put("product", OtaUtils.getSystemProperty("ro.product.device"));
            object.put("os_version", Build.VERSION.RELEASE);
            object.put("mac", OtaUtils.getMacAddress(context));
            object.put("language", OtaUtils.getLanguage());
            object.put("network", String.valueOf(OtaUtils.getNetworkType(context)));
            object.put("status", status);

            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                if (isNullorEmpty(packageInfo.versionName)) {
                    return;
                }
                object.put("aotaVersionName", packageInfo.versionName);
                object.put("aotaVersionCode", packageInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            object.put("errorCode", errorCode);
            // The message is cut to its first 50 characters, so an 80-character message is sent as
            // characters 0 to 49. A null errorMsg throws NullPointerException, which the
            // JSONException catch does not handle.
            if (errorMsg.length() > 50)
                errorMsg = errorMsg.substring(0, 50);
            object.put("errorMsg", errorMsg);
            object.put("createdTimestamp", System.currentTimeMillis());
            array.put(object);
            queueReport(context, array.toString(), 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats null, an empty string and the literal text "null" in any letter case as empty, so
     * "NULL" returns true.
     */
    private static boolean isNullorEmpty(String s) {
        if (s == null || s.length() <= 0) {
            return true;
        } else if ("null".equalsIgnoreCase(s)) {
            return true;
        }
        return false;
    }

    /**
     * The insert and the service start run on a new thread named queueReport, and the row is
     * inserted first so it exists by the time the service starts.
     */
    private static void queueReport(final Context context, String param, int origin) {
        // store the report and let LogReportService upload it
        new Thread(() -> {
            ContentValues values = new ContentValues();
            values.put("param", param);
            values.put("origin", origin);
            context.getContentResolver().insert(Ota.Report.CONTENT_URI, values);

            context.startService(new Intent(context, LogReportService.class));
        }, "queueReport").start();
    }

    /**
     * Copies the map into a JSONObject entry by entry; a JSONException stops the copy and keeps
     * only the entries put so far.
     */
    public static String convertMap2String(LinkedHashMap<String, String> map) {
        JSONObject obj = new JSONObject();
        try {
            for (HashMap.Entry<String, String> entry : map.entrySet()) {
                obj.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Appends the vk salt to status, stores that in the caller's map (changing the map), and
     * returns the map encoded by Utils.encodeParams.
     */
    public static String generateVk(HashMap<String, String> map, String status) {
        String vkSalt = OtaUtils.getVkSalt();
        status += vkSalt;
        map.put("status", status);
        return Utils.encodeParams(map, "UTF-8");
    }

    /**
     * Posts the device request parameters built by AppUpdateManager directly to the app server,
     * with no queueing. The result goes to ReportCallback on the main thread, and errors are only
     * logged.
     */
    public static void reportUserData() {
        String ip = OtaUtils.getConfig("https://update-server.example/api/app/", "key_app_ip");
        String endpoint;
        // The configured address is used only if it starts with http and ends with a slash, as
        // Retrofit requires base URLs to end in /; a value without the trailing slash falls back
        // to the default endpoint.
        if (ip.startsWith("http") && ip.endsWith("/")) {
            endpoint = ip;
        } else {
            endpoint = "https://update-server.example/api/app/";
        }
        AppApi appApi = new Retrofit.Builder().client(HttpHelper.INSTANCE.getHttpClient())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(endpoint).build().create(AppApi.class);
        String data = OtaUtils.buildParams(AppUpdateManager.buildRequestParams(OtaApp.getInstance()));
        StringBuilder builder = new StringBuilder();
        builder.append(endpoint).append(" params: ").append(data);
        Logger.info(TAG, builder.toString());
        // The body's service reference is null here; LogRequestBody's writeTo uses only the
        // content.
        appApi.uploadUserData(new LogRequestBody(null, data))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ReportCallback(), t -> Logger.info(TAG, "reportUserData error: " + t.getMessage()));
    }
}
