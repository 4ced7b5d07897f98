/*
 * Assembles one push-message event as a PushMsgEntity. The setters each write one field and return
 * the builder for chaining; collectDeviceInfo fills the device, app, time, network and location
 * fields from the context and never touches the setter fields, so the two may be called in either
 * order. build hands back the same entity instance, not a copy.
 */
package com.ralsadex.mibc.library.net.entity;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.ralsadex.mibc.library.util.LocationUtils;
import com.ralsadex.mibc.library.util.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds one push-message event. setAction fills pushType1; the other setters fill the field of
 * their own name.
 */
public class PushMsgBuilder {

    private PushMsgEntity entity;

    public PushMsgBuilder() {
        entity = new PushMsgEntity();
    }

    public PushMsgBuilder setAppId(String appId) {
        entity.appid = appId;
        return this;
    }

    public PushMsgBuilder setAction(String action) {
        entity.pushType1 = action;
        return this;
    }

    public PushMsgBuilder setPushId(String pushId) {
        entity.pushId = pushId;
        return this;
    }

    public PushMsgBuilder setPushShowType(String pushShowType) {
        entity.pushShowType = pushShowType;
        return this;
    }

    public PushMsgBuilder setLockscreenShow(String lockscreenShow) {
        entity.lockscreenShow = lockscreenShow;
        return this;
    }

    public PushMsgBuilder setMessageResult(String messageResult) {
        entity.messageResult = messageResult;
        return this;
    }

    /**
     * network is filled here from NetworkUtils, separately from pushShowType, which
     * setPushShowType writes.
     */
    public PushMsgBuilder collectDeviceInfo(Context context) {

        entity.androidid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        entity.imei = DeviceUtils.getImei(context);
        entity.mac = DeviceUtils.getMacAddress(context);

        entity.imsi = DeviceUtils.getImsi(context);
        entity.uuid = DeviceUtils.getOrCreateUuid(context);
        entity.model = Build.MODEL;
        entity.lang = Locale.getDefault().getLanguage();

        entity.appVersionCode = DeviceUtils.getVersionCode(context);
        // Comes from the package lookup; setMessageResult writes messageResult, not this field.
        entity.appVersion = DeviceUtils.getVersionName(context);
        // The API level number, e.g. "28", not the release name.
        entity.osVersion = Build.VERSION.SDK_INT + "";

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width comes first, e.g. "1080x1920" on a portrait phone; both values follow the current
        // orientation.
        entity.heightXwidth = dm.widthPixels + "x" + dm.heightPixels;

        // A fixed string compiled into the code, not read from any package.
        entity.sdk = "v7.0.0.0.0211.0_1012";
        entity.brand = Build.BRAND;

        // timestamp and userTime are read separately, so they can differ by the time between the
        // two calls.
        entity.timestamp = System.currentTimeMillis() + "";
        // Uses the default zone and locale, so userTime is local wall time with no zone, while
        // timestamp is epoch milliseconds; a new formatter is made each call because
        // SimpleDateFormat is not thread-safe.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        entity.userTime = df.format(new Date());

        // null when no network is connected.
        entity.network = NetworkUtils.getNetworkType(context);
        Location location = LocationUtils.getLocation(context);
        // With no location fix both coordinates become "0" rather than null.
        if (location == null) {
            entity.latitude = "0";
            entity.longitude = "0";
        } else {
            entity.latitude = location.getLatitude() + "";
            entity.longitude = location.getLongitude() + "";
        }

        entity.source = context.getPackageName();
        // May be empty when the default locale has no country.
        entity.systemSettingArea = Locale.getDefault().getCountry();

        return this;
    }

    public PushMsgEntity build() {

        // Later setter calls on this builder still change the entity returned here.
        return entity;
    }

}
