/*
 * Handles package broadcasts so that the Ota provider's app rows follow real installs. On added or
 * replaced, the package "com.ralsadex.ota.bb" goes through handleBundledUpdate, and every other
 * package goes through reportAppInstalled. Either path marks the matching row installed and sends
 * a ReportUtil install log when the installed version code equals the stored one. Either path then
 * deletes the downloaded apk. On removal, appManager resets the package's status, unless the
 * removed package is this app itself.
 */
package com.ralsadex.ota.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ralsadex.ota.aota.AppUpdateManager;
import com.ralsadex.ota.InstalledPackageManager;
import com.ralsadex.ota.model.AppUpdateInfo;
import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.utils.ReportUtil;
import com.ralsadex.ota.utils.Logger;
import com.ralsadex.ota.utils.OtaUtils;

import java.io.File;

public final class PackageIntentReceiver  extends BroadcastReceiver {
	/**
	 * Reassigned from the singleton on every broadcast, so it holds whatever getInstance returned
	 * for the latest context.
	 */
	private InstalledPackageManager appManager;
    @Override public void onReceive(Context context, Intent intent) {
    	appManager = InstalledPackageManager.getInstance(context);
        String action = intent.getAction();
        // The scheme-specific part of the data URI is the package name; for example
        // "package:com.example.app" gives "com.example.app".
        String packageName = intent.getData().getSchemeSpecificPart();
        Logger.debug("PackageIntentReceiver", "action " + action + " " + packageName);

        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // Only ADDED registers the package with appManager; REPLACED goes straight to the
            // branch below.
            appManager.addPackage(packageName);
           // "com.ralsadex.ota.bb" takes its own path, and REPLACED branches on it the same way as
           // ADDED.
           if(packageName.equals("com.ralsadex.ota.bb")){
                handleBundledUpdate(context, packageName);
            } else {
               reportAppInstalled(context, packageName);
           }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
		   if (TextUtils.equals(packageName, context.getPackageName())) {
	            return;
	        }
	
		   appManager.resetPackageStatus(packageName);
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
		   if(packageName.equals("com.ralsadex.ota.bb")){
                handleBundledUpdate(context, packageName);
            } else {
               reportAppInstalled(context, packageName);
            }
        } else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
            // nothing to do for changed packages
        }
    }

	/**
	 * Deletes the stored apk for "com.ralsadex.ota.bb" before reporting; a null or absent file is
	 * skipped.
	 */
	private void handleBundledUpdate(Context context, String packageName) {
		File updatefile = OtaUtils.getApkFile(context, "com.ralsadex.ota.bb");
		if(updatefile != null && updatefile.exists()){
			updatefile.delete();
		}
		reportSelfInstalled(context, packageName);
	}

	
	/**
	 * Looks up the row by package name only, whatever its update_status. If a row is found, it is
	 * marked installed. If none is found, an AppUpdateInfo is built from this app's own package
	 * info with app id 0. In both cases the apk for packageName is deleted afterwards.
	 */
	private void reportSelfInstalled(Context context, String packageName){		
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.getString("appLastVersion", "");
		prefs.edit().remove("appLastVersion").apply();

		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(Ota.App.CONTENT_URI, null,
				"apkPackName = ?", new String[] { packageName }, null);
		
		AppUpdateInfo app = null;
		if(null != cursor && cursor.moveToNext()){
			String _id = cursor.getString(cursor.getColumnIndex("_id"));
			ContentValues values = new ContentValues();
			values.put("update_status", Ota.App.STATUS_INSTALL_SUCCESS);// 设为已安装
			values.put("isFirstDownload", 0);
			// Appending _id to the content URI limits the update to this one row.
			Uri mUri = Uri.withAppendedPath(Ota.App.CONTENT_URI, _id);
			contentResolver.update(mUri, values, null, null);
			
			// Reads the same cursor row, so the cursor must stay open until the closeCursor call
			// at the end.
			app = AppUpdateManager.cursorToAppInfo(cursor);
			PackageManager pManager = context.getPackageManager();
			int versionCode = -1;
			try {
				versionCode = pManager.getPackageInfo(packageName,
						PackageManager.GET_META_DATA).versionCode;
				Logger.debug("PackageIntentReceiver", "reportSelfInstalled versionCode:" + versionCode);
				// The stored version is a string parsed here. For example, installed 42 and stored
				// "42" send the log. A mismatch sends nothing, but the row stays marked installed.
				if (versionCode == Integer.valueOf(app.getVersionCode())) {
					ReportUtil.sendNewAppLog(context, app, 3, 1, "");
				}
			} catch (PackageManager.NameNotFoundException e) {	
				e.printStackTrace();
			}
		}else{
			try {
				Logger.debug("PackageIntentReceiver", "reportSelfInstalled : not from db");
				PackageManager pManager = context.getPackageManager();
				// Uses context.getPackageName(), not the broadcast's packageName, so the fallback
				// report describes this app.
				PackageInfo packageInfo = pManager.getPackageInfo(context.getPackageName(), 0);
				if(null != packageInfo.versionName){
					app = new AppUpdateInfo();
					app.setAppId(0L);
					app.setPackageName(context.getPackageName());
					app.setVersionName(packageInfo.versionName);
					app.setVersionCode(String.valueOf(packageInfo.versionCode));
					app.setName((String)pManager.getApplicationLabel(context.getApplicationInfo()));
					ReportUtil.sendNewAppLog(context, app, 3, 1, "");
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Runs whether or not a provider row was found.
		File path = OtaUtils.getApkFile(context, packageName);
		boolean exists = path.exists();
		Logger.debugIfEnabled("PackageIntentReceiver", "FOTA-Apk-path " + path.toString() + " exists: " + exists);
		if (exists) {
			path.delete();// 删除apk
		}
		Logger.debugIfEnabled("PackageIntentReceiver","FOTA-Apk-path " + path.toString() + " exists: " + path.exists());
		
		OtaUtils.closeCursor(cursor);
	}
	private void reportAppInstalled(Context context, String packageName) {
		ContentResolver contentResolver = context.getContentResolver();
		StringBuilder where = new StringBuilder();
		where.append("apkPackName");
		where.append("=? AND ");
		where.append("update_status");
		where.append(" = ");
		where.append(Ota.App.STATUS_INSTALLING);// 安装中
		String[] selectionArgs = { packageName };
		String[] PROJECTIONS = { "id", "is_follow", "appName" };
		// The selection becomes "apkPackName=? AND update_status = <STATUS_INSTALLING>". Only rows
		// waiting on an install match, so a package installed outside this flow finds no row and
		// is left untouched.
		Cursor cursor = contentResolver.query(Ota.App.CONTENT_URI, null, where.toString(), selectionArgs, null);
		Logger.info("PackageIntentReceiver", "where = " + where + "===query count = " + cursor.getCount());
		
		if (cursor.moveToFirst()) {
			Logger.info("PackageIntentReceiver", "app installed appid = " + cursor.getInt(0));
			ContentValues values = new ContentValues();
			values.put("update_status", Ota.App.STATUS_INSTALL_SUCCESS);// 设为已安装
			values.put("isFirstDownload", 0);
			// Reuses the same selection, so every matching row is marked installed, not only the
			// first one read below.
			contentResolver.update(Ota.App.CONTENT_URI, values, where.toString(), selectionArgs);
			
			AppUpdateInfo app = AppUpdateManager.cursorToAppInfo(cursor);
			// Sets the in-memory copy to the status just written to the provider.
			app.setUpdateStatus(Ota.App.STATUS_INSTALL_SUCCESS);
			PackageManager pManager = context.getPackageManager();
			int versionCode = -1;
			try {
				versionCode = pManager.getPackageInfo(packageName,
						PackageManager.GET_META_DATA).versionCode;
				Logger.debug("PackageIntentReceiver", "reportAppInstalled versionCode:" + versionCode + "; version from DB:" + app.getVersionCode());
				// The log needs both a version match and an install flag of 1.
				if (versionCode == Integer.valueOf(app.getVersionCode()) && 1 == app.getInstallFlag()) {
					ReportUtil.sendNewAppLog(context, app, 3, 1, "");
				}
			} catch (PackageManager.NameNotFoundException e) {	
				e.printStackTrace();
			}
			// 安装成功后删除程序包
			File path = OtaUtils.getApkFile(context, packageName);
			boolean exists = path.exists();
			Logger.debugIfEnabled("PackageIntentReceiver", "path " + path.toString() + " exists: " + exists);
			if (exists) {
				path.delete();// 删除apk
			}
			Logger.debugIfEnabled("PackageIntentReceiver","path " + path.toString() + " exists: " + path.exists());
		}
		cursor.close();
	}
}
