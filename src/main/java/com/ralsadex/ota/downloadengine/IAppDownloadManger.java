/*
 * Contract for a download manager: queueing and cancelling downloads singly or in lists, a
 * separate cancel made by the user, listener management, and starting automatic downloads.
 */
package com.ralsadex.ota.downloadengine;

import com.ralsadex.ota.model.AppUpdateInfo;

import java.util.List;

public interface IAppDownloadManger {

    void addDownloadTask(AppUpdateInfo appInfor);

    void addDownloadTask(List<AppUpdateInfo> appInforList);

    void cancelDownloadTask(AppUpdateInfo appInfor);

    void cancelDownloadTask(List<AppUpdateInfo> appInforList);

    void cancelDownloadTaskByUser(AppUpdateInfo appInfor);

    void removeStatusChangeListner();

    void setAppStateChangeListener(AppStatusChangeListener mListener);

    void startAutoDownload();

}
