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
 * The setters write into PushMsgEntity fields whose names differ from the setter names. This
 * mapping alone decides where each value lands: setAppKey to appid, setAction to pushType1,
 * setDeviceToken to pushId, setNetwork to pushShowType, setEventName to lockscreenShow,
 * setAppVersion to messageResult.
 */
public class DeviceRegisterBuilder {

    private PushMsgEntity entity;

    public DeviceRegisterBuilder() {
        entity = new PushMsgEntity();
    }

    //App key
    public DeviceRegisterBuilder setAppKey(String appKey) {
        entity.appid = appKey;
        return this;
    }

    public DeviceRegisterBuilder setAction(String action) {
        entity.pushType1 = action;
        return this;
    }

    public DeviceRegisterBuilder setDeviceToken(String token) {
        entity.pushId = token;
        return this;
    }

    //network
    public DeviceRegisterBuilder setNetwork(String network) {
        entity.pushShowType = network;
        return this;
    }

    public DeviceRegisterBuilder setEventName(String eventname) {
        entity.lockscreenShow = eventname;
        return this;
    }

    public DeviceRegisterBuilder setAppVersion(String appversion) {
        entity.messageResult = appversion;
        return this;
    }

    /**
     * network is filled here from NetworkUtils, separately from pushShowType, which setNetwork
     * writes.
     */
    public DeviceRegisterBuilder collectDeviceInfo(Context context) {

        entity.androidid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        entity.imei = DeviceUtils.getImei(context);
        entity.mac = DeviceUtils.getMacAddress(context);

        entity.imsi = DeviceUtils.getImsi(context);
        entity.uuid = DeviceUtils.getOrCreateUuid(context);
        entity.model = Build.MODEL;
        entity.lang = Locale.getDefault().getLanguage();

        entity.appVersionCode = DeviceUtils.getVersionCode(context);
        // Comes from the package lookup; setAppVersion writes messageResult, not this field.
        entity.appVersion = DeviceUtils.getVersionName(context);
        entity.osVersion = Build.VERSION.SDK_INT + "";

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        entity.heightXwidth = dm.widthPixels + "x" + dm.heightPixels;

        entity.sdk = "v7.0.0.0.0211.0_1012";
        entity.brand = Build.BRAND;

        // timestamp and userTime are read separately, so they can differ by the time between the
        // two calls.
        entity.timestamp = System.currentTimeMillis() + "";
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        entity.userTime = df.format(new Date());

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
        entity.systemSettingArea = Locale.getDefault().getCountry();

        return this;
    }

    public PushMsgEntity build() {

        return entity;
    }

}
