/*
 * Holds one device action event and serializes it as nested JSON: a root with an appkey, an
 * operationp array holding a single event object, and a basep object of device fields. Every value
 * goes through putStringOrZero, so each key is always present and missing or blank values read as
 * "0". equals and hashCode both work on that JSON string. toString prints the raw fields under
 * names close to the JSON keys.
 */
package com.ralsadex.mibc.library.net.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushActionEntity {

    String androidId;
    String imei;
    String mac;
    String imsi;
    String appId;
    String userTime;
    String model;
    String brand;
    String language;
    String lng;
    String lat;
    String source;
    String systemSettingArea;
    String timestamp;
    String network;
    String action;

    int appVersionCode;
    String appVersion;

    /**
     * Kept as text because PushActionBuilder stores the SDK level as a string.
     */
    String osVersionCode;
    String heightXwidth;

    String sdkVersion;


    @Override
    public String toString() {
        return "PushActionEntity{" +
                " androidid='" + androidId + '\'' +
                ", imei='" + imei + '\'' +
                ", mac='" + mac + '\'' +
                ", imsi='" + imsi + '\'' +
                ", appId='" + appId + '\'' +
                ", user_time='" + userTime + '\'' +
                ", model='" + model + '\'' +
                ", brand='" + brand + '\'' +
                ", lang='" + language + '\'' +
                ", lng='" + lng + '\'' +
                ", lat='" + lat + '\'' +
                ", source='" + source + '\'' +
                ", system_setting_area='" + systemSettingArea + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", network='" + network + '\'' +
                ", action='" + action + '\'' +
                ", app_version_code=" + appVersionCode +
                ", app_version='" + appVersion + '\'' +
                ", osVersionCode=" + osVersionCode +
                ", heightXwidth='" + heightXwidth + '\'' +
                ", protocolVersion=2" +
                ", SDK=" + sdkVersion +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        // Equality by JSON text: an event with a blank field equals one with "0" in that field,
        // because putStringOrZero turns the blank into "0".
        if (!(obj instanceof PushActionEntity)) {
            return false;
        }
        PushActionEntity another = (PushActionEntity) obj;
        try {
            return this.toJson().equals(another.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Falls back to identity when serialization throws.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        try {
            // Hash of the same JSON text that equals compares.
            return this.toJson().hashCode();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.hashCode();
    }


    public String toJson() throws JSONException {
        JSONObject root = new JSONObject();
        // appkey is a fixed literal, not a field of this entity.
        DeviceUtils.putStringOrZero(root, "appkey", "YOUR_APP_KEY");

        JSONArray rootList = new JSONArray();
        // The single event object placed in the operationp array. Its user_time appears both as a
        // direct key and as a name/value entry in fields.
        JSONObject operationp = new JSONObject();
        DeviceUtils.putStringOrZero(operationp, "user_time", userTime);

        JSONArray fields = new JSONArray();
        JSONObject actionField = new JSONObject();
        DeviceUtils.putStringOrZero(actionField, "name", "action");
        DeviceUtils.putStringOrZero(actionField, "value", action);

        JSONObject userTimeField = new JSONObject();
        DeviceUtils.putStringOrZero(userTimeField, "name", "user_time");
        DeviceUtils.putStringOrZero(userTimeField, "value", userTime);

        // user_time is added to fields before action, so the array order is fixed.
        fields.put(userTimeField);
        fields.put(actionField);
        operationp.put("fields", fields);
        // The event name is the same constant for every action.
        DeviceUtils.putStringOrZero(operationp, "eventname", "t_device_activity");
        rootList.put(operationp);

        root.put("operationp", rootList);


        JSONObject json = new JSONObject();

        DeviceUtils.putStringOrZero(json, "imei", imei);
        // The int is turned into text first. A version code of -1 from a failed lookup is
        // non-empty, so it is sent as "-1" rather than replaced by "0".
        DeviceUtils.putStringOrZero(json, "app_version_code", String.valueOf(appVersionCode));
        DeviceUtils.putStringOrZero(json, "app_version", appVersion);
        DeviceUtils.putStringOrZero(json, "lang", language);
        DeviceUtils.putStringOrZero(json, "source", source);
        // The os_version key carries the SDK level, for example "28".
        DeviceUtils.putStringOrZero(json, "os_version", osVersionCode);
        DeviceUtils.putStringOrZero(json, "system_setting_area", systemSettingArea);


        DeviceUtils.putStringOrZero(json, "model", model);
        DeviceUtils.putStringOrZero(json, "brand", brand);
        DeviceUtils.putStringOrZero(json, "timestamp", timestamp);
        DeviceUtils.putStringOrZero(json, "appid", appId);
        DeviceUtils.putStringOrZero(json, "network", network);
        DeviceUtils.putStringOrZero(json, "lng", lng);
        DeviceUtils.putStringOrZero(json, "lat", lat);

        DeviceUtils.putStringOrZero(json, "heightxwidth", heightXwidth);
        DeviceUtils.putStringOrZero(json, "androidid", androidId);
        DeviceUtils.putStringOrZero(json, "mac", mac);
        DeviceUtils.putStringOrZero(json, "sdk", sdkVersion);
        DeviceUtils.putStringOrZero(json, "imsi", imsi);


        // The result has the shape
        // {"appkey":…,"operationp":[{"user_time":…,"fields":[{"name":"user_time",…},{"name":"action",…}],"eventname":…}],"basep":{…}}
        // with keys in insertion order.
        root.put("basep", json);

        return root.toString();
    }
}
