/*
 * Holds one push log record from PushLogBuilder and serializes it into a flat JSON object whose
 * keys match the field names. getType is the only accessor; every other value leaves through
 * toJson or toString. equals and hashCode are not overridden here, so instances compare by
 * identity, unlike the other entities in this package.
 */
package com.ralsadex.mibc.library.net.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class PushLogEntity {

    String type;
    int messageId;
    /**
     * -1 by default from the builder, which keeps it out of the JSON.
     */
    int status;
    /**
     * Milliseconds since the epoch, set once when the builder is created.
     */
    long logTime;

    String androidId;
    String imei;
    String mac;
    String imsi;
    String appId;
    String uuid;
    String model;
    String language;

    int appVersionCode;
    String appVersionName;

    int osVersionCode;
    String osVersionName;

    String sdkLog;
    String exceptionClass;


    @Override
    public String toString() {
        return "PushLogEntity{" +
                "type='" + type + '\'' +
                ", messageId=" + messageId +
                ", status=" + status +
                ", logTime=" + logTime +
                ", androidId='" + androidId + '\'' +
                ", imei='" + imei + '\'' +
                ", mac='" + mac + '\'' +
                ", imsi='" + imsi + '\'' +
                ", appId='" + appId + '\'' +
                ", uuid='" + uuid + '\'' +
                ", model='" + model + '\'' +
                ", language='" + language + '\'' +
                ", appVersionCode=" + appVersionCode +
                ", appVersionName='" + appVersionName + '\'' +
                ", osVersionCode=" + osVersionCode +
                ", osVersionName='" + osVersionName + '\'' +
                ", sdkLog='" + sdkLog + '\'' +
                ", exceptionClass='" + exceptionClass + '\'' +
                '}';
    }

    public String getType() {
        return type;
    }


    /**
     * Keys follow insertion order. Null, empty or "null" strings and negative numbers are omitted,
     * so the JSON can have fewer keys than the entity has fields.
     */
    public String toJson() throws JSONException {
        JSONObject json = new JSONObject();

        DeviceUtils.putStringField(json, "type", type);
        // messageId and status are dropped when negative; a messageId of 0 is still written.
        DeviceUtils.putIntField(json, "messageId", messageId);
        DeviceUtils.putIntField(json, "status", status);
        // logTime goes through the long helper, so it is not narrowed to int.
        DeviceUtils.putLongField(json, "logTime", logTime);

        DeviceUtils.putStringField(json, "androidId", androidId);
        DeviceUtils.putStringField(json, "imei", imei);
        DeviceUtils.putStringField(json, "mac", mac);
        DeviceUtils.putStringField(json, "imsi", imsi);
        DeviceUtils.putStringField(json, "appId", appId);
        DeviceUtils.putStringField(json, "uuid", uuid);
        DeviceUtils.putStringField(json, "model", model);
        DeviceUtils.putStringField(json, "language", language);

        DeviceUtils.putIntField(json, "appVersionCode", appVersionCode);
        DeviceUtils.putStringField(json, "appVersionName", appVersionName);

        DeviceUtils.putIntField(json, "osVersionCode", osVersionCode);
        DeviceUtils.putStringField(json, "osVersionName", osVersionName);

        DeviceUtils.putStringField(json, "sdkLog", sdkLog);
        DeviceUtils.putStringField(json, "exceptionClass", exceptionClass);

        return json.toString();
    }
}
