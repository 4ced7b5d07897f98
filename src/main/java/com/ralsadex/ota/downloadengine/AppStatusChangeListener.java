/*
 * Callback that passes an updated AppUpdateInfo to a listener.
 */
package com.ralsadex.ota.downloadengine;

import com.ralsadex.ota.model.AppUpdateInfo;

public interface AppStatusChangeListener {
    void onAppUpdate(AppUpdateInfo mInfo);
}
