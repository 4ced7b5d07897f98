/*
 * Builds the payload for push token registration. Callers set the token and app id,
 * collectDeviceInfo fills every device, app and OS field from DeviceUtils and Build, and build
 * hands back the entity. The builder keeps one entity for its whole life, and the setters and
 * collectDeviceInfo touch separate fields, so they can run in any order. Later calls still change
 * an entity that build has already returned.
 */
package com.ralsadex.mibc.library.net.entity;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.Locale;

public class FcmRegisterBuilder {

    private FcmRegisterEntity entity;

    public FcmRegisterBuilder() {
        entity = new FcmRegisterEntity();
    }

    public FcmRegisterBuilder setToken(String token) {
        entity.token = token;
        return this;
    }

    public FcmRegisterBuilder setAppId(String appId) {
        entity.appId = appId;
        return this;
    }

    public FcmRegisterBuilder collectDeviceInfo(Context context) {

        entity.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        entity.imei = DeviceUtils.getImei(context);
        entity.mac = DeviceUtils.getMacAddress(context);
        entity.imsi = DeviceUtils.getImsi(context);
        entity.uuid = DeviceUtils.getOrCreateUuid(context);
        entity.model = Build.MODEL;
        entity.serialNo = DeviceUtils.getSerialNumber(context);
        entity.language = Locale.getDefault().getLanguage();

        entity.appVersionCode = DeviceUtils.getVersionCode(context);
        entity.appVersionName = DeviceUtils.getVersionName(context);

        entity.osVersionCode = Build.VERSION.SDK_INT;
        entity.osVersionName = Build.VERSION.RELEASE;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width comes first, so a 1080 by 1920 screen gives "1080x1920"; the numbers follow the
        // current display orientation.
        entity.screenResolution = dm.widthPixels + "x" + dm.heightPixels;

        entity.cu = DeviceUtils.getReferenceCode();
        entity.cuVersion = DeviceUtils.getOtaVersion();
        entity.operator = DeviceUtils.getOperatorName(context);
        entity.sdkVersion = "v7.0.0.0.0211.0_1012";
        entity.brand = Build.BRAND;



        return this;
    }

    /**
     * Returns the held instance itself, not a copy.
     */
    public FcmRegisterEntity build() {

        return entity;
    }

}
