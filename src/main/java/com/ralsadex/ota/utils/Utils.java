/*
 * Helpers for app update lists, query strings and installed packages. categorizeUpdates reorders
 * an update list against the package list from InstalledPackageManager. recordInstalledApp edits
 * the list that manager returns and then registers the package again. The encode methods flatten
 * maps into key=value query strings and pass them to OtaUtils.encodeQuery.
 */
package com.ralsadex.ota.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.ralsadex.ota.InstalledPackageManager;
import com.ralsadex.ota.model.AppUpdateInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

public class Utils {

    /**
     * Rewrites apps in place as four groups: installed but older than the offered versionCode
     * (isFollowing 1), not installed (isFollowing 0), installed at that version or newer, then
     * apps with installFlag 1, which skip the installed check. The first three groups are sorted
     * by name, and the last keeps input order. E.g. installed versionCode 5 against "7" is
     * following; 7 against "7" is up to date.
     */
    public static void categorizeUpdates(Context context, ArrayList<AppUpdateInfo> apps,
                                         ArrayList<AppUpdateInfo> followingList,
                                         ArrayList<AppUpdateInfo> notinstalledList,
                                         ArrayList<AppUpdateInfo> upToDateList,
                                         ArrayList<AppUpdateInfo> installFlagList) {

        if (apps == null || apps.isEmpty()) {
            return;
        }

        // If any list is null, all four are replaced by new local lists, so the caller's lists
        // stay untouched and the result shows only in apps. Non-null lists are appended to, so any
        // entries they already hold also end up in apps.
        if (followingList == null || notinstalledList == null || upToDateList == null || installFlagList == null) {
            followingList = new ArrayList<AppUpdateInfo>();
            notinstalledList = new ArrayList<AppUpdateInfo>();
            upToDateList = new ArrayList<AppUpdateInfo>();
            installFlagList = new ArrayList<AppUpdateInfo>();
        }
        List<PackageInfo> packages = InstalledPackageManager.getInstance(context).getInstalledPackages();
        for (AppUpdateInfo app : apps) {
            if (app.getInstallFlag() == 1) {
                installFlagList.add(app);
            } else {
                boolean found = false;
                for (PackageInfo pack : packages) {
                    if (pack.packageName.equals(app.getPackageName())) {
                        found = true;
                        // A version code that is not a decimal integer throws
                        // NumberFormatException out of this method, before apps is cleared.
                        if (pack.versionCode < Integer.parseInt(app.getVersionCode())) {
                            app.setIsFollowing(1);
                            followingList.add(app);
                        } else {
                            upToDateList.add(app);
                        }
                        break;
                    }
                }

                if (!found) {
                    app.setIsFollowing(0);
                    notinstalledList.add(app);
                }
            }
        }

        Collections.sort(followingList, new AppUpdateInfoNameComparator());
        Collections.sort(notinstalledList, new AppUpdateInfoNameComparator());
        Collections.sort(upToDateList, new AppUpdateInfoNameComparator());

        // Cleared only after the groups are built, since the groups hold the same objects that are
        // added back.
        apps.clear();
        apps.addAll(followingList);
        apps.addAll(notinstalledList);
        apps.addAll(upToDateList);
        apps.addAll(installFlagList);
    }

    /**
     * Joins entries as key=value pairs with &, in the map's iteration order, writing a null value
     * as empty, then encodes the whole string; e.g. a=1 and b=null give "a=1&b=" before encoding.
     */
    public static String encodeParams(Map<String, String> map, String responseEncoding) {
        String value;
        StringBuilder buffer = new StringBuilder();
        for (String key : map.keySet()) {
            value = map.get(key);
            if (value == null) {
                value = "";
            }
            if (buffer.length() > 0) {
                buffer.append("&");
            }
            buffer.append(key).append("=").append(value);
        }
        return OtaUtils.encodeQuery(buffer.toString());
    }

    /**
     * Builds the same pairs as encodeParams, then appends separator after the last pair and logs
     * the string under the FCM tag before encoding it.
     */
    public static String encodeParamsWithSuffix(HashMap<String, String> map, String vk, String separator) {
        String value;
        StringBuilder buffer = new StringBuilder();
        for (String key : map.keySet()) {
            value = map.get(key);
            if (value == null) {
                value = "";
            }
            if (buffer.length() > 0) {
                buffer.append("&");
            }
            buffer.append(key).append("=").append(value);
        }
        buffer.append(separator);
        Log.i("FCM", buffer.toString());
        return OtaUtils.encodeQuery(buffer.toString());
    }

    /**
     * Returns null when the package is not installed.
     */
    public static String getVersionName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);//获取包信息
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces the package's entry in the cached installed-package list with the version now
     * installed, so the app lists see the new version without a reload.
     */
    public static void recordInstalledApp(Context context, AppUpdateInfo info) {
        InstalledPackageManager manager = InstalledPackageManager.getInstance(context);
        List<PackageInfo> packages = manager.getInstalledPackages();
        // Walks backwards so that removing an entry does not shift the entries not yet checked;
        // every entry with that package name is removed.
        for (int i = packages.size() - 1; i >= 0; i--) {
            if (packages.get(i).packageName.equals(info.getPackageName())) {
                packages.remove(i);
            }
        }
        manager.addPackage(info.getPackageName());
    }

    /**
     * After a forced install: records the app as installed and starts it when asked to.
     */
    public static void onInstallFinished(Context context, AppUpdateInfo info) {
        recordInstalledApp(context, info);
        startComponent(context, info);
    }

    /**
     * Does nothing unless isStart is 1. A non-empty service name is started as an explicit service
     * in the app's package. Otherwise the app's launch activity is started with the package name
     * set as its action, and an app without a launch activity is skipped.
     */
    public static void startComponent(Context mContext, AppUpdateInfo ai) {
        if (ai.getIsStart() == 1) {
            String service = ai.getService();
            String packageName = ai.getPackageName();
            if (!TextUtils.isEmpty(service)) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, service));
                mContext.startService(intent);
            } else {
                PackageManager packageManager = mContext.getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage(ai.getPackageName());
                if (intent != null) {
                    intent.setAction(ai.getPackageName());
                    mContext.startActivity(intent);

                }
            }
        }
    }

}
