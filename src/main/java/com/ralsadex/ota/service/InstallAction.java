/*
 * Last step of a firmware install: clears the stored download id, then passes the package file to
 * RecoverySystem.installPackage, which reboots into recovery to apply it. An IOException is logged
 * and reported through the service's onInstallFailed.
 */
package com.ralsadex.ota.service;

import android.os.Build;
import android.os.RecoverySystem;
import android.util.Log;

import com.ralsadex.ota.library.storage.StorageUtils;
import com.ralsadex.ota.utils.Logger;
import com.ralsadex.ota.utils.UpdatePreferences;

import java.io.File;
import java.io.IOException;

import rx.functions.Action1;

final class InstallAction implements Action1<Integer> {
    final DownloadObserver observer;
    final File file;

    InstallAction(DownloadObserver observer, File file) {
        this.observer = observer;
        this.file = file;
    }

    @Override
    public void call(Integer count) {
        try {
            // Cleared first because a successful installPackage reboots the device and does not
            // return here.
            UpdatePreferences.getInstance(observer.service).putString("download_id", "");

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                RecoverySystem.installPackage(observer.service, file);
            } else {
                // Above Android M the path goes through translateEmulatedPath before reaching
                // recovery; on M and below the file is used as given.
                RecoverySystem.installPackage(observer.service, StorageUtils.translateEmulatedPath(file));
            }
        } catch (IOException e) {
            Logger.warn(FotaUpdateService.TAG, "installPackage failed :" + Log.getStackTraceString(e));
            observer.service.onInstallFailed();
        }
    }
}
