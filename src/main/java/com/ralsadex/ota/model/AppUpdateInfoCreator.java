/*
 * Parcelable creator for AppUpdateInfo: it builds an empty instance, lets readFromParcel restore
 * its fields from the Parcel with 0 as the second argument, and returns it.
 */
package com.ralsadex.ota.model;

import android.os.Parcel;
import android.os.Parcelable;

final class AppUpdateInfoCreator implements Parcelable.Creator<AppUpdateInfo>{

    @Override
    public AppUpdateInfo createFromParcel(Parcel source) {
        AppUpdateInfo appUpdateInfo=new AppUpdateInfo();
        appUpdateInfo.readFromParcel(source,0);
        return appUpdateInfo;
    }

    @Override
    public AppUpdateInfo[] newArray(int size) {
        // Elements stay null until the caller fills them.
        return new AppUpdateInfo[size];
    }
}
