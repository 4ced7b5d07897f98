/*
 * Holds one notification message, filled either from a JSON payload through parse or from a
 * Parcel, and written back to a Parcel in a fixed field order. parse reads each key with a default
 * and shifts the show-time window by the device's raw time zone offset. It then fills the two
 * string maps, builds the activity Intent from those extras, and records whether a service or
 * broadcast action was given. The static helpers build launch, explicit and implicit Intents that
 * all carry the SINGLE_TOP and NEW_TASK flags. Subclasses override the resolve methods to read a
 * different payload layout.
 */
package com.ralsadex.mibc.library.view.entity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.annotations.JsonAdapter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息对象
 */
@Keep
public class Message implements Parcelable {

    /**
     * Values for action; the constructor and parse both default to ACTION_OPEN_APP, and the code
     * shown only stores the value.
     */
    public static final int ACTION_CUSTOM = 0;
    public static final int ACTION_OPEN_APP = 1;
    public static final int ACTION_OPEN_BROWSER = 2;
    public static final int ACTION_SHOW = 3;
    public static final int ACTION_SILENCE = 4;
    public static final int ACTION_WEBVIEW = 5;

    /**
     * Protocol version this class parses; MessageFactory picks Message when the payload's
     * protocolVersion equals 1, and parse falls back to it when the key is missing.
     */
    static final int MESSAGE_VERSION = 1;
    /**
     * -1 marks an absent id; applyTimezoneOffset also compares show times with it, so a show time
     * of -1 passes through unshifted.
     */
    public static final int INVALID_ID = -1;

    /**
     * Values for messageType, read from "messageType" with MESSAGETYPE_NORMAL as the default.
     */
    public static final int MESSAGETYPE_NORMAL=0;
    public static final int MESSAGETYPE_BIGTEXTSTYLE=1;
    public static final int MESSAGETYPE_BIGPICTURESTYLE=2;
    public static final int MESSAGETYPE_HANGUP=3;

    public int action;
    public String activity;
    /**
     * String pairs that the base resolveStartActivityIntent copies as extras into
     * startActivityIntent; never null after construction or unparceling.
     */
    public Map<String, String> activityExtras;
    public boolean clearable;

    public long endShowTime;
    /**
     * Boxed so it can hold null; writeValue and readValue carry that null through a Parcel.
     */
    public Integer id;
    public String level;
    public long startShowTime;
    public String title;
    public String content;
    public boolean ring;
    public boolean vibrate;
    public String url;
    public String iconUrl;
    public String imageUrl;
    public boolean nonWifiConfirm;
    public Map<String, String> customData;
    public boolean showOnLockScreen;
    public int protocolVersion;
    public int messageType;
    /**
     * Holds null when the payload has no "service" object, while startBroadcastIntent holds ""
     * when there is no "broadcast" object.
     */
    public String startBroadcastIntent;
    public String startServiceIntent;
    /**
     * Set to true only by the resolve methods when the matching JSON object exists; parse never
     * resets them to false.
     */
    public boolean isStartService;
    public boolean isStartBroadcast;
    /**
     * Gson serializes this field through IntentJsonAdapter instead of reflecting over the Intent's
     * own fields.
     */
    @JsonAdapter(IntentJsonAdapter.class)
    public Intent startActivityIntent;

    /**
     * Android's Parcelable convention looks up this static CREATOR field to rebuild instances from
     * a Parcel.
     */
    public static final Creator<Message> CREATOR = new MessageCreator();

    /**
     * These defaults match the fallbacks parse uses, except protocolVersion, which stays -1 here
     * but defaults to 1 in parse.
     */
    public Message() {
        /** 默认响铃 */
        this.ring = true;
        /** 默认振动 */
        this.vibrate = true;
        /** 默认可以清除 */
        this.clearable = true;
        /** 默认打开app */
        this.action = ACTION_OPEN_APP;
        /** 默认协议版本为无效版本 */
        this.protocolVersion = -1;
        /** 默认消息在非wifi网络不需要确认 */
        this.nonWifiConfirm = false;
        /** 默认消息可显示的开始时间为其无效值*/
        this.startShowTime = -1;
        /** 默认消息可显示的结束时间为其无效值 */
        this.endShowTime = -1;
        /** 默认启动的activiy所要获取的extra数据*/
        this.activityExtras = new HashMap<>();
        /** 默认消息体的额外数据数据*/
        this.customData = new HashMap<>();

        isStartService = false;
        isStartBroadcast = false;
    }

    // -------------------------------------------------------------start log功能---------------------------------------------------------------------------

    @Override
    public String toString() {
        return "Message{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", ring=" + ring +
                ", vibrate=" + vibrate +
                ", clearable=" + clearable +
                ", action=" + action +
                ", protocolVersion=" + protocolVersion +
                ", nonWifiConfirm=" + nonWifiConfirm +
                ", startShowTime=" + startShowTime +
                ", endShowTime=" + endShowTime +
                ", activity='" + activity + '\'' +
                ", activityExtras=" + activityExtras +
                ", url='" + url + '\'' +
                ", customData=" + customData +
                ", level='" + level + '\'' +
                ", showOnLockScreen=" + showOnLockScreen +
                ", iconUrl='" + iconUrl + '\'' +
                ", messageType='" + messageType + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", startServiceIntent='" + startServiceIntent + '\'' +
                ", startBroadcastIntent='" + startBroadcastIntent + '\'' +
                ", startActivityIntent=" + startActivityIntent +
                '}';
    }

    /**
     * 处理报文的时区：减去系统默认时区的原始偏移量，无效值保持不变。
     */
    private long applyTimezoneOffset(long utcStartShowTime) {
        // Only exactly -1 is returned as is; any other value, including other negatives, is
        // shifted.
        if (utcStartShowTime == Message.INVALID_ID) {
            return utcStartShowTime;
        }
        int offset = TimeZone.getDefault().getRawOffset();
        // Example: with a default zone whose raw offset is +8 hours (28,800,000 ms), 1,000,000,000
        // becomes 971,200,000; getRawOffset ignores daylight saving, so the shift is the same all
        // year.
        return utcStartShowTime - offset;
    }
    // ---------------------------------------------------------------end log功能--------------------------------------------------------------------------

    // ---------------------------------------------------------------start 解析功能--------------------------------------------------------------------------

    protected void parse(Context context, JSONObject data) {
        // Every key is optional and a missing key takes the default given in its call, so an empty
        // object yields a message with id -1, empty strings and level "app".
        id = data.optInt("id", INVALID_ID);
        title = data.optString("title", "");
        content = data.optString("content", "");
        ring = data.optBoolean("ring", true);
        vibrate = data.optBoolean("vibrate", true);
        clearable = data.optBoolean("clearable", true);
        action = data.optInt("action", ACTION_OPEN_APP);
        protocolVersion = data.optInt("protocolVersion", MESSAGE_VERSION);
        nonWifiConfirm = data.optBoolean("nonWifiConfirm", false);
        // Both bounds go through the same offset, and their -1 defaults stay -1.
        startShowTime = applyTimezoneOffset(data.optLong("startShowTime", -1));
        endShowTime = applyTimezoneOffset(data.optLong("endShowTime", -1));
        url = data.optString("url", "");

        // Entries are added to the existing map rather than replacing it, so keys already present
        // stay unless the payload overwrites them.
        parseIntoMap(customData, data, "customData");

        level = data.optString("level", "app");
        showOnLockScreen = data.optBoolean("showOnLockScreen", true);
        iconUrl = data.optString("iconUrl", "");
        // The payload key is "imgUrl", not "imageUrl".
        imageUrl = data.optString("imgUrl", "");

        // Must run before resolveStartActivityIntent, because the base version copies
        // activityExtras into the Intent it builds.
        parseIntoMap(activityExtras, data, "activityExtras");

        activity = data.optString("activity", "");
        startActivityIntent = resolveStartActivityIntent(context, data);
        startServiceIntent = resolveStartServiceIntent(context, data);
        startBroadcastIntent = resolveStartBroadcastIntent(context, data);
        messageType = data.optInt("messageType", MESSAGETYPE_NORMAL);
    }

    /**
     * Accepts the value either as a nested JSON object or as a string holding JSON text; each
     * value is stored via optString, so numbers or nested objects become their string form. If
     * neither form parses, the stack trace is printed and the map is left unchanged; an absent key
     * does nothing.
     */
    void parseIntoMap(Map<String,String> map, JSONObject data, String key) {
        // 传来的可能是对象，也可能是字符串化的JSON, 兼容
        if (data.has(key)) {
            try {
                // getJSONObject throws JSONException when the value is a string, which sends
                // control to the string-parsing fallback.
                final JSONObject jsonObject = data.getJSONObject(key);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String keys = iterator.next();
                    map.put(keys, jsonObject.optString(keys, ""));
                }
            } catch (JSONException e) {
                try {
                    String jsonTxt = data.getString(key);
                    JSONObject jsonObject = new JSONObject(jsonTxt);
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String keys = iterator.next();
                        map.put(keys, jsonObject.optString(keys, ""));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * With a non-empty "activity" class name the Intent targets that class in this app's own
     * package; otherwise it is the package launch Intent, which may be null. Extras are then
     * copied from activityExtras, so that map must already be parsed.
     */
    protected Intent resolveStartActivityIntent(final Context context, JSONObject data){

        Intent intent;
        String activity = data.optString("activity", "");
        if (!TextUtils.isEmpty(activity)) {
            intent = createExplicitIntent(context.getPackageName(), activity);
        } else {
            intent = createLaunchIntent(context);
        }

        Iterator<Map.Entry<String, String>> iterator = activityExtras.entrySet().iterator();
        // The null check skips the copy when no launch Intent exists, and null is returned.
        while (intent != null && iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            intent.putExtra(next.getKey(), next.getValue());
        }
        return intent;
    }

    /**
     * Returns the "action" of a "service" object, or null when there is none; an object without an
     * action gives "" with isStartService still set to true.
     */
    protected String resolveStartServiceIntent(final Context context, JSONObject data){

        String service=null;
        JSONObject serviceJson = data.optJSONObject("service");
        if (serviceJson!=null){
            isStartService = true;
            service = serviceJson.optString("action", "");
        }
        return service;
    }

    /**
     * Same pattern as the service case, but the result is "" rather than null when the object is
     * absent.
     */
    protected String resolveStartBroadcastIntent(final Context context, JSONObject data){
        String broadcast="";
        JSONObject serviceJson = data.optJSONObject("broadcast");
        if (serviceJson!=null){
            isStartBroadcast = true;
            broadcast = serviceJson.optString("action", "");
        }
        return broadcast;
    }
    // -------------------------------------------------------------end 解析功能------------------------------------------------------------------------------

    // -------------------------------------------------------------start implicit/explicit/launch intent功能-------------------------------------------------
    /**
     * 创建启动本应用的intent
     */
    public static Intent createLaunchIntent(final Context context){

        // getLaunchIntentForPackage returns null when the package has no launcher activity, and
        // callers receive that null.
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // setFlags replaces whatever flags the launch Intent came with instead of adding to
            // them.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    /**
     * 显示intent
     */
    public static Intent createExplicitIntent(final String packageName, final String activity) {

        Intent intent = new Intent();
        // The class name is used as given, so it must be fully qualified for the component to
        // resolve.
        ComponentName componentName = new ComponentName(packageName, activity);
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * 隐式intent
     */
    Intent createImplicitIntent(final String packageName,
                                final String targetAction,
                                final List<String> categories) {

        // categories must not be null, since the for-each loop dereferences it; an empty list adds
        // no category. The package is set only when non-empty, otherwise resolution is not limited
        // to one app.
        Intent intent = new Intent();
        intent.setAction(targetAction);
        for (String category : categories) {
            intent.addCategory(category);
        }

        resolveIntentPackage(intent, packageName);

        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    private void resolveIntentPackage(Intent intent, String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
    }
    // -------------------------------------------------------------end implicit/explicit/launch intent功能-------------------------------------------------

    // -------------------------------------------------------------start Parcelable------------------------------------------------------------------------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the wire format; the Message(Parcel) constructor reads in exactly
        // this order, so a field added, removed or moved must change both places together.
        // Booleans go out as single bytes, 1 or 0.
        dest.writeValue(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeByte((byte) (ring ? 0x01 : 0x00));
        dest.writeByte((byte) (vibrate ? 0x01 : 0x00));
        dest.writeByte((byte) (clearable ? 0x01 : 0x00));
        dest.writeInt(action);
        dest.writeInt(protocolVersion);
        dest.writeByte((byte) (nonWifiConfirm ? 0x01 : 0x00));
        dest.writeLong(startShowTime);
        dest.writeLong(endShowTime);
        dest.writeString(activity);
        // Each map is written as its size followed by alternating key and value strings, and the
        // reader pre-sizes a HashMap with that count and reads that many pairs; both maps must be
        // non-null here.
        dest.writeInt(activityExtras.size());
        for (Map.Entry<String, String> entry : activityExtras.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeString(url);
        dest.writeInt(customData.size());
        for (Map.Entry<String, String> entry : customData.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeString(level);
        dest.writeByte((byte) (showOnLockScreen ? 0x01 : 0x00));
        dest.writeString(iconUrl);
        dest.writeString(imageUrl);
        // writeParcelable also records a null Intent, and readParcelable then returns null.
        dest.writeParcelable(startActivityIntent, flags);
        dest.writeInt(messageType);
        dest.writeString(startServiceIntent);
        dest.writeString(startBroadcastIntent);
        dest.writeByte((byte) (isStartService ? 0x01 : 0x00));
        dest.writeByte((byte) (isStartBroadcast ? 0x01 : 0x00));
    }

    protected Message(Parcel in) {
        // readValue returns the boxed Integer, or the null written by writeValue.
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        title = in.readString();
        content = in.readString();
        // Any nonzero byte counts as true.
        ring = in.readByte() != 0x00;
        vibrate = in.readByte() != 0x00;
        clearable = in.readByte() != 0x00;
        action = in.readInt();
        protocolVersion = in.readInt();
        nonWifiConfirm = in.readByte() != 0x00;
        startShowTime = in.readLong();
        endShowTime = in.readLong();
        activity = in.readString();
        int count = in.readInt();
        activityExtras = new HashMap<>(count);
        for (int i = 0; i < count; i++) {
            String key = in.readString();
            String value = in.readString();
            activityExtras.put(key, value);
        }
        url = in.readString();

        count = in.readInt();
        customData = new HashMap<>(count);
        for (int i = 0; i < count; i++) {
            String key = in.readString();
            String value = in.readString();
            customData.put(key, value);
        }

        level = in.readString();
        showOnLockScreen = in.readByte() != 0x00;
        iconUrl = in.readString();
        imageUrl = in.readString();
        startActivityIntent = in.readParcelable(Intent.class.getClassLoader());
        messageType = in.readInt();
        startServiceIntent = in.readString();
        startBroadcastIntent = in.readString();
        isStartService = in.readByte() != 0x00;
        isStartBroadcast = in.readByte() != 0x00;
    }
// -------------------------------------------------------------end Parcelable------------------------------------------------------------------------------
}
