/*
 * Uninstalls the info's package through PackageInstallerHelper on the calling thread and copies
 * the returned result and error code into the AppUpdateInfo. Then, if a listener is set, it posts
 * a single completion action to the Android main thread through an Rx Observable.
 */
package com.ralsadex.ota.downloadengine;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ralsadex.ota.library.PackageInstallerHelper;
import com.ralsadex.ota.model.AppUpdateInfo;

import rx.Observable;

public class AppUninstallTask implements Runnable {

    private static final int UNINSTALL_COMPLETE = 1;
    /**
     * Initial values only; startUninstall overwrites both from the returned bundle's result and
     * erro_code entries before run copies them into the info.
     */
    private int uninstallResult = 493;
    private int errorCode = 492;
    private PackageManager pm;
    AppUpdateInfo mInfo;
    AppInstallStatusListener callback;
    Bundle result = null;

    public AppUninstallTask(AppUpdateInfo mInfo, AppInstallStatusListener callback,
                            PackageManager pm) {
        this.mInfo = mInfo;
        this.callback = callback;
        this.pm = pm;
    }

    @Override
    public void run() {
        startUninstall();
        mInfo.setUpdateStatus(uninstallResult);
        mInfo.setCancelStatus(errorCode);
        runInMainThread(UNINSTALL_COMPLETE);
    }

    private void startUninstall() {
        PackageInstallerHelper mInstallerHelper = new PackageInstallerHelper(pm);
        result = mInstallerHelper.uninstallPackage(mInfo.getPackageName());
        uninstallResult = result.getInt("result");
        errorCode = result.getInt("erro_code");
    }

    private void runInMainThread(final int action) {
        if (callback == null) {
            return;
        }
        Observable.create(new AppUninstallEmitter(this, action)).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new AppUninstallAction(this));
    }

}
