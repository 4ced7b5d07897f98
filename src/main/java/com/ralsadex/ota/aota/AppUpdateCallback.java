/*
 * Contract for receiving an app update list, with whether it was read locally, plus status codes.
 */
package com.ralsadex.ota.aota;

import com.ralsadex.ota.model.AppUpdateInfo;

import java.util.ArrayList;

public interface AppUpdateCallback {

    public void onResult(ArrayList<AppUpdateInfo> appUpdateInfoList, boolean readFromLocal);

    public void onStatus(int status);
}
