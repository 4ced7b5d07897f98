/*
 * Callback for an app-update load that decides whether to show a big image for one package. When
 * results arrive, it reads that package's row from the Ota.App provider. It passes the app to the
 * service's loadBigImage if the app is not installed, or if it is installed and the update mode is
 * 0. The list it receives is used only for its size in log lines, and status callbacks are only
 * logged.
 */
package com.ralsadex.ota.service;

import android.content.Context;
import android.database.Cursor;

import com.ralsadex.ota.aota.AppUpdateCallback;
import com.ralsadex.ota.aota.AppUpdateManager;
import com.ralsadex.ota.model.AppUpdateInfo;
import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.utils.Logger;
import com.ralsadex.ota.utils.OtaUtils;

import java.util.ArrayList;

final class LocalUpdateLoader implements
        AppUpdateCallback {
    final FotaPushService service;
    final Context context;
    final String packageName;

    LocalUpdateLoader(FotaPushService service, Context context, String packageName) {
        this.service = service;
        this.context = context;
        this.packageName = packageName;
    }

    @Override
    public void onResult(ArrayList<AppUpdateInfo> infos, boolean isFromNetwork) {
        // try-with-resources closes the cursor even when the lookup or the image loading throws.
        try (Cursor cursor = context.getContentResolver().query(
                Ota.App.CONTENT_URI, null, "apkPackName =? ", new String[]{packageName}, null);) {
            AppUpdateInfo app = null;
            if (cursor != null) {
                // the last matching row wins
                while (cursor.moveToNext()) {
                    app = AppUpdateManager.cursorToAppInfo(cursor);
                }
            }
            if (app != null) {
                if (!service.isPackageInstalled(context, app.getPackageName())) {
                    service.loadBigImage(context, app);
                } else {
                    if (OtaUtils.getUpdateMode(context) == 0) {
                        service.loadBigImage(context, app);
                    }
                }
            } else {
                Logger.info(FotaPushService.TAG, "app == null:" + infos.size());
            }
        } catch (Exception e) {
            e.getStackTrace();
            Logger.info(FotaPushService.TAG, "Exception:" + e.getMessage());
        }
        Logger.info(FotaPushService.TAG, "onLoadCompleted:" + infos.size());
    }

    @Override
    public void onStatus(int status) {
        Logger.info(FotaPushService.TAG, "checkUpOnLoadError:status-" + status);
    }
}
