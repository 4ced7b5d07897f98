/*
 * Rebuilds an App from a Parcel by making an empty App and letting its readFromParcel fill it,
 * with 0 as the second argument; newArray returns a null-filled array.
 */
package com.ralsadex.ota.model;

import android.os.Parcel;
import android.os.Parcelable;

final class AppCreator implements Parcelable.Creator<App> {

    @Override
    public App createFromParcel(Parcel source) {
        // The no-argument constructor runs first, so readFromParcel must read fields back in the
        // order they were written.
        App app = new App();
        app.readFromParcel(source,0);
        return app;
    }

    @Override
    public App[] newArray(int size) {
        return new App[size];
    }

}
