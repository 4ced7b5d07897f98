/*
 * Holds the registration fields that FcmRegisterBuilder fills in and serializes them into a flat
 * JSON string. toJson defines identity: equals compares the JSON strings of both entities and
 * hashCode hashes that same string, so the two stay consistent. Null, empty or "null" strings and
 * negative ints are left out of the JSON through the DeviceUtils put helpers, while toString
 * prints every field as it is.
 */
package com.ralsadex.mibc.library.net.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmRegisterEntity {

    /**
     * Fields are package-private so the builder in this package can assign them directly.
     */
    String token;
    String androidId;
    String imei;
    String mac;
    String imsi;
    String appId;
    String uuid;
    String model;
    String brand;
    String serialNo;
    String language;

    int appVersionCode;
    String appVersionName;

    int osVersionCode;
    String osVersionName;

    String screenResolution;
    String cu;
    String cuVersion;

    String sdkVersion;
    String operator;

    @Override
    public String toString() {
        // protocolVersion is printed as the constant 2, matching the value toJson always writes.
        return "FcmRegisterEntity{" +
                "token='" + token + '\'' +
                ", androidId='" + androidId + '\'' +
                ", imei='" + imei + '\'' +
                ", mac='" + mac + '\'' +
                ", imsi='" + imsi + '\'' +
                ", appId='" + appId + '\'' +
                ", uuid='" + uuid + '\'' +
                ", model='" + model + '\'' +
                ", brand='" + brand + '\'' +
                ", serialNo='" + serialNo + '\'' +
                ", language='" + language + '\'' +
                ", appVersionCode=" + appVersionCode +
                ", appVersionName='" + appVersionName + '\'' +
                ", osVersionCode=" + osVersionCode +
                ", osVersionName='" + osVersionName + '\'' +
                ", screenResolution='" + screenResolution + '\'' +
                ", cu='" + cu + '\'' +
                ", cuVersion='" + cuVersion + '\'' +
                ", protocolVersion=2" +
                ", sdkVersion=" + sdkVersion +
                ", operator=" + operator +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        // Two entities are equal when they serialize to the same JSON. A field holding null, an
        // empty string or "null" therefore compares the same across instances, because toJson
        // omits all three.
        if (!(obj instanceof FcmRegisterEntity)) {
            return false;
        }
        FcmRegisterEntity another = (FcmRegisterEntity) obj;
        try {
            return this.toJson().equals(another.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only when toJson throws; equality then falls back to identity.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        try {
            // Hashes the same JSON text that equals compares, so equal entities give equal hashes.
            return this.toJson().hashCode();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.hashCode();
    }

    public String toJson() throws JSONException {
        JSONObject json = new JSONObject();

        DeviceUtils.putStringField(json, "token", token);
        DeviceUtils.putStringField(json, "androidId", androidId);
        DeviceUtils.putStringField(json, "imei", imei);
        DeviceUtils.putStringField(json, "mac", mac);
        DeviceUtils.putStringField(json, "imsi", imsi);
        DeviceUtils.putStringField(json, "appId", appId);
        DeviceUtils.putStringField(json, "uuid", uuid);
        DeviceUtils.putStringField(json, "model", model);
        DeviceUtils.putStringField(json, "serialNo", serialNo);
        DeviceUtils.putStringField(json, "language", language);

        // An appVersionCode of -1 from a failed package lookup is omitted here.
        DeviceUtils.putIntField(json, "appVersionCode", appVersionCode);
        DeviceUtils.putStringField(json, "appVersionName", appVersionName);

        DeviceUtils.putIntField(json, "osVersionCode", osVersionCode);
        DeviceUtils.putStringField(json, "osVersionName", osVersionName);
        DeviceUtils.putStringField(json, "screenResolution", screenResolution);
        DeviceUtils.putStringField(json, "cu", cu);
        DeviceUtils.putStringField(json, "cuVersion", cuVersion);
        // protocolVersion is fixed at 2 and depends on no field.
        DeviceUtils.putIntField(json, "protocolVersion", 2);
        DeviceUtils.putStringField(json, "sdkVersion", sdkVersion);
        DeviceUtils.putStringField(json, "operator", operator);
        DeviceUtils.putStringField(json, "brand", brand);

        // Keys keep insertion order, so two entities with the same values always produce the same
        // string.
        return json.toString();
    }
}
