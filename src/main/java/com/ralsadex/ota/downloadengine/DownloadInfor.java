/*
 * Pairs a running download's Future with its AppDownloadTask so both can be looked up together.
 * clear drops both references, and toString renders the task's package name, update status and
 * cancel status for logging.
 */
package com.ralsadex.ota.downloadengine;

import com.ralsadex.ota.model.AppUpdateInfo;

import java.util.concurrent.Future;

public class DownloadInfor {

    public Future call;
    public AppDownloadTask downloadTask;

    public void clear() {
        call = null;
        downloadTask = null;
    }

    @Override
    public String toString() {
        StringBuilder mStringBuilder = new StringBuilder();
        mStringBuilder.append("DownloadInfor ");
        mStringBuilder.append("AppDownloadTask: ");
        if (downloadTask != null) {
            // The task's info must be non-null here, since its getters are called without a check.
            AppUpdateInfo updateInfo = downloadTask.getmInfo();
            mStringBuilder.append(updateInfo.getPackageName());
            mStringBuilder.append(" update status: ");
            mStringBuilder.append(updateInfo.getUpdateStatus());
            mStringBuilder.append(" cancel status: ");
            mStringBuilder.append(updateInfo.getCancelStatus());
        } else {
            mStringBuilder.append(" == null");
        }
        return mStringBuilder.toString();
    }
}
