/*
 * Parcelable creator for AppDetail that builds an empty instance and fills it through its own
 * readFromParcel, passing 0 as the second argument.
 */
package com.ralsadex.ota.model;

import android.os.Parcel;
import android.os.Parcelable;

final class AppDetailCreator implements Parcelable.Creator<AppDetail> {

    @Override
    public AppDetail createFromParcel(Parcel source) {
        // Parcel reads are positional, so the fields must come back in the same order they were
        // written.
        AppDetail app = new AppDetail();
        app.readFromParcel(source,0);
        return app;
    }

    @Override
    public AppDetail[] newArray(int size) {
        return new AppDetail[size];
    }

}
