/*
 * Keeps a lazily loaded, process-wide cache of installed packages and uses it to reset an app's
 * row in the Ota.App content provider. The list is fetched from PackageManager only on the first
 * getInstalledPackages call or after resetPackageStatus clears it. isInstalled reads only the
 * cache and returns false before that first load.
 */
package com.ralsadex.ota;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.text.TextUtils;

import com.ralsadex.ota.aota.AppUpdateManager;
import com.ralsadex.ota.model.AppUpdateInfo;
import com.ralsadex.ota.provider.Ota;

import java.util.ArrayList;

public class InstalledPackageManager {
	private Context context;
	private ArrayList<PackageInfo> installedPackages;
	private static InstalledPackageManager instance;

	private InstalledPackageManager(Context context) {
		synchronized (this) {
			this.context = context;
		}
	}

	public ArrayList<PackageInfo> getInstalledPackages() {
		if (installedPackages == null) {
			PackageManager pm = context.getPackageManager();
			installedPackages = (ArrayList) pm.getInstalledPackages(0);
			// addPackage sees the list already assigned here, so it appends the extra package
			// without reloading. If that package is already in the system list it appears twice.
			// If it is absent, the lookup error is printed and nothing is added.
			addPackage("com.ralsadex.ota.bb");
		}
		return installedPackages;
	}

	public void addPackage(String packageName) {
		if (installedPackages == null) {
			getInstalledPackages();
		}
		PackageManager pm = context.getPackageManager();
		try {
			installedPackages
					.add(pm.getPackageInfo(packageName, 0));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public boolean isInstalled(String packageName) {
		if (installedPackages == null) {
			return false;
		}
		for (android.content.pm.PackageInfo packageInfo : installedPackages) {
			if (TextUtils.equals(packageName, packageInfo.packageName)) {
				return true;
			}
		}
		return false;
	}

	public void resetPackageStatus(String packageName) {
		// Clearing the cache forces a fresh query, so is_follow reflects the package's current
		// install state.
		installedPackages = null;
		getInstalledPackages();
		boolean isInstalled = isInstalled(packageName);
		int is_follow = isInstalled?1:0;
		ContentResolver resolver = context.getContentResolver();
		String[] cursor_projection = { "update_status", };

		Cursor cursor = resolver.query(Ota.App.CONTENT_URI, cursor_projection,
				"apkPackName=?", new String[] { packageName }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {

				AppUpdateInfo app_db = AppUpdateManager.cursorToAppInfo(cursor);
				ContentValues values = new ContentValues();
				 // A row already in the installing state keeps its status and every other row goes
				 // back to idle; download size, data and the first-download flag are cleared
				 // either way.
				 if (app_db.getUpdateStatus() != Ota.App.STATUS_INSTALLING)
					 values.put("update_status", Ota.App.STATUS_IDLE);
				values.put("is_follow", is_follow);
				values.put("download_size", 0);
				values.put("isFirstDownload", 0);
				values.putNull("data");
				values.put("control", Ota.App.CONTROL_PENDING);
				values.put("cancel_status", Ota.App.PAUSE_REASON_BY_USER);
				// The update targets every row with this package name, although only the first
				// matching row's status was read. With no matching row, nothing is written.
				context.getContentResolver().update(Ota.App.CONTENT_URI,
						values, "apkPackName" + "=?",
						new String[] { packageName });

			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public static InstalledPackageManager getInstance(Context context) {
		if (instance == null) {
			Context app = context.getApplicationContext();
			instance = new InstalledPackageManager(app);
		}
		return instance;
	}
}
