/*
 * Builds one push log record. The constructor stamps the creation time and a default status, the
 * setters fill the log-specific values, and collectDeviceInfo adds device, app and OS identity.
 * build returns the held entity without copying it.
 */
package com.ralsadex.mibc.library.net.entity;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

public class PushLogBuilder {

    private PushLogEntity entity;

    public PushLogBuilder() {
        entity = new PushLogEntity();
        // The log time is the builder's creation time, not the time build is called.
        entity.logTime = System.currentTimeMillis();
        // -1 marks an unset status. putIntField drops negatives, so the status key is missing from
        // the JSON unless setStatus is called with zero or more.
        entity.status = -1;
    }

    public PushLogBuilder setType(String type) {
        entity.type = type;
        return this;
    }

    /**
     * messageId defaults to 0, which is non-negative and therefore always written to the JSON.
     */
    public PushLogBuilder setMessageId(int messageId) {
        entity.messageId = messageId;
        return this;
    }

    public PushLogBuilder setStatus(int status) {
        entity.status = status;
        return this;
    }

    public PushLogBuilder setAppId(String appId) {
        entity.appId = appId;
        return this;
    }

    public PushLogBuilder setSdkLog(String log) {
        entity.sdkLog = log;
        return this;
    }

    public PushLogBuilder setExceptionClass(String exceptionClass) {
        entity.exceptionClass = exceptionClass;
        return this;
    }

    /**
     * Fills fewer fields than the other builders: no serial number, brand, screen size, location
     * or OTA values are gathered here.
     */
    public PushLogBuilder collectDeviceInfo(Context context) {

        entity.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        entity.imei = DeviceUtils.getImei(context);
        entity.mac = DeviceUtils.getMacAddress(context);
        entity.imsi = DeviceUtils.getImsi(context);
        entity.uuid = DeviceUtils.getOrCreateUuid(context);
        entity.model = Build.MODEL;
        entity.language = Locale.getDefault().getLanguage();

        entity.appVersionCode = DeviceUtils.getVersionCode(context);
        entity.appVersionName = DeviceUtils.getVersionName(context);

        entity.osVersionCode = Build.VERSION.SDK_INT;
        entity.osVersionName = Build.VERSION.RELEASE;

        return this;
    }

    public PushLogEntity build() {

        return entity;
    }

}
