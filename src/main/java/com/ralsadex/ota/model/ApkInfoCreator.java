/*
 * Parcelable creator for ApkInfo: createFromParcel passes the whole Parcel to ApkInfo's Parcel
 * constructor, and newArray returns a null-filled array of the requested size.
 */
package com.ralsadex.ota.model;

import android.os.Parcel;
import android.os.Parcelable;

final class ApkInfoCreator implements Parcelable.Creator<ApkInfo> {

    @Override
    public ApkInfo createFromParcel(Parcel source) {
        return new ApkInfo(source);
    }

    @Override
    public ApkInfo[] newArray(int size) {
        return new ApkInfo[size];
    }

}
