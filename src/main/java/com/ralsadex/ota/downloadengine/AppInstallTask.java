/*
 * Installs a downloaded APK on a worker thread and reports the outcome through the AppUpdateInfo
 * it was given. run marks the info as installing and notifies the listener. It installs only when
 * the download looks complete, then writes the result and error code back to the info and notifies
 * again. Both notifications go through an Rx Observable observed on the Android main thread, so
 * the listener's side does not run on the installing thread.
 */
package com.ralsadex.ota.downloadengine;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.ralsadex.ota.library.PackageInstallerHelper;
import com.ralsadex.ota.model.AppUpdateInfo;
import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.utils.Logger;

import java.io.File;

import rx.Observable;

public class AppInstallTask implements Runnable {
    private static final String TAG = AppInstallTask.class.getSimpleName();
    /**
     * Action codes passed to the emitter: started is sent before installing, and complete is sent
     * after the result is stored.
     */
    public static final int ACTION_ISNTALL_STARTED = 0;
    public static final int ACTION_INSTALL_COMPLETE = 1;
    private int installResult = Ota.App.STATUS_INSTALL_FAIL;
    private int errorCode = Ota.App.STATUS_FILE_ERROR;
    AppUpdateInfo mInfo;
    AppInstallStatusListener callback;
    private PackageManager pm;

    Bundle result = null;

    public AppInstallTask(AppUpdateInfo mInfo, AppInstallStatusListener callback,
                          PackageManager pm) {
        this.mInfo = mInfo;
        this.callback = callback;
        this.pm = pm;
    }

    @Override
    public void run() {
        mInfo.setUpdateStatus(Ota.App.STATUS_INSTALLING);
        runInMainThread(ACTION_ISNTALL_STARTED);

        // The install runs only when the recorded download size equals the expected size and the
        // file exists; otherwise the initial fail and file-error values are reported.
        if (isDownloadComplete()) {
            startInstall();
        }

        mInfo.setUpdateStatus(installResult);
        mInfo.setCancelStatus(errorCode);
        mInfo.setDownloadSize(0L);
        runInMainThread(ACTION_INSTALL_COMPLETE);
    }

    public boolean isDownloadComplete() {
        long downloadSize = mInfo.getDownloadSize();
        long totalSize = mInfo.getSize();
        File file = new File(mInfo.getDownloadPath());

        return downloadSize == totalSize && file.exists();
    }

    private void startInstall() {
        PackageInstallerHelper mInstallerHelper = new PackageInstallerHelper(pm);
        File file = new File(mInfo.getDownloadPath());
        result = mInstallerHelper.installApk(Uri.fromFile(file));

        installResult = result.getInt("result");
        if (installResult == Ota.App.STATUS_INSTALL_FAIL) {
            errorCode = result.getInt("erro_code");
        }
        // The APK is deleted after every install attempt, whatever the result.
        boolean isExist = file.exists();
        Logger.info(TAG, "path " + file.toString() + " exists: " + isExist);
        if (isExist) {
            file.delete();
        }
        Logger.info(TAG, "path " + file.toString() + " exists: " + file.exists());
    }

    private void runInMainThread(final int action) {
        if (callback == null) {
            return;
        }
        Observable.create(new AppInstallEmitter(this, action)).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new AppInstallAction(this));
    }

}
