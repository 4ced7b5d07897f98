/*
 * Parcelable creator for DownloadTask: createFromParcel hands the Parcel to DownloadTask's Parcel
 * constructor, and newArray returns a null-filled array.
 */
package com.ralsadex.ota.model;

import android.os.Parcel;
import android.os.Parcelable;

final class DownloadTaskCreator implements Parcelable.Creator<DownloadTask> {

    @Override
    public DownloadTask createFromParcel(Parcel source) {
        return new DownloadTask(source);
    }

    @Override
    public DownloadTask[] newArray(int size) {
        return new DownloadTask[size];
    }
}
