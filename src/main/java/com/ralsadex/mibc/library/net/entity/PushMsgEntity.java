/*
 * Holds one push-message event's device and message fields and turns them into a single JSON
 * report through toJson, which also gives the object its identity for equals and hashCode. toJson
 * builds a root with an "appkey", an "operationp" array holding one "t_push_msg" event, and a
 * "basep" object of device attributes. The event carries "user_time" and a "fields" list of
 * name/value pairs for the push attributes and message_result. The fields are package-private and
 * have no setters here, so code in the same package must fill them before toJson or toString is
 * called.
 */
package com.ralsadex.mibc.library.net.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMsgEntity {

    /**
     * Every value except appVersionCode is kept as a String, so numbers such as coordinates or
     * timestamps pass through toJson as text.
     */
    String imei, androidid, mac, imsi, appid, uuid, model, brand, source, lang,
             longitude, latitude, systemSettingArea, pushType1, pushId, pushShowType,
            lockscreenShow, messageResult, timestamp, userTime, network,
            appVersion, osVersion, heightXwidth, sdk;

    /**
     * This is the only numeric field. toJson converts it with String.valueOf, so an unset value
     * goes out as "0".
     */
    int appVersionCode;

    @Override
    public String toString() {
        // The labels mostly follow the JSON key names rather than the Java field names (lng, lat,
        // push_type1). protocolVersion=2 is a fixed literal that toJson never writes. uuid is
        // printed here but never sent in the JSON.
        return "PushMsgEntity{" +
                " androidid='" + androidid + '\'' +
                ", imei='" + imei + '\'' +
                ", mac='" + mac + '\'' +
                ", imsi='" + imsi + '\'' +
                ", appid='" + appid + '\'' +
                ", uuid='" + uuid + '\'' +
                ", model='" + model + '\'' +
                ", brand='" + brand + '\'' +
                ", source='" + source + '\'' +
                ", lang='" + lang + '\'' +
                ", lng='" + longitude + '\'' +
                ", lat='" + latitude + '\'' +
                ", system_setting_area='" + systemSettingArea + '\'' +
                ", push_type1='" + pushType1 + '\'' +
                ", push_id='" + pushId + '\'' +
                ", push_show_type='" + pushShowType + '\'' +
                ", lockscreen_show='" + lockscreenShow + '\'' +
                ", message_result='" + messageResult + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", user_time='" + userTime + '\'' +
                ", network='" + network + '\'' +
                ", app_version_code=" + appVersionCode +
                ", app_version='" + appVersion + '\'' +
                ", os_version='" + osVersion + '\'' +
                ", heightXwidth='" + heightXwidth + '\'' +
                ", protocolVersion=2" +
                ", SDK=" + sdk +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false before toJson is reached.
        if (!(obj instanceof PushMsgEntity)) {
            return false;
        }
        PushMsgEntity otherEntity = (PushMsgEntity) obj;
        try {
            // Two entities are equal when their serialized strings match exactly. Every field
            // toJson writes takes part, but uuid does not, so entities that differ only in uuid
            // compare equal.
            return this.toJson().equals(otherEntity.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If either serialization throws, this falls back to Object identity.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        try {
            // Hashes the same JSON string that equals compares, so equal entities get equal hash
            // codes. On failure it falls back to the identity hash, just as equals falls back to
            // identity.
            return this.toJson().hashCode();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.hashCode();
    }

    /**
     * Builds a fresh JSONObject tree on every call, so the result reflects the current field
     * values. JSONException from the org.json put methods is passed to the caller.
     */
    public String toJson() throws JSONException {
        JSONObject root = new JSONObject();
        DeviceUtils.putStringOrZero(root, "appkey", "YOUR_APP_KEY");//appkey
        JSONArray rootList = new JSONArray();


        // The single event object. Below it is wrapped in a one-element array under "operationp".
        JSONObject operationp = new JSONObject();

        DeviceUtils.putStringOrZero(operationp, "user_time", userTime);

        // Each push attribute becomes a {"name","value"} object in this array rather than a key of
        // its own. The order of the puts below is the order sent.
        JSONArray fields = new JSONArray();

        JSONObject push_type1 = new JSONObject();
        DeviceUtils.putStringOrZero(push_type1, "name", "push_type1");
        DeviceUtils.putStringOrZero(push_type1, "value", pushType1);

        JSONObject push_id = new JSONObject();
        DeviceUtils.putStringOrZero(push_id, "name", "push_id");
        DeviceUtils.putStringOrZero(push_id, "value", pushId);

        JSONObject push_show_type = new JSONObject();
        DeviceUtils.putStringOrZero(push_show_type, "name", "push_show_type");
        DeviceUtils.putStringOrZero(push_show_type, "value", pushShowType);

        JSONObject lockscreen_show = new JSONObject();
        DeviceUtils.putStringOrZero(lockscreen_show, "name", "lockscreen_show");
        DeviceUtils.putStringOrZero(lockscreen_show, "value", lockscreenShow);

        JSONObject message_result = new JSONObject();
        DeviceUtils.putStringOrZero(message_result, "name", "message_result");
        DeviceUtils.putStringOrZero(message_result, "value", messageResult);

        fields.put(push_type1);
        fields.put(push_id);
        fields.put(push_show_type);
        fields.put(lockscreen_show);
        fields.put(message_result);

        operationp.put("fields", fields);
        DeviceUtils.putStringOrZero(operationp, "eventname", "t_push_msg");

        rootList.put(operationp);

        root.put("operationp", rootList);


        JSONObject basep = new JSONObject();

        //imei
        DeviceUtils.putStringOrZero(basep, "imei", imei);
        // Example: appVersionCode 57 is written as the string "57".
        DeviceUtils.putStringOrZero(basep, "app_version_code", String.valueOf(appVersionCode));
        DeviceUtils.putStringOrZero(basep, "app_version", appVersion);
        DeviceUtils.putStringOrZero(basep, "lang", lang);
        DeviceUtils.putStringOrZero(basep, "source", source);
        DeviceUtils.putStringOrZero(basep, "os_version", osVersion);
        DeviceUtils.putStringOrZero(basep, "system_setting_area", systemSettingArea);
        //model
        DeviceUtils.putStringOrZero(basep, "model", model);
        //brand
        DeviceUtils.putStringOrZero(basep, "brand", brand);

        DeviceUtils.putStringOrZero(basep, "timestamp", timestamp);
        DeviceUtils.putStringOrZero(basep, "appid", appid);

        DeviceUtils.putStringOrZero(basep, "network", network);

        DeviceUtils.putStringOrZero(basep, "lng", longitude);

        DeviceUtils.putStringOrZero(basep, "lat", latitude);

        DeviceUtils.putStringOrZero(basep, "heightxwidth", heightXwidth);

        DeviceUtils.putStringOrZero(basep, "androidid", androidid);

        DeviceUtils.putStringOrZero(basep, "mac", mac);

        DeviceUtils.putStringOrZero(basep, "sdk", sdk);

        DeviceUtils.putStringOrZero(basep, "imsi", imsi);//imsi


        // Both top-level sections must be in place before root.toString is called at the end.
        root.put("basep", basep);

        return root.toString();
    }

}
