/*
 * Singleton that supplies the app update list as an RxJava Observable. It either reads the rows
 * stored in the Ota.App content provider, or fetches the list from the server and merges it into
 * that table. The server path refreshes the snapshot of installed packages and builds a Retrofit
 * client for the configured base URL. It then zips the server response with the stored rows and
 * passes both to mergeResponse. Merging marks each server entry against installed versions and
 * updates matching rows. It inserts unknown apps and notifies about them, then deletes stored rows
 * the server no longer lists. installedPackages is shared state, written by fetchFromServer and
 * read by checkInstalledVersion.
 */
package com.ralsadex.ota.aota;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import com.ralsadex.ota.InstalledPackageManager;
import com.ralsadex.ota.NotificationHelper;
import com.ralsadex.ota.OtaApp;
import com.ralsadex.ota.model.AppListResponse;
import com.ralsadex.ota.model.AppUpdateInfo;
import com.ralsadex.ota.network.AppApi;
import com.ralsadex.ota.network.HttpHelper;
import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.utils.Logger;
import com.ralsadex.ota.utils.OtaUtils;
import com.ralsadex.ota.utils.UpdatePreferences;
import com.ralsadex.ota.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;

public class AppUpdateManager {

    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private final static AppUpdateManager sInstance = new AppUpdateManager();

    private static final String TAG = AppUpdateManager.class.getSimpleName();

    /**
     * Installed-package snapshot, null until first needed, replaced on each server fetch and read
     * while merging.
     */
    private ArrayList<PackageInfo> installedPackages = null;

    public static synchronized AppUpdateManager getInstance() {
        return sInstance;
    }

    /**
     * With fromServer false, loadFromProvider runs right away on the calling thread, because
     * Observable.just takes a ready value. subscribeOn moves only the emission to the io
     * scheduler.
     */
    public Observable<ArrayList<AppUpdateInfo>> getUpdateList(boolean fromServer) {
        if (!fromServer) {
            return Observable.just(loadFromProvider())
                    .subscribeOn(rx.schedulers.Schedulers.io());
        }
        return fetchFromServer();
    }

    private Observable<ArrayList<AppUpdateInfo>> fetchFromServer() {
        String baseUrl;
        final Context context = OtaApp.getInstance();
        // Refreshed before merging, so checkInstalledVersion compares against the packages
        // installed now.
        installedPackages = InstalledPackageManager.getInstance(context).getInstalledPackages();
        baseUrl = getBaseUrl();
        Logger.debugIfEnabled(TAG, " app mBaseUrl " + baseUrl);
        // A new Retrofit instance per fetch, so a changed base-URL preference takes effect on the
        // next fetch.
        final AppApi apiService = new Retrofit.Builder()
                .client(HttpHelper.INSTANCE.getPublicHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build().create(AppApi.class);
        // zip emits only after both the server list and the stored list arrive, then calls
        // mergeResponse. The stored list is read through map, so the provider query runs on
        // subscription on the io scheduler. If the request errors, zip errors and nothing is
        // merged or deleted.
        return Observable.zip(apiService.getAppList(buildRequestParams(context))
                        .subscribeOn(rx.schedulers.Schedulers.io()),
                Observable.just(true).map(this::getLocalUpdateList)
                        .subscribeOn(rx.schedulers.Schedulers.io()),
                this::mergeResponse)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * Serves as the map function in fetchFromServer, so the local rows are read when that
     * Observable is subscribed.
     */
    ArrayList<AppUpdateInfo> getLocalUpdateList(Boolean fromDb) {
        return loadFromProvider();
    }

    /**
     * The server's publish list is merged only when it is present and non-empty. Otherwise an
     * empty list is merged, and every stored app id ends up unlisted and is deleted. The uninstall
     * list, when non-empty, goes to AotaDownloadManager.
     */
    ArrayList<AppUpdateInfo> mergeResponse(AppListResponse serverResponse, ArrayList localList) {
        ArrayList<AppUpdateInfo> updateInfoList = new ArrayList<>();
        if (serverResponse.data != null && serverResponse.data.publish != null
                && serverResponse.data.publish.size() > 0) {
            updateInfoList = serverResponse.data.publish;
       }
       if (serverResponse.data != null && serverResponse.data.uninstall != null
               && serverResponse.data.uninstall.size() > 0) {
           AotaDownloadManager.getInstance().removeUninstalled(serverResponse.data.uninstall);
       }
       return mergeLists(localList, updateInfoList);
    }

    /**
     * Builds the merged list and writes every change to the provider. Each server entry either
     * updates the first stored row with the same app id or is inserted as a new row. Stored app
     * ids that no server entry names are deleted at the end.
     */
    private ArrayList<AppUpdateInfo> mergeLists(
            List<AppUpdateInfo> localList, ArrayList<AppUpdateInfo> updateInfoList) {
        final Context context = OtaApp.getInstance();
        ContentResolver resolver = context.getContentResolver();
        boolean recordNotFound;
        final ArrayList<AppUpdateInfo> mergedList = new ArrayList<>();
        final ArrayList<AppUpdateInfo> newApps = new ArrayList<>();
        // Starts with every stored app id; each server entry removes its id, and what remains is
        // deleted.
        Set<Long> unlistedAppIds = new HashSet<>();
        for (AppUpdateInfo localInfo : localList) {
            unlistedAppIds.add(localInfo.getAppId());
        }
        // loop thru update list and add to local list
        for (AppUpdateInfo netInfo : updateInfoList) {
            // entries still listed by the server are kept
            unlistedAppIds.remove(netInfo.getAppId());
            // Sets isFollowing and may set the update status from the installed version, before
            // the comparison with stored rows.
            netInfo = checkInstalledVersion(context, netInfo);

            recordNotFound = true;

            // Compare it with local local list and add if not found
            for(AppUpdateInfo dbInfo : localList) {
                // Version codes are parsed as integers on every comparison; a non-numeric code
                // throws NumberFormatException and aborts the whole merge.
                int netAppVer = Integer.parseInt(netInfo.getVersionCode());
                int dbAppVer = Integer.parseInt(dbInfo.getVersionCode());
                String netName = netInfo.getName();
                String dbName = dbInfo.getName();
                long netAppId = netInfo.getAppId();
                long dbAppId = dbInfo.getAppId();
                if (netAppId == dbAppId) {
                    recordNotFound = false;
                    ContentValues values;
                    // Same name and an older server version keep the stored version and reset the
                    // row. For example, stored 12 and server 10 leave version 12 with control
                    // pending and data cleared. Any other match writes the server's update values.
                    if (netName.equalsIgnoreCase(dbName) && (netAppVer < dbAppVer)) {
                        values = new ContentValues();
                        dbInfo.setUpdateStatus(Ota.App.STATUS_IDLE);
                        values.put("control", Ota.App.CONTROL_PENDING);
                        values.putNull("data");
                    } else {
                        values = netInfo.getUpdateValues();
                        dbInfo.setVersionCode(netInfo.getVersionCode());
                        dbInfo.setMd5(netInfo.getMd5());
                        dbInfo.setIsStart(netInfo.getIsStart());
                        dbInfo.setService(netInfo.getService());
                    }
                    // update status
                    values.put("update_status", netInfo.getUpdateStatus());
                    dbInfo.setUpdateStatus(netInfo.getUpdateStatus());
                    if (netName.equalsIgnoreCase(dbName)) {
                        // For example, stored 10 and server 12 with the same name reset
                        // isFirstDownload to 0.
                        if (dbAppVer < netAppVer) {
                            values.put("isFirstDownload", 0);

                            Logger.info(TAG, "set isfirstdownload = 0");
                        } else {
                            Logger.info(TAG, "dbAppVer > = netAppver");
                        }
                    }

                    updateApp(resolver, values, dbAppId);
                    // The stored object is returned with the version, status, md5, isStart and
                    // service just written.
                    mergedList.add(dbInfo);
                    // Only the first stored row with this app id is updated; later rows with the
                    // same id are left untouched.
                    break;
                }
            }
            if (recordNotFound) {
                // The provider's row id becomes the entry's id. New entries are both returned and
                // collected for notification.
                long rowId = insertApp(resolver, netInfo.toValues());
                netInfo.setId(rowId);
                mergedList.add(netInfo);
                newApps.add(netInfo);
            }
        }

        // notify new updates available
        notifyUpdates(context, newApps);
        // remove local entries the server no longer lists
        if(unlistedAppIds.size() > 0) {
            // Matches on the app id column "id". For example, ids {3, 7} give "id IN (3, 7)".
            String whereClause  = "id" +
                    buildInClause(unlistedAppIds);
            Logger.debug(TAG, "doInBackground whereClause:" + whereClause);
            resolver.delete(Ota.App.CONTENT_URI, whereClause, null);
        }
        return mergedList;
    }

    /**
     * Turns the set's toString form, such as "[3, 7]", into " IN (3, 7)". An empty or null set
     * gives " IN ()".
     */
    private static String buildInClause(Set<Long> integers) {
        if (integers == null || integers.size() == 0) {
            return " IN ()";
        }
        String intsAsString = " IN " + integers.toString();
        return intsAsString.replace('[', '(').replace(']',  ')');
    }
    /**
     * Adds need_notify false to the caller's values and parses the new row id from the last path
     * segment of the returned URI.
     */
    private long insertApp(ContentResolver resolver, ContentValues values) {
        values.put("need_notify", false);
        return Long.valueOf(resolver.insert(Ota.App.CONTENT_URI, values).getLastPathSegment());
    }

    /**
     * Runs only when there are new apps and the new-apps preference is on. It skips entries with
     * installFlag 1 and those already marked installed. The rest are split into following apps,
     * those installed on the device, and new apps, with at most one notification per group.
     */
    private void notifyUpdates(Context context, ArrayList<AppUpdateInfo> newApps) {
        if (newApps.size() > 0 &&
                UpdatePreferences.getInstance(context).getNewAppsAvailable()) {
            ArrayList<AppUpdateInfo> followingApps = new ArrayList<>();
            ArrayList<AppUpdateInfo> newApp = new ArrayList<>();
            for (AppUpdateInfo newInfo : newApps){
                if (newInfo.getInstallFlag() == 1) {
                    continue;
                }
                int status = newInfo.getUpdateStatus();
                int follow = newInfo.getIsFollowing();

                //刚get的下载列表，需要安装的应用
                if (status != Ota.App.STATUS_INSTALL_SUCCESS) {
                    if (follow == 1) {
                        followingApps.add(newInfo);
                    } else {
                        newApp.add(newInfo);
                    }
                }
            }

            if (followingApps.size() > 0){
                NotificationHelper.showUpdatesNotification(followingApps, context, true);
            }
            if (newApp.size() > 0){
                NotificationHelper.showUpdatesNotification(newApp, context, false);
            }
        }
    }

    /**
     * Resets isFollowing to 0, then looks for the first installed package with the same name. If
     * found, the entry is marked following and its status set. For example, installed 5 and server
     * "7" give STATUS_IDLE, while installed 7 and server "7" give STATUS_INSTALL_SUCCESS. With no
     * installed match, the server's status stays as it is.
     */
    private AppUpdateInfo checkInstalledVersion(Context context, AppUpdateInfo netInfo) {
        if (installedPackages == null) {
            installedPackages = InstalledPackageManager.getInstance(context).getInstalledPackages();
        }
        //当从服务器获取更新app信息，会判断本地是否有安装的应用，来修改更新状态
        // Here check for following apps
        netInfo.setIsFollowing(0);
        for (PackageInfo info : installedPackages) {
            if (!info.packageName.equals(netInfo.getPackageName())) {
                continue;
            }

            Log.i(TAG, netInfo.getPackageName()+" LOCAL VERSION " + info.versionCode + " NEW VERSION "+ netInfo.getVersionCode());
            netInfo.setIsFollowing(1);
            //网络版本比本地版本要高，就可以升级
            if(info.versionCode < Integer.parseInt(netInfo.getVersionCode())) {
                netInfo.setUpdateStatus(Ota.App.STATUS_IDLE);
            } else {
                netInfo.setUpdateStatus(Ota.App.STATUS_INSTALL_SUCCESS);
            }
            break;
        }
        return netInfo;
    }

    /**
     * Rows are matched on the app id column "id", not the row id "_id".
     */
    private void updateApp(ContentResolver resolver, ContentValues values, long id) {
        values.put("need_notify", false);
        resolver.update(Ota.App.CONTENT_URI, values, "id=?",
                new String[]{String.valueOf(id)});
    }

    /**
     * The preference value is used only if it starts with "http" and ends with "/", as Retrofit
     * requires a base URL ending in a slash. Any other value falls back to the default address.
     */
    private String getBaseUrl() {
       String ip = OtaUtils.getStringPref("https://updates.example/api/app/", "key_app_ip");
       if (ip.startsWith("http") && ip.endsWith("/")) {
           return  ip;
       } else {
           return "https://updates.example/api/app/";
       }
    }

    /**
     * Builds the query map sent with the app-list request. It holds carrier, OS and build details,
     * device identifiers, this app's version, network type, language, product, check frequency and
     * update mode.
     */
    public static HashMap<String, String> buildRequestParams(Context context) {

        HashMap<String, String> map = new HashMap<>();
        String androidVersion = android.os.Build.VERSION.RELEASE;
        map.put("cu", OtaUtils.getCarrier());

        map.put("os_version", androidVersion);
        map.put("imei", OtaUtils.getImei(context));
        map.put("model", android.os.Build.MODEL);
        map.put("isRoot", String.valueOf(OtaUtils.isRoot()));

        map.put("mac", OtaUtils.getMacAddress(context));
        // Build.SERIAL is read up to API 25, and Build.getSerial() from API 26 on.
        if (Build.VERSION.SDK_INT <= 25) {
            map.put("serial", Build.SERIAL);
        } else {
            map.put("serial", Build.getSerial());
        }
        map.put("imsi", OtaUtils.getImsi(context));
        map.put("versionCode", OtaUtils.getVersionCode(context));
        map.put("network", String.valueOf(
                OtaUtils.getNetworkType(context)));
        map.put("versionName", Utils.getVersionName(context, context.getPackageName()));
        map.put("language", OtaUtils.getLanguage());
        map.put("product", OtaUtils.getSystemProperty("ro.product.device"));
        int freq = OtaUtils.getCheckFrequency(context);
        map.put("checkFreq", String.valueOf(freq));
        map.put("checkSdm", String.valueOf(OtaApp.updateMode));

        return map;
    }

    /**
     * Reads every row ordered by app id ascending. A null cursor gives an empty list. An exception
     * is logged and the rows read before it are returned. The cursor is closed in every case.
     */
    private ArrayList<AppUpdateInfo> loadFromProvider() {
        final Context context = OtaApp.getInstance();
        ArrayList<AppUpdateInfo> list = new ArrayList<>();
        Cursor c = context.getContentResolver().query(Ota.App.CONTENT_URI,
                null, null, null, "id ASC");
        try {
            if (c != null) {
                while (c.moveToNext()) {
                    list.add(cursorToAppInfo(c));
                }
            }
        }
        catch (Exception e) {
            Logger.debug(TAG, "download task in background occurred exception:" + e.getMessage());
            e.printStackTrace();
            Log.e("Constant", "getUpdateListSplitFollowingAndNew error:" + e.getMessage());
        }finally {
            if (c != null) {
                c.close();
            }
        }
        Logger.debug(TAG, "loadFromProvider list.size:" + list.size());
        return list;
    }

    /**
     * "_id" is the provider row id and "id" the app id. A column missing from the cursor yields 0
     * or an empty string through the helpers below.
     */
    public static final AppUpdateInfo cursorToAppInfo(Cursor c) {

        final long id = getLongColumn(c, "_id");
        final long appId = getLongColumn(c, "id");
        final int updateStatus = getIntColumn(c, "update_status");
        final int isFollowing = getIntColumn(c, "is_follow");
        final String packageName = getStringColumn(c, "apkPackName");
        final String appUrl = getStringColumn(c, "appUrl");
        final String icon = getStringColumn(c, "appIcon");
        final String name = getStringColumn(c, "appName");
        final long size = getLongColumn(c, "appSize");
        final long downloadSize = getLongColumn(c, "download_size");
        final String appVersion = getStringColumn(c, "versionCode");
        final String versionName = getStringColumn(c, "versionName");
        final int column_control = getIntColumn(c, "control");
        final int notify = getIntColumn(c, "notify");
        final int cancel_status = getIntColumn(c, "cancel_status");
        final int installFlag = getIntColumn(c, "installFlag");
        final  String desc = getStringColumn(c, "description");
        final  String content = getStringColumn(c, "appContent");
        String downloadPath = getStringColumn(c, "data");
        String md5 = getStringColumn(c, "md5");
        int isStart = getIntColumn(c, "isStart");
        String service = getStringColumn(c, "service");

        AppUpdateInfo appUpdateInfo = new AppUpdateInfo();
        appUpdateInfo.setId(id);
        appUpdateInfo.setAppId(appId);
        appUpdateInfo.setUpdateStatus(updateStatus);
        appUpdateInfo.setColumnControl(column_control);
        appUpdateInfo.setIsFollowing(isFollowing);
        appUpdateInfo.setPackageName(packageName);
        appUpdateInfo.setApk(appUrl);
        appUpdateInfo.setIcon(icon);
        appUpdateInfo.setName(name);
        appUpdateInfo.setSize(size);
        appUpdateInfo.setDownloadPath(downloadPath);
        appUpdateInfo.setDownloadSize(downloadSize);
        appUpdateInfo.setVersionCode(appVersion);
        appUpdateInfo.setVersionName(versionName);
        appUpdateInfo.setIsNotify(notify);
        appUpdateInfo.setCancelStatus(cancel_status);
        appUpdateInfo.setInstallFlag(installFlag);
        appUpdateInfo.setDescription(desc);
        appUpdateInfo.setAppContent(content);
        appUpdateInfo.setMd5(md5);
        appUpdateInfo.setIsStart(isStart);
        appUpdateInfo.setService(service);
        return appUpdateInfo;
    }

    public static  int getIntColumn(Cursor c, String column) {
        // getColumnIndex returns -1 for an unknown column, which maps to the default 0.
        int columnIndex = c.getColumnIndex(column);
        return columnIndex < 0 ? 0 : c.getInt(columnIndex);
    }

    public static String getStringColumn(Cursor c, String column) {
        int columnIndex = c.getColumnIndex(column);
        return columnIndex < 0 ? "" : c.getString(columnIndex);
    }

    public static long getLongColumn(Cursor c, String column) {
        int columnIndex = c.getColumnIndex(column);
        return columnIndex < 0 ? 0 : c.getLong(columnIndex);
    }
}
